/*
 * Applies to turn the account's unnamed card into a named one on `ChangeSignCardActivity`; `fill`
 * logs in and types name, ID number, phone and email, and the tests differ only in ID number and
 * code.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;

import com.obsalia.ylyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Turning an unnamed card into a named one (ChangeCardType). */
@RunWith(RobolectricTestRunner.class)
public class ChangeSignCardTest extends BusinessTest {

	private ChangeSignCardActivity fill(String idCardNo) {
		login("13700137000", "135790");
		ChangeSignCardActivity s = open(ChangeSignCardActivity.class);
		type(s, R.id.edtName, "王芳");
		type(s, R.id.edtIDcard, idCardNo);
		type(s, R.id.txtCardNo_bindPhone1, "13700137000");
		type(s, R.id.edtEmail, "wangfang@mail.example");
		return s;
	}

	@Test
	public void applicationCarriesTheIdNumber() {
		ChangeSignCardActivity s = fill("370102199001010012");
		s.findViewById(R.id.getCode).performClick();
		type(s, R.id.edtCode, smsTo("13700137000"));
		// The code button starts a countdown on its label; the test waits until the label ends in
		// the seconds suffix before submitting.
		waitFor("countdown", () -> text(s, R.id.txtGetCode).endsWith("秒 "));
		s.findViewById(R.id.btnCommit).performClick();
		waitForToast("提交成功，请您耐心等待！");
		waitForFinish(s);
		// The server state stores the application with the ID number exactly as typed.
		assertEquals("370102199001010012", card("13700137000").getJSONObject("NamedApplication").getString("IdCardNo"));
	}

	@Test
	public void shortIdNumberOrWrongCodeIsRefused() {
		// The 14-digit ID number is refused first; once 18 digits are typed, the wrong code is
		// refused next.
		ChangeSignCardActivity s = fill("37010219900101");
		type(s, R.id.edtCode, "000000");
		s.findViewById(R.id.btnCommit).performClick();
		waitForToast("请输入正确的身份证号");
		type(s, R.id.edtIDcard, "370102199001010012");
		s.findViewById(R.id.btnCommit).performClick();
		waitForToast("记名失败！验证码错误");
	}
}
