/*
 * Changes the bank account bound for settlement on `ChangeBindSettlementActivity`.
 * `openAndPickBank` logs in, checks that the first bank is preselected, picks bank 1 and waits for
 * its two branches, because the branch list is reloaded per bank. The success test picks branch 1,
 * gets an SMS code, confirms and submits. It then checks the card's `BankInfo` in the server state
 * and logs in again to see the account in the app's card list. The other test checks the refusals.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing the settlement account of the card: bank and branch, SMS code, BindSettlement. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBindSettlementTest extends BusinessTest {

	private ChangeBindSettlementActivity openAndPickBank() throws Exception {
		login("13800138000", "123456");
		loadBaseData();
		ChangeBindSettlementActivity s = open(ChangeBindSettlementActivity.class);
		Spinner bank = (Spinner) s.findViewById(R.id.spCardNo_bindBank);
		assertEquals("中国工商银行", bank.getSelectedItem());
		pick(bank, 1);
		Spinner branches = (Spinner) s.findViewById(R.id.spCardNo_fenbindBank);
		// A count of 2 shows the branch list has been replaced by the newly picked bank's
		// branches.
		waitFor("branches of the bank", () -> branches.getAdapter() != null && branches.getAdapter().getCount() == 2);
		return s;
	}

	@Test
	public void newAccountBoundAfterSmsCodeAndSeenByTheNextLogin() throws Exception {
		ChangeBindSettlementActivity s = openAndPickBank();
		pick((Spinner) s.findViewById(R.id.spCardNo_fenbindBank), 1);
		type(s, R.id.txtCardNo_bind_BankCard, "6222020200000000999");
		s.findViewById(R.id.getCode).performClick();
		type(s, R.id.txtCardNo_bindYanzhengma, smsTo("13800138000"));
		((CheckBox) s.findViewById(R.id.check_gobind_confirm)).setChecked(true);
		s.findViewById(R.id.btn_submit_bind).performClick();
		// On success the app sends the user to the login screen to refresh the data.
		waitForToast("绑定成功！需重新登录刷新数据");
		assertEquals(NewLoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		JSONObject bank = card("13800138000").getJSONObject("BankInfo");
		assertEquals("6222020200000000999", bank.getString("BankAccount"));
		assertEquals("中国农业银行", bank.getString("Bank"));
		assertEquals("北京朝阳支行", bank.getString("Branch"));

		// A fresh login copies the new account into the app's card list bean, which the assertion
		// reads.
		login("13800138000", "123456");
		assertEquals("6222020200000000999", app.getCardListBean().getCardInfo().get(0).getBankInfo().getBankAccount());
	}

	@Test
	public void unconfirmedOrWrongCodeIsRefused() throws Exception {
		ChangeBindSettlementActivity s = openAndPickBank();
		// The first submit, with the box unticked, is refused with the confirmation toast.
		s.findViewById(R.id.btn_submit_bind).performClick();
		waitForToast("请确认无误后再提交");
		((CheckBox) s.findViewById(R.id.check_gobind_confirm)).setChecked(true);
		// With the box ticked, the wrong code gives the bind failure toast.
		type(s, R.id.txtCardNo_bindYanzhengma, "000000");
		s.findViewById(R.id.btn_submit_bind).performClick();
		waitForToast("绑定失败！验证码错误");
	}
}
