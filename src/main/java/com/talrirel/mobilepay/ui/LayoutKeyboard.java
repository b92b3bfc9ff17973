/*
 * Builds, in code, a four-row numeric keypad as a vertical LinearLayout: rows 1-2-3, 4-5-6, 7-8-9
 * and delete-0-done, drawn over a background bitmap loaded from assets. The constructor calls init
 * once; init first derives the row height from the screen height, then creates each row and its
 * three equal-width buttons in order. init sets labels only on the delete and done keys, and every
 * key is handed out through a getter so callers can set text and click handlers. The context must
 * be an Activity, because init casts it to reach the window manager.
 */
package com.talrirel.mobilepay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrirel.mobilepay.util.AssetsHelper;

public class LayoutKeyboard extends LinearLayout {
	//所有按钮
	Button btn_1;
	Button btn_2;
	Button btn_3;
	
	Button btn_4;
	Button btn_5;
	Button btn_6;
	
	Button btn_7;
	Button btn_8;
	Button btn_9;
	
	Button btn_0;
	
	Button btn_del;
	Button btn_conf;
	
	//每一个单元按钮所在行
	LinearLayout layout_row1;
	LinearLayout layout_row2;
	LinearLayout layout_row3;
	LinearLayout layout_row4;
	
	public LayoutKeyboard(Context context) {
		super(context);
		init(context);
	}
	@SuppressLint("NewApi")
	public void init(Context context){
		// Rows stack top to bottom in the order addView is called below.
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		ll.setMargins(dip2px(context, 5), 0, dip2px(context, 5), 0);
		setLayoutParams(ll);
		// AssetsHelper loads the keypad background bitmap from the app's assets by file name, and
		// it is wrapped in a BitmapDrawable to serve as this layout's background.
		Bitmap keyboard = AssetsHelper.getImageFromAssetsFile(context, "keyboard.9.png");
		BitmapDrawable keyboardbd = new BitmapDrawable(keyboard);
		setBackgroundDrawable(keyboardbd);
		
		// Casting to Activity means any other kind of Context passed to the constructor throws
		// ClassCastException here.
		Display dis = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// Screen height in pixels from the default display; it decides which row height branch is
		// taken.
		int h = dis.getHeight();
		// Row height in dp: 50 by default, or a smaller computed value when the screen is under
		// 860px tall.
		int row_h = 50;
		if(h < 860){
			// Integer division throughout: for h = 800, 800/6 = 133, 133 - 9 = 124 and 124/4 = 31,
			// so each row is 31dp; the pixel height is turned into a number that dip2px then reads
			// as dp.
			row_h = (h/6 - 9)/4;
		}
		//row1
		layout_row1 = new LinearLayout(context);
		layout_row1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llrow1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context, row_h));
		// Row 1 has a 3dp top margin, rows 2 and 3 have 1dp, and row 4 has 1dp on top plus 5dp at
		// the bottom, so the rows take 4 × row_h + 11dp in total, 211dp with the default 50.
		llrow1.setMargins(dip2px(context, 5), dip2px(context, 3), dip2px(context, 5), 0);
		layout_row1.setLayoutParams(llrow1);
		addView(layout_row1);
		//btn_1
		btn_1 = new Button(context);
		LinearLayout.LayoutParams llbtn1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		// Every button in a row has weight 1, so the three share the row width about equally; the
		// first button has no left margin and the next two have 3dp, which forms the gaps between
		// keys.
		llbtn1.weight = 1;
		btn_1.setLayoutParams(llbtn1);
		// Zero padding leaves the whole row height for the 20dp label when row_h is small.
		btn_1.setPadding(0, 0, 0, 0);
		// Text size is set in dip, so the key labels do not follow the system font scale.
		btn_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_1.setTextColor(Color.BLACK);
		layout_row1.addView(btn_1);
		//btn_2
		btn_2 = new Button(context);
		LinearLayout.LayoutParams llbtn2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn2.weight = 1;
		llbtn2.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_2.setLayoutParams(llbtn2);
		btn_2.setPadding(0, 0, 0, 0);
		btn_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_2.setTextColor(Color.BLACK);
		layout_row1.addView(btn_2);
		//btn_3
		btn_3 = new Button(context);
		LinearLayout.LayoutParams llbtn3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn3.weight = 1;
		llbtn3.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_3.setLayoutParams(llbtn3);
		btn_3.setPadding(0, 0, 0, 0);
		btn_3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_3.setTextColor(Color.BLACK);
		layout_row1.addView(btn_3);
		
		//row2
		layout_row2 = new LinearLayout(context);
		layout_row2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llrow2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context, row_h));
		llrow2.setMargins(dip2px(context, 5), dip2px(context, 1), dip2px(context, 5), 0);
		layout_row2.setLayoutParams(llrow2);
		addView(layout_row2);
		//btn_4
		btn_4 = new Button(context);
		LinearLayout.LayoutParams llbtn4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn4.weight = 1;
		btn_4.setLayoutParams(llbtn4);
		btn_4.setPadding(0, 0, 0, 0);
		btn_4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_4.setTextColor(Color.BLACK);
		layout_row2.addView(btn_4);
		//btn_5
		btn_5 = new Button(context);
		LinearLayout.LayoutParams llbtn5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn5.weight = 1;
		llbtn5.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_5.setLayoutParams(llbtn5);
		btn_5.setPadding(0, 0, 0, 0);
		btn_5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_5.setTextColor(Color.BLACK);
		layout_row2.addView(btn_5);
		//btn_6
		btn_6 = new Button(context);
		LinearLayout.LayoutParams llbtn6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn6.weight = 1;
		llbtn6.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_6.setLayoutParams(llbtn6);
		btn_6.setPadding(0, 0, 0, 0);
		btn_6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_6.setTextColor(Color.BLACK);
		layout_row2.addView(btn_6);
		
		//row3
		layout_row3 = new LinearLayout(context);
		layout_row3.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llrow3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context, row_h));
		llrow3.setMargins(dip2px(context, 5), dip2px(context, 1), dip2px(context, 5), 0);
		layout_row3.setLayoutParams(llrow3);
		addView(layout_row3);
		//btn_7
		btn_7 = new Button(context);
		LinearLayout.LayoutParams llbtn7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn7.weight = 1;
		btn_7.setLayoutParams(llbtn7);
		btn_7.setPadding(0, 0, 0, 0);
		btn_7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_7.setTextColor(Color.BLACK);
		layout_row3.addView(btn_7);
		//btn_8
		btn_8 = new Button(context);
		LinearLayout.LayoutParams llbtn8 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn8.weight = 1;
		llbtn8.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_8.setLayoutParams(llbtn8);
		btn_8.setPadding(0, 0, 0, 0);
		btn_8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_8.setTextColor(Color.BLACK);
		layout_row3.addView(btn_8);
		//btn_9
		btn_9 = new Button(context);
		LinearLayout.LayoutParams llbtn9 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn9.weight = 1;
		llbtn9.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_9.setLayoutParams(llbtn9);
		btn_9.setPadding(0, 0, 0, 0);
		btn_9.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_9.setTextColor(Color.BLACK);
		layout_row3.addView(btn_9);
		
		//row4
		layout_row4 = new LinearLayout(context);
		layout_row4.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llrow4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context, row_h));
		llrow4.setMargins(dip2px(context, 5), dip2px(context, 1), dip2px(context, 5), dip2px(context, 5));
		layout_row4.setLayoutParams(llrow4);
		addView(layout_row4);
		//btn_del
		btn_del = new Button(context);
		LinearLayout.LayoutParams llbtndel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtndel.weight = 1;
		btn_del.setLayoutParams(llbtndel);
		btn_del.setPadding(0, 0, 0, 0);
		btn_del.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_del.setTextColor(Color.BLACK);
		// Delete and done are the only keys that init gives text; the digit keys are reached
		// through their getters.
		btn_del.setText("删除");  //删除 
		layout_row4.addView(btn_del);
		//btn_0
		btn_0 = new Button(context);
		LinearLayout.LayoutParams llbtn0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtn0.weight = 1;
		llbtn0.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_0.setLayoutParams(llbtn0);
		btn_0.setPadding(0, 0, 0, 0);
		btn_0.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_0.setTextColor(Color.BLACK);
		layout_row4.addView(btn_0);
		//btn_conf
		btn_conf = new Button(context);
		LinearLayout.LayoutParams llbtnconf = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		llbtnconf.weight = 1;
		llbtnconf.setMargins(dip2px(context, 3), 0, 0, 0);
		btn_conf.setLayoutParams(llbtnconf);
		btn_conf.setPadding(0, 0, 0, 0);
		btn_conf.setText("完成");  //完成 
		btn_conf.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		btn_conf.setTextColor(Color.BLACK);
		layout_row4.addView(btn_conf);
	}
	/**
	   * 获取 数字按钮 1
	   */
	  public Button getBtn1() {
	      return btn_1;
	  }

	  /**
	   * 获取 数字按钮 2
	   */
	  public Button getBtn2() {
	      return btn_2;
	  }

	  /**
	   * 获取 数字按钮 3
	   */
	  public Button getBtn3() {
	      return btn_3;
	  }
	  /**
	   * 获取 数字按钮 4
	   */
	  public Button getBtn4() {
	      return btn_4;
	  }

	  /**
	   * 获取 数字按钮 5
	   */
	  public Button getBtn5() {
	      return btn_5;
	  }

	  /**
	   * 获取 数字按钮 6
	   */
	  public Button getBtn6() {
	      return btn_6;
	  }
	  /**
	   * 获取 数字按钮 7
	   */
	  public Button getBtn7() {
	      return btn_7;
	  }

	  /**
	   * 获取 数字按钮 8
	   */
	  public Button getBtn8() {
	      return btn_8;
	  }

	  /**
	   * 获取 数字按钮 9
	   */
	  public Button getBtn9() {
	      return btn_9;
	  }
	  /**
	   * 获取 数字按钮 0
	   */
	  public Button getBtn0() {
	      return btn_0;
	  }
	  /**
	   * 获取 删除按钮
	   */
	  public Button getBtndel() {
	      return btn_del;
	  }
	  /**
	   * 获取 完成按钮
	   */
	  public Button getBtnconf() {
	      return btn_conf;
	  }
	  /**
	   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	   */
	  public static int dip2px(Context context, float dpValue) {
	      // Same rounding as the dip2px of the input screen: a 31dp row at density 2.0 gives 62 +
	      // 0.5 = 62.5, cut to 62px.
	      final float scale = context.getResources().getDisplayMetrics().density;
	      return (int) (dpValue * scale + 0.5f);
	  }
}
