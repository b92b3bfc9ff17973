package com.talrirel.mobilepay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A column of the letters A-Z and "#" beside the bank list. Touching or sliding over a letter
 * shows it in the overlay text view and scrolls the list to the first bank of that letter;
 * lifting the finger hides the overlay.
 */
public class IndexBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView textView;
	private ListView listView;

	public IndexBar(Context context) {
		super(context);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.6f));
		float offset = (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - offset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int i = (int) (event.getY() / getHeight() * LETTERS.length);
			select(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, i))]);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void select(String letter) {
		if (textView != null) {
			textView.setText(letter);
			textView.setVisibility(View.VISIBLE);
		}
		if (listView == null) {
			return;
		}
		// Read on every touch: the search box replaces the list's adapter.
		ListAdapter adapter = listView.getAdapter();
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		// The bank list answers the first match's position plus one, 0 for the top, -1 for none.
		int position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
		if (position >= 0) {
			listView.setSelection(Math.max(0, position - 1));
		}
	}
}
