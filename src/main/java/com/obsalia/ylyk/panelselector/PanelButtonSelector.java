/*
 * Shows a grid of buttons, one per name-value pair, in a dialog that cannot be cancelled by
 * tapping outside. The dialog sits near the top of the screen, just below a reference view. The
 * adapter gets the dialog itself, so a button tap can dismiss it before the callback runs.
 */
package com.obsalia.ylyk.panelselector;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.obsalia.ylyk.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PanelButtonSelector {
	public static void callSelector(Context context, View view, ArrayList<BasicNameValuePair> lst, IPanelSelectorButtonCallback callBack) {
		View mView = LayoutInflater.from(context).inflate(R.layout.ui_panel_selecotr_options, null);
		GridView gv = (GridView) mView.findViewById(R.id.gv);
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		PanelSelectorAdapter adapter = new PanelSelectorAdapter(dlg, lst, callBack);
		gv.setAdapter(adapter);
		Window mWindow = dlg.getWindow();
		mWindow.setGravity(Gravity.TOP | Gravity.CENTER);
		WindowManager.LayoutParams params = mWindow.getAttributes();
		// 获得参照视图的坐标
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int y = location[1];
		// 设置弹出位置的坐标
		params.x = 0;
		// The offset is measured from the top because of the TOP gravity set above. For example, a
		// reference view at screen y 200 places the dialog at y 254.
		params.y = y + 54;
		// 设置透明度
		params.alpha = 0.8f;
		mWindow.setAttributes(params);
		dlg.show();
		dlg.setCancelable(false);// 点击别处不关闭对话框
		// The content view is set only after show(). An AlertDialog installs its own default
		// content on first show, and that would replace a content view set earlier.
		dlg.setContentView(mView);
	}
}
