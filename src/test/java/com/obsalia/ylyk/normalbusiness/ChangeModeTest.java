/*
 * Exercises applying to switch a card from monthly to daily settlement on `ChangeModeActivity`.
 * `applyForDaily` needs a logged-in account in monthly mode. It checks the confirm-first refusal,
 * then submits with the box ticked, waits for the screen to finish and expects `IsApplied` "01" on
 * the card. Tests log in again before reopening the screen, so the app's card list carries the new
 * state. `BusinessActions.review` approves a pending application directly in the server state.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.obsalia.stub.server.BusinessActions;
import com.obsalia.ylyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing the settlement mode: apply, cancel, apply again, the states in review and approved. */
@RunWith(RobolectricTestRunner.class)
public class ChangeModeTest extends BusinessTest {

	private void applyForDaily() {
		ChangeModeActivity mode = open(ChangeModeActivity.class);
		assertEquals("月结算", text(mode, R.id.txt_current_mode));
		// Clicking with the box unticked only yields the confirm-first toast.
		mode.findViewById(R.id.btn_change_mode).performClick();
		waitForToast("请先确认修改");
		((CheckBox) mode.findViewById(R.id.check_confirm_ChangeMode)).setChecked(true);
		mode.findViewById(R.id.btn_change_mode).performClick();
		waitForToast("您的申请已提交，请耐心等待");
		waitForFinish(mode);
		assertEquals("01", card("13800138000").getString("IsApplied"));
	}

	@Test
	public void applyCancelWhileInReviewAndApplyAgain() {
		login("13800138000", "123456");
		applyForDaily();

		// Logging in again refreshes the card list, so the reopened screen shows the pending
		// application and its button becomes a cancel button.
		login("13800138000", "123456");
		ChangeModeActivity mode = open(ChangeModeActivity.class);
		assertTrue(text(mode, R.id.textMode).contains("您申请改为日结算"));
		assertEquals("取消申请", text(mode, R.id.btn_change_mode));
		mode.findViewById(R.id.btn_change_mode).performClick();
		waitForToast("您已取消申请");
		assertEquals("00", card("13800138000").getString("IsApplied"));
		// it logs in again and opens itself anew on the refreshed card list
		waitFor("the screen anew", () -> shadowOf(mode).peekNextStartedActivity() != null);
		Intent again = shadowOf(mode).getNextStartedActivity();
		assertEquals(ChangeModeActivity.class.getName(), again.getComponent().getClassName());
		// The re-login before the restart has already reloaded the single card, now with
		// `IsApplied` "00".
		assertEquals(1, app.getCardListBean().getCardInfo().size());
		assertEquals("00", app.getCardListBean().getCardInfo().get(0).getIsApplied());
		// that login keeps the app's token, which still opens the next application
		applyForDaily();
	}

	@Test
	public void approvedApplicationMakesTheCardDaily() {
		login("13800138000", "123456");
		applyForDaily();
		// Approves the pending application in the server state.
		BusinessActions.review(server, "13800138000", true);

		login("13800138000", "123456");
		ChangeModeActivity mode = open(ChangeModeActivity.class);
		assertEquals("您的审核已经通过，当前是日结算用户！", text(mode, R.id.textMode));
		// the hub offers no way back from daily to monthly
		NewBindBankCardBusinessActivity hub = open(NewBindBankCardBusinessActivity.class);
		hub.findViewById(R.id.layChangeType).performClick();
		// For a daily card, the mode entry on the hub starts no screen.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void noCardShowsItsMessage() {
		login("13600136000", "112233");
		ChangeModeActivity mode = open(ChangeModeActivity.class);
		// An account without a card gets the bind-first toast, and the screen finishes itself.
		waitForToast("您还没有绑定示例会员卡，请先去绑定");
		assertTrue(mode.isFinishing());
	}
}
