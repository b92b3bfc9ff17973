/*
 * Robolectric test that opens the news screen and checks its title and that its WebView loads the
 * app's notice URL, then opens the make-money screen with a title extra and checks that its back
 * button is shown.
 */
package com.obsalia.ylyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obsalia.ylyk.main.MakeMoneyActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news screen (最新资讯) and the make-money screen open as their code says. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndMakeMoneyTest extends AppTest {

	@Test
	public void noticeScreenShowsTheNewsPageAndMakeMoneyItsLayout() {
		// The notice URL is taken from the stub server's seed data so the test follows the seed
		// rather than a fixed address.
		app.setNoticeUrl(server.seed.getJSONObject("Resources").getString("NoticeUrl"));
		Activity notice = Robolectric.buildActivity(ObsaLiaNoticeActivity.class).setup().get();
		assertEquals("最新资讯", ((TextView) notice.findViewById(R.id.txtTitle)).getText().toString());
		WebView page = (WebView) notice.findViewById(R.id.webview_notice);
		assertTrue(page.isShown());
		// Robolectric's shadow records the last URL loaded into the WebView, which confirms the
		// screen loaded the URL stored on the app.
		assertEquals(app.getNoticeUrl(), shadowOf(page).getLastLoadedUrl());

		Activity money = Robolectric.buildActivity(MakeMoneyActivity.class,
				new Intent().putExtra("title", "赚钱通道")).setup().get();
		assertTrue(money.findViewById(R.id.btnTitleBack).isShown());
	}
}
