/*
 * A button that opens a dropdown of type entries and takes the chosen entry's text as its own. The
 * constructor creates the type layout first and then the popup, which places that layout and gives
 * three entries click handlers. Clicking the button shows the popup below it when it is not
 * showing. Clicking an entry closes the popup and sets the button text.
 */
package com.talrirel.mobilepay.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutTypeItems;

import java.util.ArrayList;

public class SpinnerTypeButton extends Button {

	private UMSpinnerDropDownItems mPopupWindow;
	private Context mContext;
	private LayoutTypeItems lti;

	public SpinnerTypeButton(Context context) {
		super(context);
		mContext = context;
		// The popup's loadViews reads lti, so initButton must come before this line.
		initButton();
		mPopupWindow = new UMSpinnerDropDownItems(mContext);
	}

	private void initButton() {
		lti = new LayoutTypeItems(mContext);
		setOnClickListener(new UMSpinnerButtonOnClickListener());
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	public void setPopupWindow(UMSpinnerDropDownItems mPopupWindow) {
		this.mPopupWindow = mPopupWindow;
	}
	
	public void dismiss(){
    	mPopupWindow.dismiss();
    }

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Half a pixel is added before the cast to round to nearest: density 3.0 and 160dp give
		// 480.5, which is cast to 480.
		return (int) (dpValue * scale + 0.5f);
	}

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
			// Records the layout's natural size, measured with unspecified specs. The popup's real
			// size comes from the dp values below.
			onMeasured(lti);
			
			// getTypes must hold at least three TextViews, or a get call below throws
			// IndexOutOfBoundsException.
			ArrayList<TextView> tvs = lti.getTypes();

			// 160dp wide, wider than the month and year dropdowns, with the same 150dp height.
			setWidth(dip2px(mContext, 160f));
			setHeight(dip2px(mContext, 150f));
			setContentView(lti);
			
			tvs.get(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text of the tapped entry becomes the button's text.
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

			// Being focusable lets the popup receive key events such as back.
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
			// A click while the popup is already up does nothing.
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(SpinnerTypeButton.this, 0, -1);
			}
		}
	}
}
