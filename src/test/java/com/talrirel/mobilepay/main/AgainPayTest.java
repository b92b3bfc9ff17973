/*
 * Covers AgainPay, the screen for paying with a card already bound to the phone: typing the CVN,
 * requesting an SMS code, confirming, and each outcome screen. The againPay helper walks from the
 * order through the phone screen to AgainPay. Where the outcome depends on the bank settling, a
 * test first waits for the gateway's order State to reach "paying" and only then changes it. The
 * screen's order-state poll then decides which screen next(again) returns.
 */
package com.talrirel.mobilepay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;

import com.obsalia.stub.server.PayGateway;
import com.talrirel.mobilepay.PayTest;
import com.talrirel.mobilepay.ui.LayoutAgainPay;
import com.talrirel.mobilepay.ui.LayoutInputNumber;
import com.talrirel.mobilepay.ui.LayoutPayFail;
import com.talrirel.mobilepay.ui.LayoutPayFreeze;
import com.talrirel.mobilepay.ui.LayoutPaySucceed;
import com.talrirel.mobilepay.ui.LayoutWrongInfoDialog;
import com.talrirel.mobilepay.view.WrongInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AgainPayTest extends PayTest {

	/** From the order through the phone screen to AgainPay (the phone's card bound at the bank), CVN typed. */
	private static Activity againPay(String merOrderId, String bank, String phone, String cvn) {
		// The phone is typed on the shuffled keypad as a user would, so the digits reach the field
		// through LayoutKeyboard.
		Activity input = apply(order(merOrderId, bank));
		LayoutInputNumber shown = layout(input);
		typeOnKeypad(input, shown.getPhonenumber(), phone);
		shown.getNext().performClick();
		// A phone whose card is bound at the chosen bank leads here; an unbound phone leads to
		// FirstPay instead.
		Activity again = next(input);
		assertEquals(AgainPay.class, again.getClass());
		typeOnKeypad(again, ((LayoutAgainPay) layout(again)).getCvn(), cvn);
		return again;
	}

	@Test
	public void boundCardPaymentReachesPaySucceedOnceTheBankSettles() {
		Activity again = againPay("T-AGAIN-1", "ICBC", "13800138000", "456");
		LayoutAgainPay form = layout(again);
		// Only the first six and last four digits show, with six asterisks between them, after a
		// space-padded label.
		assertEquals("银行卡号:           622202******0013", form.getCardnumber().getText().toString());
		// A bitmap of nonzero width shows that the bank's logo was loaded into the image view.
		assertTrue(((BitmapDrawable) form.getImg().getDrawable()).getBitmap().getWidth() > 0);
		// sendSmsCode waits until the gateway holds a new code for this phone and returns it, so
		// the typed code is the valid one.
		form.getSmscode().setText(sendSmsCode(form.getSend(), "13800138000"));
		form.getConfirm().performClick();
		// The order must first be "paying", which proves the gateway accepted the payment; marking
		// it paid before that would race with the request.
		waitFor("the gateway to take the payment", new Callable<Boolean>() {
			public Boolean call() {
				return "paying".equals(PayGateway.merchantOrder(server, "T-AGAIN-1").getString("State"));
			}
		});
		PayGateway.setPaid(server, "T-AGAIN-1");

		// next waits up to 25 s for the poll to see the paid state and start PaySucceed.
		Activity succeed = next(again);
		assertEquals(PaySucceed.class, succeed.getClass());
		LayoutPaySucceed shown = layout(succeed);
		// The four fields are joined into one string so that a single assertion checks them all.
		assertEquals("加油卡充值 500.00元 2026.03.15 09:30 加油卡网上商城", shown.getGoodsname().getText() + " "
				+ shown.getAmount().getText() + " " + shown.getMerdatetime().getText() + " " + shown.getMername().getText());
		returnsToMerchant(succeed, shown.getBack());
	}

	@Test
	public void networkLostWhilePollingOpensPayOvertimeOnly() throws InterruptedException {
		Activity again = againPay("T-AGAIN-5", "ICBC", "13800138000", "456");
		LayoutAgainPay form = layout(again);
		form.getSmscode().setText(sendSmsCode(form.getSend(), "13800138000"));
		form.getConfirm().performClick();
		waitFor("the gateway to take the payment", new Callable<Boolean>() {
			public Boolean call() {
				return "paying".equals(PayGateway.merchantOrder(server, "T-AGAIN-5").getString("State"));
			}
		});
		// The network drops only after the gateway took the payment, so it is the polling that
		// meets the loss, not the submit.
		networkLost();
		assertEquals(PayOvertime.class.getName(), started(again).getComponent().getClassName());
		// Seven seconds with nothing else started show that polling stops after PayOvertime, so
		// neither PaySucceed nor a second overtime screen follows.
		nothingStarted(again, 7);
	}

	@Test
	public void wrongSmsCodeShowsWrongInfoDialog() {
		Activity again = againPay("T-AGAIN-2", "ICBC", "13900139000", "789");
		LayoutAgainPay form = layout(again);
		// Whatever code the gateway sent, the typed code differs from it: 111111 if the sent code
		// was 000000, otherwise 000000.
		form.getSmscode().setText("000000".equals(sendSmsCode(form.getSend(), "13900139000")) ? "111111" : "000000");
		form.getConfirm().performClick();
		// The dialog appears only after the gateway answers, so the latest dialog is polled rather
		// than read at once.
		waitFor("the wrong-code dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof WrongInfoDialog;
			}
		});
		Dialog wrong = ShadowDialog.getLatestDialog();
		assertTrue(wrong.isShowing());
		LayoutWrongInfoDialog shown = layout(wrong);
		assertEquals("短信验证码错误", shown.getTitle().getText().toString());
		// The first wrong code uses one of three tries, leaving two before the card is locked.
		assertEquals("短信验证码已经输入错误1次！\n您还有2次机会，之后该卡号将会被锁定，当天不能再次支付，请谨慎操作",
				shown.getContent().getText().toString());
		// The SMS field is emptied after a wrong code so the user types a new one.
		assertEquals("", form.getSmscode().getText().toString());
	}

	@Test
	public void failedPaymentShowsTheFailureCountOnPayFail() {
		Activity again = againPay("T-AGAIN-3", "ICBC", "13900139000", "111");
		LayoutAgainPay form = layout(again);
		// The SMS code is the real one, so the failure comes from the payment itself, and PayFail
		// counts it as the first of three.
		form.getSmscode().setText(sendSmsCode(form.getSend(), "13900139000"));
		form.getConfirm().performClick();
		Activity fail = next(again);
		assertEquals(PayFail.class, fail.getClass());
		LayoutPayFail shown = layout(fail);
		assertEquals("您已经连续支付失败1次！\n您还有2次机会,之后该卡号将会被冻结,当天不能再次支付,隔天解冻,请谨慎操作",
				shown.getInfo().getText().toString());
		returnsToMerchant(fail, shown.getBack());
	}

	@Test
	public void lockedCardShowsPayFreeze() {
		Activity again = againPay("T-AGAIN-4", "CCB", "13600136000", "321");
		LayoutAgainPay form = layout(again);
		// No code is requested here: this phone's card at this bank is frozen, so any code typed
		// leads to PayFreeze.
		form.getSmscode().setText("123456");
		form.getConfirm().performClick();
		Activity freeze = next(again);
		assertEquals(PayFreeze.class, freeze.getClass());
		LayoutPayFreeze shown = layout(freeze);
		assertEquals("抱歉，该卡已被冻结，无法完成支付", shown.getTip().getText().toString());
		returnsToMerchant(freeze, shown.getBack());
	}
}
