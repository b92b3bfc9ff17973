/*
 * A button that opens a dropdown of year entries and shows the selected year as its text. The
 * constructor builds the year layout and then the popup, whose loadViews puts the layout inside
 * and hooks twelve entries to handleClick. Clicking the button drops the popup down below it if it
 * is not already visible. Clicking an entry dismisses the popup and copies the entry's text onto
 * the button.
 */
package com.talrirel.mobilepay.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutYearItems;

import java.util.ArrayList;

public class SpinnerYearButton extends Button {
	
	private UMSpinnerDropDownItems mPopupWindow;
	private Context mContext;
	/**
	 * The year layout shown inside the popup. It is created in initButton and read by the inner
	 * popup during construction.
	 */
	private LayoutYearItems lyi;

	public SpinnerYearButton(Context context) {
		super(context);
		mContext = context;
		initButton();
		// Must follow initButton, because building the popup reads lyi.
		mPopupWindow = new UMSpinnerDropDownItems(mContext);
	}

	private void initButton() {
		lyi = new LayoutYearItems(mContext);
		setOnClickListener(new UMSpinnerButtonOnClickListener());
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * The inner popup type is tied to a button instance and fills that button's lyi.
	 */
	public void setPopupWindow(UMSpinnerDropDownItems mPopupWindow) {
		this.mPopupWindow = mPopupWindow;
	}
	
	public void dismiss(){
    	mPopupWindow.dismiss();
    }

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: density 1.5 and 150dp give 225.5, which is cast to 225.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Dismisses first and then shows the chosen text, for all twelve entries alike.
	 */
	private void handleClick(String text) {
		mPopupWindow.dismiss();
		setText(text);
	}

	public class UMSpinnerDropDownItems extends PopupWindow {

		private int mViewWidth;
		private int mViewHeight;
		
		private Context mContext;
		
		public UMSpinnerDropDownItems(Context context) {
			super(context);
			mContext = context;
			loadViews();
		}
		
		private void loadViews() {
			// Stores the natural measured size of the year layout in mViewWidth and mViewHeight.
			// The popup is sized separately by the fixed dp values below.
			onMeasured(lyi);
			
			// getYears must return at least twelve TextViews, or a get call below throws
			// IndexOutOfBoundsException. Entries beyond the twelfth get no click handler.
			ArrayList<TextView> tvs = lyi.getYears();
			
			setWidth(dip2px(mContext, 100f));
			setHeight(dip2px(mContext, 150f));
			setContentView(lyi);
			
			// The handler takes the text from the clicked view itself, so the button repeats the
			// entry exactly.
			tvs.get(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			
			tvs.get(1).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(3).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(4).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(5).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(6).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(7).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(8).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(9).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(10).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			tvs.get(11).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(((TextView)v).getText().toString());
				}
			});
			
			// Focus lets the popup receive key events, so back closes it.
			setFocusable(true);
		}

		private void onMeasured(View view) {
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			mViewWidth = view.getMeasuredWidth();
			mViewHeight = view.getMeasuredHeight();
		}
		
		public int getmViewWidth() {
			return mViewWidth;
		}

		public void setmViewWidth(int mViewWidth) {
			this.mViewWidth = mViewWidth;
		}

		public int getmViewHeight() {
			return mViewHeight;
		}

		public void setmViewHeight(int mViewHeight) {
			this.mViewHeight = mViewHeight;
		}
	}
	
	class UMSpinnerButtonOnClickListener implements OnClickListener {

		public void onClick(View v) {
			// The isShowing check stops a repeated button click from showing the popup a second
			// time.
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				// The -1 y offset overlaps the popup with the button's bottom edge by one pixel.
				mPopupWindow.showAsDropDown(SpinnerYearButton.this, 0, -1);
			}
		}
	}
}
