/*
 * Shows a waiting dialog with a looping eight-frame animation and a message, which neither the
 * back key nor an outside tap can cancel. createDialog must run before startShow, stopShow or
 * setMessage, because it creates the layout and the animation they use. stopShow stops the
 * animation, closes the dialog and recycles a bitmap.
 */
package com.talrirel.mobilepay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutWaittingDialog;
import com.talrirel.mobilepay.util.AssetsHelper;

public class WaittingDialog extends Dialog {

	private Context context = null;
	private AnimationDrawable animationDrawable = null;
	
	private static LayoutWaittingDialog lwd;
	private ImageView imageView;
	private Bitmap progress;

	public WaittingDialog(Context context) {
		super(context);
		this.context = context;
	}

	public WaittingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void createDialog(){
		
		// Uses the context saved by the one-argument constructor; the themed constructor does not
		// save it.
		lwd = new LayoutWaittingDialog(context);
		
		// 隐藏标题栏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request must come before setContentView, since Android refuses window
		// features after the content is set.
		setContentView(lwd);

		// 外部点击失效,false表示点击对话框外部不可取消弹出框
		setCanceledOnTouchOutside(false);
		
		// 返回键失效
		setCancelable(false);	
		
		imageView = lwd.getImageView();
		
		animationDrawable = new AnimationDrawable();
		// Loads progress_1 through progress_8 as frames of 90 ms each, a 720 ms cycle that
		// repeats.
		for(int i=1;i<9;i++){
			progress = AssetsHelper.getImageFromAssetsFile(context, "progress_"+i+".9.png");
			BitmapDrawable progressbd = new BitmapDrawable(progress);
			animationDrawable.addFrame(progressbd , 90);
		}
		animationDrawable.setOneShot(false);
		imageView.setImageDrawable(animationDrawable);
	}
	
	public void startShow(){
		animationDrawable.start();
		show();
	}
	
	public void stopShow(){
		animationDrawable.stop();
		dismiss();
		// progress holds only the bitmap loaded last, the eighth frame, so that is the one
		// recycled here.
		if(progress!=null&&!progress.isRecycled()){
			progress.recycle();
			progress = null;
		}
	}
	
	public void setMessage(String strMessage){
		TextView tv = lwd.getTextView();
		tv.setText(strMessage);
	}
}
