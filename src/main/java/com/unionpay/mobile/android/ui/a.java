/*
 * Sizes and fills a tip text, then shows it next to an anchor view through field b. The
 * constructor measures the text with a throwaway TextView and makes the close icon twice the text
 * height. It then passes that height and a b content builder to field b. c_2 stays null until the
 * builder's a() runs, which is when it gets its TextView.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

// Popup showing a tip text next to a close icon
public final class a {
	Context a_3 = null;

	TextView c_2 = null;
	int d;
	d b = null;

	public a(Context context, String txt) {
		this.a_3 = context;

		// Twice the text height is the side of the square close icon that b.a() lays out. Text 20
		// px high gives a 40 x 40 icon.
		d = a(txt) * 2;

		b factory = new b(this);

		TextPaint paint = b().getPaint();
		if (paint != null && txt != null) {
			Rect rect = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rect); // measuring
			int width = rect.width();
		}

		int height = a(txt);

		b = new d(height, factory);
	}

	/**
	 * Returns 0 when the text or paint is null; otherwise it returns the pixel height of the
	 * text's bounding box in the style that b() uses.
	 */
	private int a(String txt) {
		int height = 0;
		TextPaint paint = b().getPaint();
		if (paint != null && txt != null) {
			Rect rect = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rect); // measuring
			height = rect.height();
		}
		return height;
	}

	/**
	 * Creates a new TextView on each call, so measuring and the displayed tip share the same color
	 * and 14sp size but not the same view.
	 */
	TextView b() {
		TextView textView = new TextView(a_3);

		textView.setTextColor(0xFF604A0F);
		textView.setTextSize(14);

		return textView;
	}

	/**
	 * The new text is applied only once c_2 exists, that is, after the content view has been
	 * built; before that only the anchor is passed on.
	 */
	public void a(View anchor, String txt) {
		if (null != txt && null != c_2) {
			c_2.setText(txt);
		}
		b.a(anchor);
	}

	/**
	 * Gives false unless field b and the window returned by its a() both exist; otherwise it
	 * reports that window's isShowing().
	 */
	public boolean a() {
		boolean ret = false;

		if (null != b && null != b.a()) {
			ret = b.a().isShowing();
		}

		return ret;
	}
}
