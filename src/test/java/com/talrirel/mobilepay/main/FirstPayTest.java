/*
 * Covers FirstPay, the form for a card not yet bound to the phone: card number, expiry pickers,
 * CVN, holder and ID, the agreement and order-detail dialogs, SMS code and confirm. The firstPay
 * helper reaches the form with bank_code CMB and a phone that has no bound card. Another test
 * reaches it from AgainPay's change-card link. Outcomes are read from the next started screen, the
 * gateway order's State, toasts, and the number of card_bin_check requests in the gateway log.
 */
package com.talrirel.mobilepay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.obsalia.stub.server.PayGateway;
import com.talrirel.mobilepay.PayTest;
import com.talrirel.mobilepay.ui.LayoutAgainPay;
import com.talrirel.mobilepay.ui.LayoutAgreementDialog;
import com.talrirel.mobilepay.ui.LayoutFirstPay;
import com.talrirel.mobilepay.ui.LayoutInputNumber;
import com.talrirel.mobilepay.ui.LayoutOrderDetailDialog;
import com.talrirel.mobilepay.ui.LayoutPayOvertime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FirstPayTest extends PayTest {

	/** From the order through the phone screen to FirstPay with a phone that has no card bound at the bank. */
	private static Activity firstPay(String merOrderId, String phone) {
		Activity input = apply(order(merOrderId, "CMB"));
		LayoutInputNumber shown = layout(input);
		typeOnKeypad(input, shown.getPhonenumber(), phone);
		shown.getNext().performClick();
		return next(input);
	}

	@Test
	public void firstCardPaymentIsConfirmedAndEndsUnpaidOnOvertime() {
		Activity first = firstPay("T-FIRST-1", "13700137000");
		LayoutFirstPay form = layout(first);
		// The tip names the bank chosen in the order.
		assertEquals("您已选择招商银行快捷支付,请尽快完成信息填写", form.getTip().getText().toString());
		typeOnKeypad(first, form.getCreditcard_number(), "6225880123456783");
		// The card field groups the 16 typed digits in fours, separated by spaces.
		assertEquals("6225 8801 2345 6783", form.getCreditcard_number().getText().toString());
		form.getMontn().performClick();
		// Month and year are picked from each field's popup list by their exact text.
		withText(form.getMontn().getPopupWindow().getContentView(), "12").performClick();
		form.getYear().performClick();
		withText(form.getYear().getPopupWindow().getContentView(), "2024").performClick();
		assertEquals("12/2024", form.getMontn().getText() + "/" + form.getYear().getText());
		typeOnKeypad(first, form.getCvn(), "123");
		form.getUsername().setText("李明");
		// The certificate type defaults to ID card, so only the number is entered.
		assertEquals("身份证", form.getType().getText().toString());
		form.getCertificate_number().setText("110101198803152010");

		// Unchecking the box first shows that confirming the agreement dialog checks it again.
		form.getCheckBox().setChecked(false);
		form.getAgreement().performClick();
		Dialog agreement = ShadowDialog.getLatestDialog();
		LayoutAgreementDialog terms = layout(agreement);
		assertTrue(terms.getAgreement().getText().toString().startsWith("快捷支付用户协议"));
		touch(terms.getConfirmButton());
		assertFalse(agreement.isShowing());
		assertTrue(form.getCheckBox().isChecked());

		form.getLookdetail().performClick();
		LayoutOrderDetailDialog detail = layout(ShadowDialog.getLatestDialog());
		assertEquals("加油卡充值 500.00元 2026.03.15 09:30 加油卡网上商城", detail.getGoodsName().getText() + " "
				+ detail.getAmount().getText() + " " + detail.getMerDatetime().getText() + " " + detail.getMerName().getText());
		touch(detail.getButton());

		form.getSmscode().setText(sendSmsCode(form.getSend(), "13700137000"));
		form.getConfirm().performClick();

		// The gateway never settles this order, so the poll runs out into PayOvertime while the
		// order stays "paying", that is, unpaid. next waits up to 25 s for this.
		Activity overtime = next(first);
		assertEquals(PayOvertime.class, overtime.getClass());
		assertEquals("paying", PayGateway.merchantOrder(server, "T-FIRST-1").getString("State"));
		returnsToMerchant(overtime, ((LayoutPayOvertime) layout(overtime)).getBack());
	}

	@Test
	public void networkLostWhilePollingOpensPayOvertimeOnly() throws InterruptedException {
		Activity input = apply(order("T-FIRST-3", "ICBC"));
		LayoutInputNumber shown = layout(input);
		typeOnKeypad(input, shown.getPhonenumber(), "13800138000");
		shown.getNext().performClick();
		Activity again = next(input);
		((LayoutAgainPay) layout(again)).getChange().performClick(); // another card of this bank
		Activity first = next(again);
		LayoutFirstPay form = layout(first);
		// The fields are set directly, because this test only needs a valid submission to start
		// polling.
		form.getCreditcard_number().setText("6222021000000013");
		form.getMontn().setText("11");
		form.getYear().setText("2023");
		form.getCvn().setText("456");
		form.getUsername().setText("张伟");
		form.getCertificate_number().setText("370102198503150018");
		form.getSmscode().setText(sendSmsCode(form.getSend(), "13800138000"));
		form.getConfirm().performClick();
		waitFor("the gateway to take the payment", new Callable<Boolean>() {
			public Boolean call() {
				return "paying".equals(PayGateway.merchantOrder(server, "T-FIRST-3").getString("State"));
			}
		});
		// As in AgainPayTest, the network drops after the gateway took the payment, so the loss
		// hits the polling.
		networkLost();
		assertEquals(PayOvertime.class.getName(), started(first).getComponent().getClassName());
		nothingStarted(first, 7);
	}

	@Test
	public void wrongCardNumberOrCardOfAnotherBankIsRefused() {
		Activity first = firstPay("T-FIRST-2", "13700137002");
		LayoutFirstPay form = layout(first);
		// This number differs from the valid one only in its last digit, and it is refused with
		// the wrong-number toast.
		typeOnKeypad(first, form.getCreditcard_number(), "6225880123456784");
		form.getConfirm().performClick();
		waitForToast("您输入的银行卡卡号错误，请重新输入");

		// Keypad typing appends, so the field is cleared before the next number.
		form.getCreditcard_number().getText().clear();
		typeOnKeypad(first, form.getCreditcard_number(), "6222021000000013");
		// Capture starts here so that only the second confirm's requests are counted.
		ByteArrayOutputStream log = gatewayLog();
		form.getConfirm().performClick();
		waitForToast("您输入的银行卡卡号与付款银行不符，请重新输入");
		// One BIN check is made for this number. Its card belongs to a bank other than the
		// order's, so the toast reports that it does not match the paying bank.
		assertEquals(1, requests(log, "card_bin_check"));
	}
}
