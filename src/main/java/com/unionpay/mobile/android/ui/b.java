/*
 * Builds the tip popup's content for an owner a. A close icon sits at the right edge, and a
 * scrolling text view fills the space to its left. It also stores that text view in the owner's
 * c_2 so a.a(View, String) can change the text later.
 */
package com.unionpay.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

// Builds the content view of the tip popup
final class b implements d.a {

	final a b;
	final int a_3;

	b(a owner) {
		this.b = owner;
		// Fixed key passed to the resource lookup for the close icon drawable.
		a_3 = 1000;
	}

	/**
	 * Each call builds a fresh layout and replaces the owner's c_2 with a new TextView.
	 */
	@Override
	public View a() {
		RelativeLayout layout = new RelativeLayout(b.a_3);
		layout.setBackgroundColor(0xE1FBE9B8);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// If the lookup returns null, the platform's ic_delete drawable is used instead.
		Drawable closeNormal = com.unionpay.mobile.android.resource.c.a(b.a_3)
				.a(a_3);

		ImageView coffin = new ImageView(b.a_3);
		// An id is needed so the text's LEFT_OF rule below can refer to the icon.
		coffin.setId(coffin.hashCode());
		if (null != closeNormal) {
			coffin.setBackgroundDrawable(closeNormal);
		} else {
			coffin.setBackgroundResource(android.R.drawable.ic_delete);
		}
		coffin.setOnClickListener(new c(b));

		// Square icon whose side is the owner's d, twice the measured text height.
		RelativeLayout.LayoutParams coffinParams = new RelativeLayout.LayoutParams(
				b.d, b.d);
		coffinParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		coffinParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		layout.addView(coffin, coffinParams);

		// The ScrollView keeps long tip text inside the popup; the owner keeps the inner TextView
		// for later setText calls.
		b.c_2 = b.b();
		ScrollView scrollView = new ScrollView(b.a_3);
		scrollView.addView(b.c_2);

		RelativeLayout.LayoutParams tipTextViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		tipTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		// Stops the text before the icon, so the two never overlap whatever the text length.
		tipTextViewParams.addRule(RelativeLayout.LEFT_OF, coffin.getId());
		tipTextViewParams.leftMargin = com.unionpay.mobile.android.global.a.c_2;
		layout.addView(scrollView, tipTextViewParams);

		return layout;
	}
}
