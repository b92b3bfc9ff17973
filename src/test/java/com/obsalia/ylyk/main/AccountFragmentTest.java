/*
 * Drives the Account tab of MainActivity. Logged in, its rows open personal info, balances,
 * addresses and coupons; after logout the rows refuse to open and the button offers login. tap
 * reads what a row click started, so a null result means the row opened nothing.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.account.AccountInfoActivity;
import com.obsalia.ylyk.account.PersonalInfoActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The Account tab: personal info, balances, the address and coupon links, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends AppTest {

	/**
	 * The tab's fragment is ready once btnLogout can be found, so callers wait on that.
	 */
	private MainActivity accountTab() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imgAccount).performClick();
		waitFor("account tab", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.btnLogout) != null;
			}
		});
		return main;
	}

	/** Taps the row and returns the screen that it starts, as Android would create it. */
	private static Intent tap(MainActivity main, int row) {
		// getNextStartedActivity returns null when the click started nothing.
		main.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void accountTabShowsPersonalInfoBalancesAndLinks() {
		login("13800138000", "123456");
		MainActivity main = accountTab();

		final PersonalInfoActivity info = Robolectric
				.buildActivity(PersonalInfoActivity.class, tap(main, R.id.layPersionalInfo)).setup().get();
		// Personal info loads after the screen starts, and a non-empty name marks the load.
		waitFor("personal info", new Callable<Boolean>() {
			public Boolean call() {
				return !text(info, R.id.txtUserName).isEmpty();
			}
		});
		assertEquals("张伟", text(info, R.id.txtUserName));
		assertEquals("zhangwei@mail.example", text(info, R.id.txtEmail));

		AccountInfoActivity balances = Robolectric
				.buildActivity(AccountInfoActivity.class, tap(main, R.id.layAccountInfo)).setup().get();
		final ListView list = (ListView) balances.findViewById(R.id.lstCards);
		// Waits for at least two balance rows, then checks the first: 92号汽油 with 2205.00L.
		waitFor("balances", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("92号汽油", ((TextView) row.findViewById(R.id.txtOilName)).getText().toString());
		assertEquals("2205.00L", ((TextView) row.findViewById(R.id.Amount)).getText().toString());

		// The address and coupon rows are checked only by the screen their intents name.
		assertEquals(GoodsAddressActivity.class.getName(), tap(main, R.id.layAddressInfo).getComponent().getClassName());
		assertEquals(CouponActivity.class.getName(), tap(main, R.id.layMyCouponsInfo).getComponent().getClassName());
	}

	@Test
	public void logoutClosesTheRowsAndOffersLogin() {
		login("13800138000", "123456");
		MainActivity main = accountTab();
		Button logout = (Button) main.findViewById(R.id.btnLogout);
		assertEquals("退出登录", logout.getText().toString());
		// Logout clears the token to an empty string, turns off auto login and changes the
		// button's text to 登录.
		logout.performClick();
		assertEquals("", app.getToken());
		assertFalse(app.isAutoLogin());
		assertEquals("登录", logout.getText().toString());

		// Once logged out, the personal info row starts nothing and shows the log-in-first toast.
		assertNull(tap(main, R.id.layPersionalInfo));
		waitForToast("请登录后再查看个人基本信息");
		// The same button now opens NewLoginActivity for a result.
		logout.performClick();
		assertEquals(NewLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
