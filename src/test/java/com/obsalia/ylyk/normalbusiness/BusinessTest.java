package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Base of the card-business tests: each starts from the stand-in's seed as it is on disk (other
 * tests may have changed the accounts) and leaves it so.
 */
public abstract class BusinessTest extends AppTest {

	@Before
	@After
	public void resetSeed() throws Exception {
		File seed = new File(System.getProperty("stub.server.seed", "stubs/server-data/seed.json"));
		JSONObject fresh = read(seed);
		for (File area : seed.getParentFile().listFiles((d, n) -> n.startsWith("seed-") && n.endsWith(".json"))) {
			fresh.putAll(read(area));
		}
		synchronized (server) {
			server.seed.clear();
			server.seed.putAll(fresh);
		}
	}

	private static JSONObject read(File f) throws Exception {
		return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen that {@code from} started last, which must be {@code screen}, started with its intent. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Picks a spinner entry once the replies under way have filled it and a frame has laid out its
	 * latest data (a layout after new data would select the earlier entry again), and lets the next
	 * frame tell the spinner's listener.
	 */
	static void pick(Spinner spinner, int position) throws InterruptedException {
		frames(5);
		spinner.setSelection(position);
		frames(2);
	}

	private static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The first card of the account in the stand-in's state. */
	JSONObject card(String account) {
		synchronized (server) {
			return server.account(account).getJSONArray("Cards").getJSONObject(0);
		}
	}

	/**
	 * The code that the stand-in "sent" to the phone (the user reads it there), once the screen has
	 * had the reply (its toast would otherwise replace the next one).
	 */
	String smsTo(String phone) {
		waitFor("SMS to " + phone, () -> server.smsCode(phone) != null);
		waitForToast("验证码已发送，请注意查收短信");
		return server.smsCode(phone);
	}
}
