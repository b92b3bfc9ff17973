/*
 * Covers three flows: activating a fresh card on `NewBindSettlementActivity`, the
 * `BindStateActivity` result page, and binding a card through `BindOilUnionCardActivity`. Tests
 * check the result in the server state through `card()`. `openActivation` logs in the activation
 * account, waits for the branch spinner to fill and fills the branch, bank account, name and
 * confirmation box. It leaves the SMS code and card password for each test to vary.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.main.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Activating a new card (ActiveCard), the bind result page, binding a card to the account. */
@RunWith(RobolectricTestRunner.class)
public class ActivateAndBindCardTest extends BusinessTest {

	/**
	 * The branch spinner must hold all 4 entries before `pick`; entry 3 is the branch the first
	 * test later finds stored in `BankInfo`.
	 */
	private NewBindSettlementActivity openActivation() throws Exception {
		login("13900139000", "654321");
		loadBaseData();
		NewBindSettlementActivity a = open(NewBindSettlementActivity.class);
		Spinner branches = (Spinner) a.findViewById(R.id.spCardNo_fenbindBank);
		waitFor("branches", () -> branches.getAdapter() != null && branches.getAdapter().getCount() == 4);
		pick(branches, 3);
		type(a, R.id.txtCardNo_bind_BankCard, "6222020200000000123");
		type(a, R.id.txtCardNo_bindName, "李娜");
		((CheckBox) a.findViewById(R.id.check_gobind_confirm)).setChecked(true);
		return a;
	}

	@Test
	public void newCardActivatedWithItsSettlementAccount() throws Exception {
		NewBindSettlementActivity a = openActivation();
		assertEquals("13900139000", text(a, R.id.txtCardNo_bindPhone));
		// `getCode` makes the server issue a code; `smsTo` waits for both the code and the sent
		// toast before the code is typed.
		a.findViewById(R.id.getCode).performClick();
		type(a, R.id.txtCardNo_bindYanzhengma, smsTo("13900139000"));
		type(a, R.id.txtCardNo_password, "654321");
		a.findViewById(R.id.btn_submit_bind).performClick();
		// After activation succeeds, the app sends the user to `NewLoginActivity`, since a fresh
		// login is needed to reload the card data.
		waitForToast("激活成功！需重新登录刷新数据");
		assertEquals(NewLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JSONObject card = card("13900139000");
		assertEquals("1", card.getString("IsActived"));
		assertEquals("北京西城支行", card.getJSONObject("BankInfo").getString("Branch"));
	}

	@Test
	public void missingCodeOrWrongPasswordIsRefused() throws Exception {
		NewBindSettlementActivity a = openActivation();
		// With no code typed, submit is refused with the code prompt.
		a.findViewById(R.id.btn_submit_bind).performClick();
		waitForToast("请输入验证码！");
		// Both the code and the password are wrong here, yet the toast names the card password.
		type(a, R.id.txtCardNo_bindYanzhengma, "000000");
		type(a, R.id.txtCardNo_password, "111111");
		a.findViewById(R.id.btn_submit_bind).performClick();
		waitForToast("激活失败！卡密码错误");
	}

	@Test
	public void resultPageShowsFailureOrTheBoundAccount() {
		// Result "1" shows only the failure container, while "0" hides it and shows the success
		// details from the extras.
		BindStateActivity failed = Robolectric.buildActivity(BindStateActivity.class,
				new Intent().putExtra("result", "1")).setup().get();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.relativeLayout_failed_container).getVisibility());
		assertEquals(View.GONE, failed.findViewById(R.id.relativeLayout_success_container).getVisibility());

		login("13800138000", "123456");
		// The token is captured before the success page opens, so the wait below can see the page
		// replace it by logging on again.
		String token = app.getToken();
		BindStateActivity bound = Robolectric.buildActivity(BindStateActivity.class, new Intent()
				.putExtra("result", "0").putExtra("bankName", "中国工商银行").putExtra("bankNo", "6222020200000000001")
				.putExtra("name", "张伟").putExtra("phoneString", "13800138000").putExtra("CardNo", "9030370100000000017"))
				.setup().get();
		assertEquals(View.GONE, bound.findViewById(R.id.relativeLayout_failed_container).getVisibility());
		assertEquals("6222020200000000001", text(bound, R.id.txt_bindBankNo_success));
		// it logs on again (the older Logon) for a fresh token
		waitFor("fresh token", () -> !token.equals(app.getToken()));
	}

	@Test
	public void cardBoundToAnAccountWithoutCards() {
		login("13600136000", "112233");
		BindOilUnionCardActivity b = open(BindOilUnionCardActivity.class);
		type(b, R.id.EdtCardNo_bind_CardNo, "9030370100000000041");
		type(b, R.id.txtCardNo_bind_pwd, "000000");
		b.findViewById(R.id.btn_submit_bind).performClick();
		waitForToast("卡密码错误");
		type(b, R.id.txtCardNo_bind_pwd, "246810");
		b.findViewById(R.id.btn_submit_bind).performClick();
		// The screen finishes only after the server reply, so `isFinishing` is polled before
		// `MainActivity` is checked as the next start.
		waitFor("home", () -> b.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals("9030370100000000041", card("13600136000").getString("CardNo"));
		// the older logon by the card number is what the app keeps
		JSONObject logon = JSON.parseObject(app.getLoginedJson());
		assertEquals("Logon", logon.getString("Action"));
		assertEquals("9030370100000000041", logon.getJSONArray("CardList").getJSONObject(0).getString("CardNo"));
		// A non-empty token was saved along with that logon.
		assertNotEquals("", app.getToken());
	}
}
