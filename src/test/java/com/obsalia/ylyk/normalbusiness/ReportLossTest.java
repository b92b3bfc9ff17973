/*
 * Reports the logged-in account's card lost through ReportLossActivity, opened from the
 * NewBindBankCardBusinessActivity hub. openFromHub logs in, opens the hub, follows its loss entry
 * and fills every field except the SMS code. It keeps the hub in a field so the success test can
 * check that the hub closes along with the report.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsalia.ylyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reporting a named card lost from the hub. */
@RunWith(RobolectricTestRunner.class)
public class ReportLossTest extends BusinessTest {

	/**
	 * Set by openFromHub; read after a successful report, which must finish the hub as well.
	 */
	private NewBindBankCardBusinessActivity hub;

	private ReportLossActivity openFromHub(String idCardNo) {
		login("13800138000", "123456");
		hub = open(NewBindBankCardBusinessActivity.class);
		hub.findViewById(R.id.layGobind_Lost).performClick();
		ReportLossActivity r = follow(hub, ReportLossActivity.class);
		type(r, R.id.edt_reportloss_IDCard, idCardNo);
		type(r, R.id.edt_reportloss_email, "zhangwei@mail.example");
		type(r, R.id.edt_reportloss_phone, "13800138000");
		type(r, R.id.edt_reportloss_inputYourCode, "123456");
		return r;
	}

	@Test
	public void lostCardReportedAndTheHubClosed() {
		ReportLossActivity r = openFromHub("370102198503150018");
		r.findViewById(R.id.txt_reportloss_getcode).performClick();
		type(r, R.id.edt_reportloss_inputcode, smsTo("13800138000"));
		r.findViewById(R.id.btn_reportloss_Submit).performClick();
		waitForToast("挂失成功");
		// By the time the success toast shows, the report screen is finishing.
		assertTrue(r.isFinishing());
		assertTrue(hub.isFinishing());
		// The card record of that phone now has IsLost "1".
		assertEquals("1", card("13800138000").getString("IsLost"));
	}

	@Test
	public void badIdNumberOrWrongCodeIsRefused() {
		// This ID number differs from the accepted one in its last digit and is refused first.
		// Once it is corrected, the code 000000 is refused, since no code was requested in this
		// test.
		ReportLossActivity r = openFromHub("370102198503150011");
		type(r, R.id.edt_reportloss_inputcode, "000000");
		r.findViewById(R.id.btn_reportloss_Submit).performClick();
		waitForToast("身份证号码不符合国家标准");
		type(r, R.id.edt_reportloss_IDCard, "370102198503150018");
		r.findViewById(R.id.btn_reportloss_Submit).performClick();
		waitForToast("验证码错误");
	}
}
