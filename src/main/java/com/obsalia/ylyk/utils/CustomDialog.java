/*
 * Builds a styled dialog from custom_dialog_layout. The Builder collects a title, a message and up
 * to two button texts with their listeners, and create() inflates the layout, hides each part left
 * null and wires up the buttons. The Builder keeps the last dialog it created, so setCancelable
 * called after create() also reaches that dialog.
 */
package com.obsalia.ylyk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsalia.ylyk.R;

/* 自定义样式的提示框：标题、内容和最多两个按钮 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Defaults to true, so the back key closes the dialog unless this is turned off.
		 */
		private boolean cancelable = true;
		/**
		 * Holds the dialog from the latest create() call. It is null until then and is replaced on
		 * each later call.
		 */
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		// 也作用于已经创建的对话框（强制更新时在 show() 之后调用）
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			if (dialog != null) {
				dialog.setCancelable(cancelable);
			}
			return this;
		}

		public CustomDialog create() {
			// Each call makes a new dialog from the same Builder fields, so calling create() again
			// gives a second, separate dialog.
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
			dialog.setContentView(layout);

			TextView titleView = (TextView) layout.findViewById(R.id.title);
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else {
				// Hides the whole content container, not just the message text.
				layout.findViewById(R.id.content).setVisibility(View.GONE);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setCancelable(cancelable);
			this.dialog = dialog;
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set stays hidden.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open unless the listener dismisses it, and
					// which tells it whether the positive or the negative button was pressed.
					// Without a listener, a click only dismisses the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
