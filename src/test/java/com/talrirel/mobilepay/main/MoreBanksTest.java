/*
 * Covers MoreBanks, the full bank list opened from ChoseBank. Its rows are grouped under pinyin
 * initials, an index bar jumps the list to a letter and shows that letter while touched, and a
 * search box filters the rows. The rows helper turns each adapter row into text so that the whole
 * list is compared as one string.
 */
package com.talrirel.mobilepay.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.talrirel.mobilepay.PayTest;
import com.talrirel.mobilepay.ui.LayoutBankListItem;
import com.talrirel.mobilepay.ui.LayoutChoseBank;
import com.talrirel.mobilepay.ui.LayoutInputNumber;
import com.talrirel.mobilepay.ui.LayoutMoreBanks;
import com.talrirel.mobilepay.view.IndexBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreBanksTest extends PayTest {

	@Test
	public void allBanksByPinyinWithIndexBarAndSearch() {
		Activity chose = apply(order("T-MORE-1", ""));
		((LayoutChoseBank) layout(chose)).getMoreBank().performClick();
		Activity more = next(chose);
		assertEquals(MoreBanks.class, more.getClass());
		LayoutMoreBanks shown = layout(more);
		assertEquals("[B]北京银行 [G]工商银行 光大银行 广发银行 [H]华夏银行 [J]建设银行 交通银行 [M]民生银行 [N]农业银行 "
				+ "[P]浦发银行 平安银行 [S]上海银行 [X]兴业银行 [Z]中国银行 招商银行 中信银行", rows(shown));

		IndexBar bar = shown.getIndexBar();
		long t = SystemClock.uptimeMillis(); // touch the bar at Z, the 26th of its 27 letters
		// height × 25.5 / 27 puts the touch in the middle of the 26th of 27 equal slots, the one
		// for Z.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		assertEquals("Z", shown.getShow().getText().toString());
		assertEquals(View.VISIBLE, shown.getShow().getVisibility());
		// Positions are zero-based: counting the list above, thirteen rows come before the first Z
		// bank.
		assertEquals(13, shown.getBankList().getSelectedItemPosition()); // 中国银行, the first of Z
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, bar.getHeight() * 25.5f / 27, 0));
		// Lifting the finger hides the letter bubble again.
		assertEquals(View.INVISIBLE, shown.getShow().getVisibility());

		shown.getEtsearch().setText("招商");
		// After filtering, the only remaining row is the first of its letter, so it keeps its
		// header.
		assertEquals("[Z]招商银行", rows(shown));
		// The view passed is null, so the list's click handling must pick the bank by position
		// alone.
		shown.getBankList().performItemClick(null, 0, 0);
		Activity phone = next(more);
		assertEquals("招商银行", ((LayoutInputNumber) layout(phone)).getBankname().getText().toString());
		assertEquals("CMB", AppManager.getInstance().getOrderInfo().getBankInfo().getCode());
	}

	/** Each row's bank name, after its letter header where one shows. */
	private static String rows(LayoutMoreBanks shown) {
		ListAdapter a = shown.getBankList().getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh, with no view to reuse, so what is checked is exactly what
			// getView makes for that position.
			LayoutBankListItem row = (LayoutBankListItem) a.getView(i, null, shown.getBankList());
			s.append(i == 0 ? "" : " ").append(row.getIndex().getVisibility() == View.VISIBLE ? "[" + row.getIndex().getText() + "]" : "")
					.append(row.getbankname().getText());
		}
		return s.toString();
	}
}
