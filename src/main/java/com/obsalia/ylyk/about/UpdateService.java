/*
 * Downloads an APK in the background and shows its progress in one status-bar notification.
 * onStartCommand reads app_name and down_url from the start intent, prepares the file through
 * FileUtil, builds the notification and then starts the download. That order matters because the
 * download callbacks use notification, contentView and notificationManager, which
 * createNotification sets. When the download ends, the notification shows either an install prompt
 * or a failure text, and the service stops itself.
 */
package com.obsalia.ylyk.about;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.utils.FileUtil;

import java.io.File;

public class UpdateService extends Service{
	
	private String app_name ="";
	private String down_url ="";
	File apkFile;

	
	//下载通知栏
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Every notify call uses this id, so each update replaces the same entry instead of adding a
	 * new one.
	 */
	private int notification_id=0;
	RemoteViews contentView;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("down_url");
			
			FileUtil.createFile(app_name);
			
			//通知栏
			createNotification();//创建通知栏
			download();
		} catch (Exception e) {
			// An exception from any setup step, such as reading extras from a null intent, ends
			// the service without downloading.
			e.printStackTrace();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 描述：下载.
	 */
	private void download(){
		HttpUtils httpUtils = new HttpUtils();
		// The file is written to FileUtil.updateFile. The two flags ask xUtils to resume a partial
		// file and not to rename it.
		httpUtils.download(down_url, FileUtil.updateFile.toString(), true, false, new RequestCallBack<File>(){
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				downSuccess();	
				stopSelf();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("download", "downloadfail");
				// This failure message is handled as a finished download and gets the install
				// prompt.
				if (arg1.equals("maybe the file has downloaded completely")) {
					downSuccess();
				}else{
					notification.setLatestEventInfo(UpdateService.this, app_name,"下载失败", pendingIntent);
					notification.tickerText = "下载失败";
					notificationManager.notify(notification_id, notification);
				}
				Log.e("e", arg0.getMessage()+"------"+arg1);
				stopSelf();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (total == current) {
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					stopSelf();
				}
				// The percent uses integer division on longs. For example, 512 bytes of 2048 gives
				// 512*100/2048 = 25, shown as "25%" and as position 25 of the 100-step bar.
				contentView.setTextViewText(R.id.notificationPercent,current*100/total+"%");
				contentView.setProgressBar( R.id.notificationProgress, 100, Integer.parseInt(current*100/total+""), false);
				notificationManager.notify(notification_id, notification);
			}
		});
	}
	
	/**
	 * Turns the notification into an install prompt: tapping opens FileUtil.updateFile with the
	 * APK MIME type, and FLAG_AUTO_CANCEL removes the entry after the tap. setLatestEventInfo also
	 * swaps the custom progress layout for the standard title and text layout.
	 */
	protected void downSuccess() {
		Uri uri = Uri.fromFile(FileUtil.updateFile);
		Intent inst = new Intent(Intent.ACTION_VIEW);
		inst.setDataAndType(uri, "application/vnd.android.package-archive");
		pendingIntent = PendingIntent.getActivity(this, 0, inst, 0);
		notification.setLatestEventInfo(this, app_name, "下载成功，点击安装", pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notification_id, notification);
	}

	/**
	 * 描述：创建通知栏.
	 */
	public void createNotification(){
		// Posts the notification twice: first with the standard layout at 0%, then with the
		// notification_item layout, whose percent text and bar onLoading updates later.
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "开始下载";
		updateIntent = new Intent(this, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.setLatestEventInfo(this, app_name, "下载："+0+"%", pendingIntent);
		notificationManager.notify(notification_id, notification);
		// 更新界面
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		updateIntent = new Intent(this, MainActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notification_id, notification);
	}
	
	public boolean fileIsExists(){
		try{
			// Builds the path by plain concatenation, so AppGlobal.downloadDir must end with a
			// separator. Any exception while checking yields false.
			apkFile = new File(Environment.getExternalStorageDirectory() + "/" + AppGlobal.downloadDir+app_name+".apk");
			if (apkFile.exists()) {
				return true;
			}
		}catch (Exception e) {
			Log.e("exception", "false");
			return false;
		}
		return false;
	}
}
