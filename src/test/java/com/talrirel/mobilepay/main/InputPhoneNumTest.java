/*
 * Covers InputPhoneNum, the screen where the user types the phone number. It checks the exit
 * button and the back-key dialog, the local rejection of a short number, and which screen the
 * gateway's answer leads to. Every number is typed on the module's keypad.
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
import com.talrirel.mobilepay.ui.LayoutFirstPay;
import com.talrirel.mobilepay.ui.LayoutInputNumber;
import com.talrirel.mobilepay.ui.LayoutPayFail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputPhoneNumTest extends PayTest {

	@Test
	public void phoneOnTheKeypadOfAnUnboundCardLeadsToFirstPay() {
		Activity phone = apply(order("T-PHONE-1", "ICBC"));
		LayoutInputNumber shown = layout(phone);
		assertEquals(View.VISIBLE, shown.getExit().getVisibility());
		// Back asks first; choosing the negative button keeps the screen open, so the test goes on
		// with it.
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(phone.isFinishing());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Five digits are shown as typed, but Next refuses them with a toast.
		typeOnKeypad(phone, shown.getPhonenumber(), "12345");
		assertEquals("12345", shown.getPhonenumber().getText().toString());
		shown.getNext().performClick();
		waitForToast("手机号输入错误，请重新输入");

		// Keypad typing appends, so the field is cleared before the full number is typed.
		shown.getPhonenumber().getText().clear();
		typeOnKeypad(phone, shown.getPhonenumber(), "13700137001");
		shown.getNext().performClick();
		Activity first = next(phone);
		assertEquals(FirstPay.class, first.getClass());
		// The phone typed here carries over into FirstPay's form.
		assertEquals("13700137001", ((LayoutFirstPay) layout(first)).getPhonenumber().getText().toString());
	}

	@Test
	public void phoneTheGatewayRefusesOpensPayFailThatReturnsToTheMerchant() {
		Activity phone = apply(order("T-PHONE-2", "ICBC"));
		LayoutInputNumber shown = layout(phone);
		// This eleven-digit number passes the local check, but the gateway refuses it, so the
		// result is PayFail rather than a toast.
		typeOnKeypad(phone, shown.getPhonenumber(), "10000000000");
		shown.getNext().performClick();
		Activity fail = next(phone);
		assertEquals(PayFail.class, fail.getClass());
		returnsToMerchant(fail, ((LayoutPayFail) layout(fail)).getBack());
	}
}
