/*
 * Checks the Question tab and each web view screen. Every screen loads the address it is given,
 * and a back press finishes it and restores the tab id passed in its intent. The page bridge
 * registered as AppJsObj opens the login screen. The shared PAGE address and the open helper give
 * every screen the same url, title and tabid extras.
 */
package com.obsalia.ylyk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The Question tab and the web screens: each loads the address it is given; a page can ask for login. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppTest {

	private static final String PAGE = "http://www.site.example/portal/news/company.html?v=2015031311";

	/**
	 * Builds the screen from an intent with url, title and tabid extras and returns it after
	 * setup.
	 */
	private Activity open(Class<? extends Activity> screen, String title, int tabId) {
		Intent intent = new Intent(app, screen).putExtra("url", PAGE)
				.putExtra("title", title).putExtra("tabid", tabId);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void questionTabLoadsTheServersFaqPage() {
		// Marks the first run as done before MainActivity starts.
		app.setFirstRun(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The FAQ address comes from the base data reply, so the tab is opened only after it is
		// non-empty.
		waitFor("the page addresses from GetData", () -> !app.getfAQUrl().isEmpty());
		main.findViewById(R.id.imgQuestion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The loaded address must equal the seed's Resources.FAQUrl.
		assertEquals(server.seed.getJSONObject("Resources").getString("FAQUrl"),
				shadowOf((WebView) main.findViewById(R.id.wvQuestion)).getLastLoadedUrl());
	}

	@Test
	public void webScreensLoadTheirAddressAndBackReturnsToTheTabTheyCameFrom() {
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		// The static starter only starts an intent, and the screen is then built from that intent.
		WebViewFullScreenActivity.CallWebViewActivity(launcher, PAGE);
		Intent full = shadowOf(launcher).getNextStartedActivity();
		Activity fullScreen = Robolectric.buildActivity(WebViewFullScreenActivity.class, full).setup().get();
		// Here the WebView is read as the first child of the content view rather than by an id.
		WebView page = (WebView) ((ViewGroup) fullScreen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

		for (Class<? extends Activity> screen : new Class[] {WebViewQuestionActivity.class,
				MoneyChannelWebViewActivity.class, WebViewActivity.class, WebViewZhuanQianActivity.class}) {
			Activity web = open(screen, "常见问题", R.id.imgQuestion);
			assertEquals(screen.getSimpleName(), PAGE, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
			// Resetting the tab id to -1 means the check after the back press proves the screen
			// itself restored R.id.imgQuestion.
			app.setTabId(-1);
			// A back key press must finish each screen.
			web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(web.isFinishing());
			assertEquals(screen.getSimpleName(), R.id.imgQuestion, app.getTabId());
		}
	}

	@Test
	public void pagesRedirectToLoginOpensLogin() throws Exception {
		for (Class<? extends Activity> screen : new Class[] {WebViewActivity.class, WebViewZhuanQianActivity.class,
				MoneyChannelWebViewActivity.class}) {
			Activity web = open(screen, "详情页", R.id.imgHome);
			// Gets the object the screen registered under AppJsObj.
			Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("AppJsObj");
			Method redirect = bridge.getClass().getMethod("RedirectToLogin");
			// a WebView hands a page only the methods marked for it (API 17 on)
			assertTrue(screen.getSimpleName(), redirect.isAnnotationPresent(JavascriptInterface.class));
			// setAccessible lets invoke succeed even when the bridge's class is not public.
			redirect.setAccessible(true);
			redirect.invoke(bridge);
			// Idles so any work the bridge posts to the main thread runs before the started intent
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen.getSimpleName(), NewLoginActivity.class.getName(),
					shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
