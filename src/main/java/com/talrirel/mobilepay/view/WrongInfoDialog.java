/*
 * Shows a title-less, centered error dialog about wrong SMS verification codes, counting failed
 * tries against a limit of three. createDialog builds it around a LayoutWrongInfoDialog, applies
 * asset images as backgrounds, and keeps the dialog, layout and button in static fields.
 * setMessage reads those fields, so createDialog must run first, and each later createDialog call
 * replaces them.
 */
package com.talrirel.mobilepay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutWrongInfoDialog;
import com.talrirel.mobilepay.util.AssetsHelper;

public class WrongInfoDialog extends Dialog{

	private static LayoutWrongInfoDialog lwid = null;
	private static WrongInfoDialog wronginfoDialog = null;
	private static TextView tvContentTitle = null ;
	private static TextView tvContent  = null ;
	private String count = null;
	private String info = null;
	private String content = null;
	private Context context = null;
	private static TextView tv_title = null;
	private static Bitmap bitmap;
	private static Button btn_clo;
	


	public WrongInfoDialog(Context context,int theme) {
		super(context, theme);
	}


	public WrongInfoDialog(Context context) {

		super(context);
		this.context = context;

	}


	public static WrongInfoDialog createDialog(Context context) {

		//初始化dialog
		lwid = new LayoutWrongInfoDialog(context);
		wronginfoDialog = new WrongInfoDialog(context);
		wronginfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wronginfoDialog.setContentView(lwid);//设置DIALOG的样式
		wronginfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;//设置布局显示的位置
		// Touching outside the dialog does not close it; only the close button or the back key
		// does.
		wronginfoDialog.setCanceledOnTouchOutside(false);//点击dialog外部不消失

		//设置背景
		bitmap = AssetsHelper.getImageFromAssetsFile(context,"info.9.png");
		BitmapDrawable progressbd = new BitmapDrawable(bitmap);
		lwid.setBackgroundDrawable(progressbd);

		//设置背景-内容标题
		tv_title = lwid.getTit();
		bitmap = AssetsHelper.getImageFromAssetsFile(context,"title.9.png");
		BitmapDrawable bdtitle = new BitmapDrawable(bitmap);
		tv_title.setBackgroundDrawable(bdtitle);

		//设置背景-提交按钮
		btn_clo = lwid.getButton();
		bitmap = AssetsHelper.getImageFromAssetsFile(context,"btn_simple.9.png");
		BitmapDrawable bdbutton = new BitmapDrawable(bitmap);
		btn_clo.setBackgroundDrawable(bdbutton);

		return wronginfoDialog;
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		if (wronginfoDialog == null){
			return;
		} 

	}

	public WrongInfoDialog setTitile(String strTitle) {
		return wronginfoDialog;
	}
	
	public void stopShow() {
		dismiss();
		// Recycles only the bitmap left in the static field, which after createDialog is the
		// button image; setting it to null stops a second call from recycling it again.
		if(bitmap !=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}

	public WrongInfoDialog setMessage(String info,String count) {		
		tvContentTitle = lwid.getTitle();
		tvContent = lwid.getContent();
		// Throws NumberFormatException if count is null or not a decimal integer.
		int times = new Integer(count);
		// For example, count "1" gives lesstimes 2, while count 3 reports the card as locked.
		if(times > 0 && times < 3){
			int lesstimes = 3 - times;
			String cont1 = "短信验证码已经输入错误"+count+"次！\n";
			String cont2 = "您还有"+lesstimes+"次机会，之后该卡号将会被锁定，当天不能再次支付，请谨慎操作";
			content = cont1+cont2;
		}else if(times == 3){
			String cont1 = "您已经连续输入错误"+times+"次短信验证码！\n";
			String cont2 = "该卡号已被锁定，当天不能再次支付，隔天解冻";
			content = cont1+cont2;
		}
	
		// Counts outside 1 to 3 leave content as an earlier call on this instance set it, or null
		// if there was none.
		tvContentTitle.setText(info);
		tvContent.setText(content);
		setButton();
		return wronginfoDialog;
	}

	private WrongInfoDialog setButton(){			
		//按下提交后消失
		btn_clo.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					WrongInfoDialog.this.dismiss();

				}
				// Returning false leaves the touch unconsumed, so the button's own handling still
				// runs.
				return false;
			}
		});

		return wronginfoDialog;
	}

}
