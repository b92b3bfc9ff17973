/*
 * Downloads an update APK and reports progress in a status-bar notification. onStartCommand reads
 * the app name and URL from the Intent, prepares the file, builds the notification and then starts
 * the download, in that order. The download callbacks use the notification and contentView fields
 * that createNotification sets up, so it must run first. Every notify call uses notification_id,
 * so each update replaces the same notification. Success swaps the tap action for an install
 * Intent, and the service stops itself when the download ends.
 */
package com.obsalia.ylyk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

import java.io.File;

// 下载更新程序
public class UpdateService extends Service {
    private String app_name = "";
    private String down_url = "";
    /**
     * Fixed at 0 and used for every notify call, so there is only one notification to update.
     */
    private int notification_id = 0;

    private NotificationManager notificationManager;
    private Notification notification;
    private Intent updateIntent;
    private PendingIntent pendingIntent;

    File f;
    RemoteViews contentView;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Any exception while starting stops the service at once, before a download begins.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            app_name = intent.getStringExtra("app_name");
            down_url = intent.getStringExtra("down_url");

            FileUtil.createFile(app_name);
            createNotification();
            download();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void download() {
        HttpUtils httpUtils = new HttpUtils();
        // Resumes a partial file and keeps the target name unchanged (autoResume true, autoRename
        // false).
        httpUtils.download(down_url, FileUtil.updateFile.toString(), true,
                false, new RequestCallBack<File>() { // 断点续传
                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        downSuccess();
                        stopSelf();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e("download", "downloadfail");
                        // A failure with this exact message is treated as an already finished
                        // file, so the install prompt still appears.
                        if (arg1
                                .equals("maybe the file has downloaded completely")) {
                            downSuccess();
                        } else {
                            notification.setLatestEventInfo(UpdateService.this,
                                    app_name, "下载失败", pendingIntent);
                            notification.tickerText = "下载失败";
                            notificationManager.notify(notification_id,
                                    notification);
                        }
                        Log.e("e", arg0.getMessage() + "------" + arg1);
                        stopSelf();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // When current reaches total, the notification becomes auto-cancel and the
                        // service is asked to stop. The progress below is still drawn for this
                        // final call.
                        if (total == current) {
                            notification.flags = notification.FLAG_AUTO_CANCEL;
                            stopSelf();
                        }
                        // Percent uses integer division: current 512, total 2048 gives 51200 /
                        // 2048 = 25, shown as "25%"; parseInt turns the long into the int that
                        // setProgressBar takes.
                        contentView.setTextViewText(R.id.notificationPercent,
                                current * 100 / total + "%");
                        contentView.setProgressBar(
                                R.id.notificationProgress,
                                100,
                                Integer.parseInt(current * 100 / total + ""),
                                false);
                        notificationManager.notify(notification_id,
                                notification);
                    }
                });
    }

    /**
     * Points the notification at an ACTION_VIEW Intent for the APK's MIME type, so a tap opens the
     * installer. setLatestEventInfo replaces the custom progress view with the standard title and
     * text layout.
     */
    protected void downSuccess() {
        Uri uri = Uri.fromFile(FileUtil.updateFile);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");

        pendingIntent = PendingIntent.getActivity(this, 0, install, 0);

        notification.setLatestEventInfo(UpdateService.this, app_name, "下载成功，点击安装",
                pendingIntent);
        notification.flags = notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notification_id, notification);
    }

    // 创建通知
    public void createNotification() {
        // Posts a plain "0%" notification first. Then it attaches the custom progress layout and a
        // SINGLE_TOP Intent for MainActivity and posts again under the same id, so the second post
        // replaces the first.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "开始下载";
        updateIntent = new Intent(this, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        // 设置通知的事件消息
        notification.setLatestEventInfo(this, app_name, "下载：0%", pendingIntent);
        notificationManager.notify(notification_id, notification);

        contentView = new RemoteViews(getPackageName(),
                R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        updateIntent = new Intent(this, MainActivity.class); // 下载到一半，点击进入MainActivity界面！
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 如果指定了一个应该运行在其上的任务，这个活动已经在运行时，不启动一个新的活动的实例，而是与这个活动有关的任务中，这个活动commit的意图，则通过调用onNewIntent(INTENT)。
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.contentIntent = pendingIntent;// 该通知要启动的Intent
        notificationManager.notify(notification_id, notification);
    }

    /**
     * Checks for app_name + ".apk" under the download directory on external storage and leaves
     * that path in f. Any exception counts as "not present".
     */
    public boolean fileIsExists() {
        boolean isExists = false;
        try {
            f = new File(Environment.getExternalStorageDirectory() + "/"
                    + AppGlobal.downloadDir + app_name + ".apk");
            if (f.exists()) {
                isExists = true;
            }

        } catch (Exception e) {
            isExists = false;
            Log.e("exception", "false");
        }
        return isExists;
    }

}
