/*
 * Covers ChoseBank, the screen that an order with an empty bank_code opens: its six top-bank rows,
 * choosing one of them, and the back key's confirmation dialog. The chosen bank is read back from
 * the AppManager singleton's order info, which the later screens read.
 */
package com.talrirel.mobilepay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.talrirel.mobilepay.PayTest;
import com.talrirel.mobilepay.ui.LayoutChoseBank;
import com.talrirel.mobilepay.ui.LayoutInputNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoseBankTest extends PayTest {

	@Test
	public void topBankChosenGoesToThePhoneScreen() {
		Activity chose = apply(order("T-CHOSE-1", ""));
		assertEquals(ChoseBank.class, chose.getClass());
		LayoutChoseBank shown = layout(chose);
		// The six rows are read in order, and each label adds a credit-card suffix to the bank
		// name.
		String[] rows = { shown.getTopBank0().getText().toString(), shown.getTopBank1().getText().toString(),
				shown.getTopBank2().getText().toString(), shown.getTopBank3().getText().toString(),
				shown.getTopBank4().getText().toString(), shown.getTopBank5().getText().toString() };
		assertEquals("[工商银行(信用卡), 建设银行(信用卡), 农业银行(信用卡), 中国银行(信用卡), 招商银行(信用卡), 交通银行(信用卡)]",
				java.util.Arrays.toString(rows));
		// The sixth row is visible, so all six slots are filled.
		assertEquals(View.VISIBLE, shown.getTopBank5().getVisibility());

		// Tapping the fifth row must both show its bank on the phone screen and store its code in
		// the shared order info.
		shown.getTopBank4().performClick();
		Activity phone = next(chose);
		assertEquals(InputPhoneNum.class, phone.getClass());
		assertEquals("招商银行", ((LayoutInputNumber) layout(phone)).getBankname().getText().toString());
		assertEquals("CMB", AppManager.getInstance().getOrderInfo().getBankInfo().getCode());
	}

	@Test
	public void backAsksFirstAndConfirmingReturnsToTheMerchant() {
		Activity chose = apply(order("T-CHOSE-2", ""));
		// A back press is sent as a down event and an up event; the screen must stay open and show
		// a dialog instead of finishing.
		chose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(chose.isFinishing());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Confirming starts the merchant's screen and finishes ChoseBank.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MERCHANT, started(chose).getComponent().getClassName());
		assertTrue(chose.isFinishing());
	}
}
