/*
 * Checks the hub screen that lists the cards from the login and routes each change entry, with
 * rules that depend on whether the card is named. For a named card, the settlement, mode and loss
 * entries start their screens, while the conversion entry only toasts. For an unnamed card, the
 * settlement and loss entries are refused by toast and only the conversion opens. Every
 * `getNextStartedActivity` call consumes one queued start, so each assertion sees the start caused
 * by the click just before it.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.ylyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card changes hub: its card list from the login, and its rules per card type. */
@RunWith(RobolectricTestRunner.class)
public class NewBindBankCardBusinessTest extends BusinessTest {

	@Test
	public void namedCardListedAndEachChangeOpens() {
		login("13800138000", "123456");
		NewBindBankCardBusinessActivity hub = open(NewBindBankCardBusinessActivity.class);
		ListView cards = (ListView) hub.findViewById(R.id.listCards);
		// The list is read straight after setup with no wait, so its content comes from the stored
		// login data.
		assertEquals(1, cards.getAdapter().getCount());
		assertEquals("9030370100000000017",
				((TextView) cards.getChildAt(0).findViewById(R.id.txtCardNo_bind)).getText().toString());

		hub.findViewById(R.id.layGobind_bankbind).performClick();
		assertEquals(ChangeBindSettlementActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.layChangeType).performClick();
		assertEquals(ChangeModeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.layGobind_Lost).performClick();
		assertEquals(ReportLossActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.layChangeSignCard).performClick();
		waitForToast("您已经是记名卡！");
		// The conversion entry for an already named card starts nothing.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void unnamedCardMayOnlyBeConverted() {
		login("13700137000", "135790");
		NewBindBankCardBusinessActivity hub = open(NewBindBankCardBusinessActivity.class);
		hub.findViewById(R.id.layGobind_bankbind).performClick();
		waitForToast("您是非记名卡用户不能修改绑定结算用户");
		hub.findViewById(R.id.layGobind_Lost).performClick();
		waitForToast("您是非记名卡用户 无法挂失");
		// Neither refused entry started a screen.
		assertNull(shadowOf(hub).getNextStartedActivity());
		hub.findViewById(R.id.layChangeSignCard).performClick();
		assertEquals(ChangeSignCardActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}
}
