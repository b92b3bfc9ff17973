/*
 * Builds a title-less agreement dialog whose text comes from the assets file and which has cancel
 * and confirm buttons. createDialog creates the layout and the dialog and keeps both in static
 * fields. setMessage reads that static layout to fill the text and wire the buttons, so it has to
 * run after createDialog. Confirming on finger release calls FirstPay.CheckBox and then closes the
 * dialog.
 */
package com.talrirel.mobilepay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrirel.mobilepay.main.FirstPay;
import com.talrirel.mobilepay.ui.LayoutAgreementDialog;
import com.talrirel.mobilepay.util.AssetsHelper;

public class AgreementDialog extends Dialog {

	/**
	 * Static, so each createDialog call replaces the layout that setMessage on any instance will
	 * fill.
	 */
	private static LayoutAgreementDialog lad;
	private Button btn_cancel;
	private Button btn_confirm;

	public AgreementDialog(Context context) {
		super(context);
	}
	
	private static AgreementDialog agreementDialog = null;
	
	private Context context;
	
	public static AgreementDialog createDialog(Context context) {
		lad = new LayoutAgreementDialog(context);
		agreementDialog = new AgreementDialog(context);
		// 隐藏标题栏显示
		agreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above has to come before this call, because Android rejects window
		// features once content is set.
		agreementDialog.setContentView(lad);
		// 弹出框位于屏幕中央
		agreementDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// 外部点击取消,false表示点击对话框外部不可取消弹出框
		agreementDialog.setCanceledOnTouchOutside(false);
		return agreementDialog;
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (agreementDialog == null) {
            return;
        }

    }
	
	public AgreementDialog setMessage(Context context){
		TextView tv = lad.getAgreement();		
		tv.setText(AssetsHelper.getStringFromAssetsFile(context, "strings.xml","agreement"));
		
		btn_cancel = lad.getCancleButton();
		btn_cancel.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cancel dismisses on any touch action, the initial press included, while confirm
				// waits for ACTION_UP.
				dismiss();
				return false;
			}
		});
		
		btn_confirm = lad.getConfirmButton();
		btn_confirm.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					FirstPay.CheckBox();
					dismiss();
				}
				return false;
			}
		});
		
		// Returns the instance from the latest createDialog, which is not necessarily this one.
		return agreementDialog;
	}
}
