/*
 * Exercises the grid dialog that BuyCardActivity opens for its province and city buttons. choose
 * takes the latest dialog, lets the main looper run so its grid has child buttons, and clicks the
 * button whose text matches. The test checks three things: each pick closes its dialog, each pick
 * labels the matching button, and choosing a province opens the city dialog without another click.
 */
package com.obsalia.ylyk.panelselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.BuyCardActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The panel selector as BuyCardActivity's province and city buttons use it. */
@RunWith(RobolectricTestRunner.class)
public class PanelSelectorTest extends AppTest {

	/** Taps the button labelled text in the selector that shows now; returns that selector. */
	static Dialog choose(String text) {
		// The latest dialog is the one just opened, so choose must be called after the click that
		// shows it.
		Dialog selector = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) selector.findViewById(R.id.gv);
		// Idles the main looper so the grid has built its child buttons before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button b = (Button) grid.getChildAt(i);
			// contentEquals compares against the button's CharSequence directly; only the grid's
			// current children are searched.
			if (text.contentEquals(b.getText())) {
				b.performClick();
				return selector;
			}
		}
		// No child shows the text, so the test fails here naming the missing choice.
		throw new AssertionError("no choice " + text);
	}

	@Test
	public void provinceThenCity() {
		loadBaseData();
		Activity buy = Robolectric.buildActivity(BuyCardActivity.class, new Intent()).setup().get();
		Button province = (Button) buy.findViewById(R.id.btnProvince);
		province.performClick();
		Dialog provinces = choose("山东省");
		assertFalse(provinces.isShowing());
		assertEquals("山东省", province.getText().toString());
		Dialog cities = choose("青岛市"); // the city selector opens by itself
		assertFalse(cities.isShowing());
		assertEquals("青岛市", ((Button) buy.findViewById(R.id.btnCity)).getText().toString());
	}
}
