/*
 * Runs without AppTest's helpers and starts the stub server itself. It checks that the
 * application's base data request is answered and cached as one JSON string carrying both layouts
 * the screens read.
 */
package com.obsalia.ylyk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsalia.ylyk.testutil.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start fetches the base data (GetData) over HTTPS and keeps it for its screens. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

	@Before
	public void startServer() {
		// The stub server must be running before the application's request goes out.
		StubServer.ensureStarted();
	}

	@Test
	public void baseDataServesBothReaderShapes() throws Exception {
		AppGlobal app = (AppGlobal) RuntimeEnvironment.getApplication();
		TPublic.addData(app, 0, 0, 0, 0, app);
		// Waits up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round so
		// the reply's main-thread callback can store the data.
		for (int i = 0; i < 200 && app.getBaseJson() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no reply to GetData", app.getBaseJson());
		// The cache holds a string, parsed here with org.json to read both layouts.
		JSONObject base = new JSONObject(app.getBaseJson());
		// older screens: root Oils.List / Provinces.List; newer ones: Data.Oils / Data.Resources
		assertEquals("92号汽油", base.getJSONObject("Oils").getJSONArray("List").getJSONObject(0).getString("Name"));
		assertEquals("济南市", base.getJSONObject("Provinces").getJSONArray("List").getJSONObject(1)
				.getJSONArray("Cities").getJSONObject(0).getString("Name"));
		// The newer layout's Data.Oils holds three oils.
		assertEquals(3, base.getJSONObject("Data").getJSONArray("Oils").length());
		assertEquals("https://wx.fuelcard.example/",
				base.getJSONObject("Data").getJSONObject("Resources").getString("WxHost"));
	}
}
