/*
 * Robolectric tests of the About tab inside MainActivity. openAboutTab starts the main screen past
 * the intro, waits for the start-up requests and selects About. open taps a button and builds the
 * activity its intent names. backToAbout presses Back, then pauses and resumes the main screen to
 * check that About is still shown. The update tests set the server's latest release through State,
 * follow the check through the dialog, the UpdateService start and its notification, and rely on
 * the @After method to reset the release.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalia.stub.server.State;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.about.ObsaLiaActivity;
import com.obsalia.ylyk.about.VerActivity;
import com.obsalia.ylyk.global.WebViewActivity;
import com.obsalia.ylyk.global.WebViewZhuanQianActivity;
import com.obsalia.ylyk.testutil.AppTest;
import com.obsalia.ylyk.utils.CustomDialog;
import com.obsalia.ylyk.utils.FileUtil;
import com.obsalia.ylyk.utils.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

/** The About tab: its pages, the version text, the money channel and "check update" with the download. */
@RunWith(RobolectricTestRunner.class)
public class MainAboutTabTest extends AppTest {

	/**
	 * Kept between helpers so backToAbout can pause and resume the same MainActivity that
	 * openAboutTab built.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@After
	public void noNewerRelease() {
		// Clears any release a test set, so the next test's start-up version check finds nothing
		// newer.
		State.setLatestVersion(null, null, null);
	}

	private void openAboutTab() {
		// Not a first run, so MainActivity goes straight to its tabs instead of starting the
		// intro.
		app.setFirstRun(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// GetData gave the pages; logged out, the start's own version check found nothing newer ("new" logged)
		waitFor("the start's requests", () -> !app.getContactUrl().isEmpty()
				&& (!app.getToken().isEmpty() || !ShadowLog.getLogsForTag("new").isEmpty()));
		main.findViewById(R.id.imgAbout).performClick();
		// Runs the queued main-thread work so the About fragment is attached before its buttons
		// are looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button and opens the screen it starts, as Android would. */
	private Activity open(int button, Class<? extends Activity> screen) {
		main.findViewById(button).performClick();
		// Asserting the target class first makes a wrong button fail here rather than in a
		// confusing view lookup later.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Back from the screen lands on the About tab again. */
	private void backToAbout(Activity screen) {
		app.setTabId(-1);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		// Pausing and resuming the main screen mimics returning to it after the other screen
		// finished; the fragment check then requires the About tab to survive that resume.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)
				instanceof MainAboutTabFragment);
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString();
	}

	private static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void aboutButtonsOpenTheirPagesAndBackReturnsToAbout() {
		login("13800138000", "123456");
		openAboutTab();
		// The server's seed Resources hold the page URLs that the screens are expected to load.
		JSONObject urls = server.seed.getJSONObject("Resources");
		assertEquals("关于油联", title(open(R.id.btnObsalia, ObsaLiaActivity.class)));

		// Each row holds the button, the title the web screen must show, and the Resources key of
		// the URL it must load.
		Object[][] pages = {{R.id.btnRegulations, "服务章程", "RulesUrl"}, {R.id.btnUserManual, "用户手册", "ManualUrl"},
				{R.id.btnCooperation, "合作油联", "AboutUrl"}, {R.id.btnLaw, "法律声明", "RegulationUrl"},
				{R.id.btnContact, "联系我们", "ContactUrl"}};
		for (Object[] page : pages) {
			Activity web = open((Integer) page[0], WebViewActivity.class);
			assertEquals(page[1], title(web));
			assertEquals(urls.getString((String) page[2]), loaded(web));
			backToAbout(web);
		}

		Activity ver = open(R.id.btnVer, VerActivity.class);
		assertEquals("v1.0全新上线", ((TextView) ver.findViewById(R.id.txtVer)).getText().toString());
		backToAbout(ver);

		Activity money = open(R.id.btnMakeMoneyChannel, WebViewZhuanQianActivity.class);
		assertEquals("赚钱通道", title(money));
		// The money-channel URL is WxHost plus the PurseForApp/Index path and a key parameter.
		String prefix = urls.getString("WxHost") + "PurseForApp/Index?key=";
		assertTrue(loaded(money).startsWith(prefix));
		// The key is Base64 (default flags) of a JSON object; decoding it must give the logged-in
		// account and the current token.
		JSONObject key = JSON.parseObject(new String(Base64.decode(loaded(money).substring(prefix.length()), 0)));
		assertEquals(app.getAccountId(), key.getString("AccountName"));
		assertEquals(app.getToken(), key.getString("AppToken"));
		money.findViewById(R.id.shareId).performClick();
		// Sharing starts a chooser, and the real send intent is wrapped in EXTRA_INTENT; its text
		// must end with the introduction link carrying the app's sign.
		String shared = shadowOf(money).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.endsWith("PurseForApp/Introduction?encryId=" + app.getSign()));
		backToAbout(money);
	}

	@Test
	public void checkUpdateDownloadsTheNewPackageFromTheServer() throws Exception {
		openAboutTab();
		// Set after the tab opens, so only the button's check sees version 2.1; the start-up check
		// already answered before this.
		State.setLatestVersion("2.1", "0", "新版本说明");
		main.findViewById(R.id.btnCheckUpdate).performClick();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title here is the bare version, unlike the start-up dialog in MainActivityTest,
		// which shows it with a leading V.
		assertEquals("2.1", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run started services, so the service is built from the captured
		// intent and given one start command.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is polled until its text reports a finished download.
		waitFor("the download's notification", () -> shadowOf(nm).getNotification(0) != null
				&& "下载成功，点击安装".equals(String.valueOf(
						shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
		assertEquals("V2.1油联易卡.apk", FileUtil.updateFile.getName());
		// The downloaded file must be a zip whose first entry, version.txt, starts with the
		// offered version, which shows the bytes came from the server's package.
		try (ZipInputStream apk = new ZipInputStream(new FileInputStream(FileUtil.updateFile))) {
			assertEquals("version.txt", apk.getNextEntry().getName());
			assertEquals("2.1", new Scanner(apk, "UTF-8").next());
		}
	}

	@Test
	public void checkUpdateSaysUpToDateWhenTheServerHasNothingNewer() {
		openAboutTab();
		main.findViewById(R.id.btnCheckUpdate).performClick();
		waitForToast("已经是最新版本");
		// When nothing newer is offered, no dialog is shown at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void checkUpdateWhileTheDownloadRunsSaysSo() {
		openAboutTab();
		State.setLatestVersion("2.1", "0", null);
		// Makes the activity manager report UpdateService as running, so the check reports the
		// update in progress instead of offering 2.1 again.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, UpdateService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		main.findViewById(R.id.btnCheckUpdate).performClick();
		waitForToast("正在更新...");
		assertNull(ShadowDialog.getLatestDialog());
	}
}
