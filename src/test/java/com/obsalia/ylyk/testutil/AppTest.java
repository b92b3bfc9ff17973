package com.obsalia.ylyk.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.obsalia.stub.server.State;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.NewLoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the app's Robolectric tests: the server stand-in runs, the prefs are in place as
 * MainActivity leaves them, and the app's asynchronous replies are waited for.
 */
public abstract class AppTest {
	protected AppGlobal app;
	protected State server;

	@Before
	public void startApp() {
		server = StubServer.ensureStarted();
		app = (AppGlobal) RuntimeEnvironment.getApplication();
		app.setSp(app.getSharedPreferences("config", Context.MODE_PRIVATE));
	}

	/** Lets background work and main-thread callbacks run until the condition holds (10 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, 10, condition);
	}

	/** As waitFor, for up to the given seconds (for a result that the app polls its server for). */
	public static void waitFor(String what, int seconds, Callable<Boolean> condition) {
		try {
			for (int i = 0; i < seconds * 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		throw new AssertionError("timed out waiting for: " + what);
	}

	/** Waits until the latest toast shows the text. */
	public static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the view is shown. */
	public static void waitForShown(String what, final View view) {
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return view.isShown();
			}
		});
	}

	/** Clicks the view that shows the text (such as a button without an id, wired by android:onClick). */
	public static void clickText(Activity activity, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown() && text.equals(((android.widget.TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** Fetches the base data (Common/GetData) as the app's start does and waits until the app holds it. */
	protected void loadBaseData() {
		app.setBaseJson(null);
		TPublic.addData(app, 0, 0, 0, 0, app);
		waitFor("the base data", new Callable<Boolean>() {
			public Boolean call() {
				return app.getBaseJson() != null;
			}
		});
	}

	/** Types the text into the screen's field. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text the view of that id under {@code parent} shows. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text the screen's view of that id shows. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits until the screen finishes. */
	public static void waitForFinish(final Activity a) {
		waitFor("screen closes", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Logs in through the app's own login screen, by its auto-login from the stored name and password. */
	protected void login(String account, String password) {
		app.setLoginName(account);
		app.setLoginPassword(password);
		app.setAutoLogin(true);
		final Activity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		waitFor("login of " + account, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue("no token after login", !app.getToken().isEmpty());
	}
}
