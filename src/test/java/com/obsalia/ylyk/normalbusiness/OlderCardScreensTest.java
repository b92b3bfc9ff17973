/*
 * Covers BindBankCardBusinessActivity, which lists the logged-in account's cards with a tick box
 * per row, and BindSettlementActivity, which binds a bank account to the card it receives in the
 * "map" extra. The hub test first binds a second card through BindOilUnionCardActivity. It then
 * reopens the hub so the list holds both cards, and checks that each action waits for a ticked row
 * and passes the ticked card to the screen it starts. The settlement tests build that screen from
 * a CardInfoBean made by card(...). One walks the whole SMS-verified binding; the other checks the
 * refusal for a type "2" card that already has a bank account.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.BankInfo;
import com.obsalia.ylyk.global.CardInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The older card hub (every card of the older logon, one ticked) and its bank binding. */
@RunWith(RobolectricTestRunner.class)
public class OlderCardScreensTest extends BusinessTest {

	/**
	 * Reads back the card that the started screen is given under "map"; the cast fails if that
	 * extra holds another type.
	 */
	private static CardInfoBean ticked(Intent i) {
		return (CardInfoBean) i.getSerializableExtra("map");
	}

	/**
	 * Ticks a row by asking the adapter for that row's view and clicking its check_bind box; the
	 * later button clicks show the hub takes this as the choice.
	 */
	private static void tick(ListView cards, int row) {
		cards.getAdapter().getView(row, null, cards).findViewById(R.id.check_bind).performClick();
	}

	@Test
	public void hubBindsACardThenActsOnTheTickedOne() {
		login("13800138000", "123456");
		BindBankCardBusinessActivity hub = open(BindBankCardBusinessActivity.class);
		hub.findViewById(R.id.btn_Gobind_card).performClick();
		BindOilUnionCardActivity bind = follow(hub, BindOilUnionCardActivity.class);
		type(bind, R.id.EdtCardNo_bind_CardNo, "9030370100000000041");
		type(bind, R.id.txtCardNo_bind_pwd, "246810");
		bind.findViewById(R.id.btn_submit_bind).performClick();
		// Binding closes the bind screen; the hub opened earlier is not refreshed, so a fresh hub
		// is opened below to list the new card.
		waitFor("bound", () -> bind.isFinishing());

		hub = open(BindBankCardBusinessActivity.class);
		ListView cards = (ListView) hub.findViewById(R.id.listCards);
		// Two rows: the card the account already had and the one just bound; the checks below show
		// row 0 is ...017 and row 1 is ...041.
		assertEquals(2, cards.getAdapter().getCount());
		// With no row ticked, loss reporting is refused with the select-a-card toast and starts
		// nothing.
		hub.findViewById(R.id.btn_Gobind_Lost).performClick();
		waitForToast("请选定卡号");
		tick(cards, 0);
		hub.findViewById(R.id.btn_Gobind_Lost).performClick();
		assertEquals("9030370100000000017", shadowOf(hub).getNextStartedActivity().getStringExtra("cardNo"));

		// After row 1 is ticked, both the mode action and the bank action pass ...041; the mode
		// screen also gets SettlementMode "0".
		tick(cards, 1);
		hub.findViewById(R.id.btn_Gobind_ChangeMode).performClick();
		Intent mode = shadowOf(hub).getNextStartedActivity();
		assertEquals("9030370100000000041", ticked(mode).getCardNo());
		assertEquals("0", mode.getStringExtra("SettlementMode"));
		hub.findViewById(R.id.btn_Gobind_bankbind).performClick();
		Intent bank = shadowOf(hub).getNextStartedActivity();
		assertEquals(BindSettlementActivity.class.getName(), bank.getComponent().getClassName());
		assertEquals("9030370100000000041", ticked(bank).getCardNo());
	}

	/**
	 * Builds the minimal card the settlement screen is given: number, type and a BankInfo that
	 * carries only the bank account.
	 */
	private static CardInfoBean card(String cardNo, String cardType, String bankAccount) {
		CardInfoBean c = new CardInfoBean();
		c.setCardNo(cardNo);
		c.setCardType(cardType);
		BankInfo b = new BankInfo();
		b.setBankAccount(bankAccount);
		c.setBankInfo(b);
		return c;
	}

	@Test
	public void bankBoundThroughTheOlderRequests() throws Exception {
		login("13800138000", "123456");
		// loadBaseData waits until the app holds the base data, so the screen is built after it
		// has arrived.
		loadBaseData();
		BindSettlementActivity s = Robolectric.buildActivity(BindSettlementActivity.class,
				new Intent().putExtra("map", card("9030370100000000017", "1", "6222020200000000001"))).setup().get();
		// Index 2 of the spinner is the choice that leads to the bank name checked on the result
		// page.
		pick((Spinner) s.findViewById(R.id.spCardNo_bindBank), 2);
		type(s, R.id.txtCardNo_bind_BankCard, "6013820000000000777");
		type(s, R.id.txtCardNo_bindName, "张伟");
		type(s, R.id.txtCardNo_bindPhone, "13800138000");
		s.findViewById(R.id.getCode).performClick();
		type(s, R.id.txtCardNo_bindYanzhengma, smsTo("13800138000"));
		((CheckBox) s.findViewById(R.id.check_gobind_confirm)).setChecked(true);
		s.findViewById(R.id.btn_submit_bind).performClick();
		// The screen finishes when it starts the result page, so the started intent is read only
		// after the finish.
		waitFor("result page", () -> s.isFinishing());
		Intent result = shadowOf(s).getNextStartedActivity();
		assertEquals("0", result.getStringExtra("result"));
		assertEquals("中国银行", result.getStringExtra("bankName"));
		// The card record for that phone, read as JSON, must now carry the newly typed account in
		// its BankInfo.
		assertEquals("6013820000000000777", card("13800138000").getJSONObject("BankInfo").getString("BankAccount"));
	}

	@Test
	public void unnamedCardWithABankAccountMayNotChangeIt() {
		// A different account: its card of type "2" already has a bank account, so the screen
		// opens a dialog instead of letting the account be changed.
		login("13700137000", "135790");
		Robolectric.buildActivity(BindSettlementActivity.class,
				new Intent().putExtra("map", card("9030370100000000066", "2", "6013820000000000066"))).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("检测到您已经绑定银行卡\n不记名卡用户不能修改结算账户", ((TextView) d.findViewById(R.id.message)).getText().toString());
	}
}
