/*
 * Robolectric tests of MainActivity, the shell that hosts five tabs in android.R.id.tabcontent.
 * startThroughIntro and bannerShown are public static so other test classes can reach Home the way
 * a first start does. On that path MainActivity starts FirstRunActivity, the intro's last page
 * closes it, and its result is handed back before Home loads a banner from the server. The other
 * tests start with first run off and check tab switching, the start-up version check against
 * State's latest release, the connectivity banner and the pushed-message toast.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.stub.server.State;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.testutil.AppTest;
import com.obsalia.ylyk.utils.CustomDialog;
import com.obsalia.ylyk.utils.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The app's shell: first start through the intro, the five tabs, the version check, network and push notices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@After
	public void noNewerRelease() {
		State.setLatestVersion(null, null, null);
	}

	/**
	 * Launches MainActivity on a first run as Android does, taps the intro's last page and hands its
	 * result back; returns the launcher once Home shows a banner from the server.
	 */
	public static ActivityController<MainActivity> startThroughIntro() {
		// On a first run the main screen starts the intro before anything else, so the first
		// started activity must be FirstRunActivity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstRunActivity.class.getName(), intro.getComponent().getClassName());
		Activity first = Robolectric.buildActivity(FirstRunActivity.class, intro).setup().get();
		ViewPager pages = (ViewPager) first.findViewById(R.id.viewpager);
		// ViewPager keeps only the current page and its neighbours as children, so jumping to the
		// last page makes it a child the loop below can find.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View img = pages.getChildAt(i).findViewById(R.id.imgview);
			if (img.hasOnClickListeners()) { // only the last page ends the intro
				img.performClick();
			}
		}
		assertTrue("the intro did not close", first.isFinishing());
		// Passes the intro's own result code back, as Android would when the intro finishes.
		shadowOf(main).receiveResult(intro, shadowOf(first).getResultCode(), null);
		// The pause and resume lets the main screen act on the intro's result before Home is
		// checked.
		controller.pause().resume();
		// The pixel's ARGB hex, e.g. ff1565c0, must be one of the listed colours; the placeholder
		// matches none, so the wait ends only once a server banner is drawn.
		waitFor("a banner from the server on Home", () -> {
			Bitmap b = bannerShown(main);
			// seed.json "Images": the colours of banners 1 to 3
			return b != null && "ffc62828 ff1565c0 ff2e7d32".contains(Integer.toHexString(b.getPixel(1, 1)));
		});
		return controller;
	}

	/** The picture of the banner page that Home shows now (null while none is loaded). */
	public static Bitmap bannerShown(MainActivity main) {
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
		// Falls back to the first child when no child's left edge matches the scroll position, and
		// gives null when Home has no banner pager.
		View page = banner == null ? null : banner.getChildAt(0);
		for (int i = 0; banner != null && i < banner.getChildCount(); i++) {
			// The page in view is the child whose left edge equals the pager's horizontal scroll
			// offset.
			if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
				page = banner.getChildAt(i);
			}
		}
		Drawable d = page == null ? null : ((ImageView) page.findViewById(R.id.imgview)).getDrawable();
		// Gives null unless the image holds a bitmap, which covers both an unset image and other
		// drawable kinds.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private MainActivity startAgain() {
		app.setFirstRun(false);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Object tabContent(MainActivity main) {
		// Runs pending fragment transactions first, so the lookup sees the tab just tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	@Test
	public void firstRunGoesThroughIntroToHomeWithServerBanner() {
		MainActivity main = startThroughIntro().get();
		assertFalse(app.isFirstRun());
		assertTrue(tabContent(main) instanceof MainDefaultTabFragment);
		assertEquals(480, bannerShown(main).getWidth()); // the server's picture, not the placeholder
		assertEquals("立即购卡", ((Button) main.findViewById(R.id.btnBuyCard)).getText().toString());
	}

	@Test
	public void eachTabOpensItsFragmentAndLoggedOutTabsAskForLogin() {
		MainActivity main = startAgain();
		main.findViewById(R.id.imgQuestion).performClick();
		assertTrue(tabContent(main) instanceof MainQuestionTabFragment);
		main.findViewById(R.id.imgAbout).performClick();
		assertTrue(tabContent(main) instanceof MainAboutTabFragment);
		main.findViewById(R.id.imgAccount).performClick();
		assertTrue(tabContent(main) instanceof AccountFragment);
		assertEquals("登录", ((Button) main.findViewById(R.id.btnLogout)).getText().toString());
		// Drops the intents started so far, so the next check sees only what the Message tab
		// starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.imgMessage).performClick();
		assertTrue(tabContent(main) instanceof MessageFragment);
		assertEquals("请登陆后再查看具体信息", ShadowToast.getTextOfLatestToast());
		assertEquals(NewLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.imgHome).performClick();
		assertTrue(tabContent(main) instanceof MainDefaultTabFragment);
		// The Home tab hides the title bar's back button.
		assertEquals(View.GONE, main.findViewById(R.id.btnTitleBack).getVisibility());
	}

	@Test
	public void aResumeKeepsTheTabTheUserChose() {
		app.setFirstRun(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.imgAbout).performClick();
		// A pause and resume must not reset the chosen tab to Home.
		controller.pause().resume();
		assertTrue(tabContent(controller.get()) instanceof MainAboutTabFragment);
	}

	@Test
	public void versionCheckOffersNewerRelease() {
		// Offering a newer release before the start makes the start-up check show the update
		// dialog.
		State.setLatestVersion("2.0", "0", null);
		startAgain();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("V2.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("1. 修复已知问题\n2. 优化加油记录显示",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// The download URL extra comes from the server's release data.
		assertEquals("http://files.example/update/ylyk.apk", update.getStringExtra("down_url"));
		// Confirming both starts the service and dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void versionCheckStaysQuietWhenUpToDate() {
		startAgain();
		// MainActivity logs "new" when the server offers nothing newer
		waitFor("the version check's answer", () -> !ShadowLog.getLogsForTag("new").isEmpty());
		// Other dialogs may have been shown, but none of them may be the update dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("no update dialog", d instanceof CustomDialog);
		}
	}

	@Test
	public void networkStateBroadcastShowsAndHidesTheBanner() {
		MainActivity main = startAgain();
		TextView banner = (TextView) main.findViewById(R.id.txtSplashInfo);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connected state can be restored after the disconnect.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		assertEquals(View.GONE, banner.getVisibility());

		// Replaces the active network with a disconnected Wi-Fi one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// Changing the shadow notifies nothing by itself; the broadcast makes MainActivity's
		// receiver read the network state again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("网络断开连接");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("网络连接不可用", banner.getText().toString());

		shadowOf(cm).setActiveNetworkInfo(connected);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("网络已经连接");
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void pushedMessageShowsAToast() {
		startAgain();
		app.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(MainActivity.KEY_MESSAGE, "油价下调").putExtra(MainActivity.KEY_EXTRAS, "{\"type\":\"1\"}"));
		// The toast has a "message : " line, plus an "extras : " line only when extras were sent,
		// each ending in a newline.
		waitForToast("message : 油价下调\nextras : {\"type\":\"1\"}\n");
		app.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "欢迎"));
		waitForToast("message : 欢迎\n");
	}
}
