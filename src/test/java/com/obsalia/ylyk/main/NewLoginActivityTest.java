/*
 * Robolectric tests of NewLoginActivity. One test follows the whole round trip: a tab's user
 * button starts login for a result, and typing and tapping login stores the account, customer,
 * sign, card list and password in the app. Handing RESULT_OK back then sends the main screen to
 * Home. The others cover login by card number, the server's wrong-password message, and the
 * screen's own checks of empty or malformed fields, where the screen stays open and no token is
 * stored.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.Callable;

/** The login screen: typed and automatic logins, its checks. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest extends AppTest {

	private NewLoginActivity openLogin() {
		return Robolectric.buildActivity(NewLoginActivity.class).setup().get();
	}

	@Test
	public void loginFromTitleBarLeavesAccountDataAndGoesHome() throws Exception {
		app.setFirstRun(false);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imgQuestion).performClick();
		main.findViewById(R.id.btn_User).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// The request code must be MainActivity's login code.
		assertEquals(MainActivity.CALL_LOGIN_ACTIVITY, started.requestCode);

		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, started.intent).setup().get();
		type(login, R.id.edtUserName, "13800138000");
		type(login, R.id.edtPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Waits because the login request completes asynchronously; the stored values are checked
		// only after the screen finishes.
		waitForFinish(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800138000", app.getAccountId());
		assertEquals("10001", app.getCustomerId());
		assertEquals("13800138000", app.getPhone());
		assertFalse(app.getSign().isEmpty());
		// The first card of the stored list carries card number, activation flag, type and bank
		// branch.
		CardInfoBean card = app.getCardListBean().getCardInfo().get(0);
		assertEquals("9030370100000000017", card.getCardNo());
		assertEquals("1", card.getIsActived());
		assertEquals("01", card.getCardType());
		assertEquals("济南历下支行", card.getBankInfo().getBranch());
		// TPublic.getCardList reads the same stored card list back.
		assertEquals("9030370100000000017", TPublic.getCardList(app, app).getCardNo());
		// the next start logs in by itself with what this login stored
		assertEquals("123456", app.getLoginPasswrod());

		// Returning RESULT_OK for the login request switches the main screen to Home.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor("home tab", new Callable<Boolean>() {
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)
						instanceof MainDefaultTabFragment;
			}
		});
	}

	@Test
	public void autoLoginAcceptsACardNumber() {
		// The user name may be a card number instead of a phone number; the same customer comes
		// back either way.
		login("9030370100000000017", "123456");
		assertEquals("9030370100000000017", app.getAccountId());
		assertEquals("10001", app.getCustomerId());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		NewLoginActivity login = openLogin();
		type(login, R.id.edtUserName, "13800138000");
		type(login, R.id.edtPassword, "000000");
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		// A refused login leaves the token empty.
		assertEquals("", app.getToken());
	}

	@Test
	public void emptyOrMalformedFieldsShowTheScreensMessages() {
		// The checks run in order: missing name, then a name of the wrong form, then missing
		// password; each click shows only the first check that fails.
		NewLoginActivity login = openLogin();
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("请输入用户名");
		// A 12-digit number gets the message about the card-number length.
		type(login, R.id.edtUserName, "903037010000");
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("19或20位的油联易卡号");
		type(login, R.id.edtUserName, "13800138000");
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("请输入密码");
		assertFalse(login.isFinishing());
	}
}
