package com.talrirel.mobilepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.testutil.AppTest;
import com.talrirel.mobilepay.auth.ApplyAuth;
import com.talrirel.mobilepay.ui.LayoutKeyboard;
import com.talrirel.mobilepay.util.MD5Encrypt;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Base of the payment module's tests: the caller's order (as the README's example hands it to
 * ApplyAuth), following the screens each one starts, and typing on the module's shuffled keypad.
 */
public abstract class PayTest extends AppTest {

	/** The merchant's screen that every result returns to (notify_classname). */
	protected static final String MERCHANT = MainActivity.class.getName();

	/**
	 * ApplyAuth's payment screens set a process-wide StrictMode policy that kills on leaks; undone
	 * here, as is a gateway log capture that a failed test left open.
	 */
	@After
	public void laxStrictMode() {
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		if (out != null) {
			System.setOut(out);
			out = null;
		}
	}

	private static PrintStream out;

	/** Captures what the gateway stand-in logs from now on (a line for each request it answers). */
	protected static ByteArrayOutputStream gatewayLog() {
		out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		return log;
	}

	/** Ends the capture and counts the requests of the service in it. */
	protected static int requests(ByteArrayOutputStream log, String service) {
		System.setOut(out);
		out = null;
		return log.toString().split("pay " + service + " ", -1).length - 1;
	}

	/** The seeded merchant's order of 500 yuan, bank_code "" to let the user choose the bank. */
	protected static HashMap<String, String> order(String merOrderId, String bankCode) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("version", "1.1");
		m.put("mer_id", "M100001");
		m.put("bank_code", bankCode);
		m.put("receiver_account", "0031000001234567");
		m.put("notify_url", "https://shop.example/pay/notify");
		m.put("goods_name", "加油卡充值");
		m.put("goods_info", "加油卡充值500元");
		m.put("mer_order_id", merOrderId);
		m.put("mer_datetime", "20260315093000");
		m.put("currency_type", "156");
		m.put("amount", "500.00");
		m.put("fee_amt", "0.00");
		m.put("notify_classname", MERCHANT);
		// the merchant's backend signs with its key (the gateway stand-in's rule)
		m.put("sign_value", MD5Encrypt.getMD5("M100001&" + merOrderId + "&20260315093000&500.00&stand-in-merchant-key"));
		return m;
	}

	/** Starts the module as a caller does and returns the screen it leads to. */
	protected static Activity apply(HashMap<String, String> order) {
		return next(Robolectric.buildActivity(ApplyAuth.class, authInfo(order)).setup().get());
	}

	/** The intent that starts the module with the order. */
	protected static Intent authInfo(HashMap<String, String> order) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyAuth.class);
		i.putExtra("AuthInfo", order);
		return i;
	}

	/** Waits for the screen that the activity starts and builds it as Android would. */
	protected static Activity next(Activity from) {
		Intent started = started(from);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
			return Robolectric.buildActivity(c, started).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the intent of the next screen that the activity starts (up to 25 s: the order-state poll). */
	protected static Intent started(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("a screen started by " + from.getClass().getSimpleName(), 25, new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** The device loses its network, as ConnectivityManager tells the screens. */
	protected static void networkLost() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Lets the screens' work run for the seconds given and checks that no further screen is started. */
	protected static void nothingStarted(Activity from, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent more = shadowOf(from).getNextStartedActivity();
			assertNull("started " + more, more);
			Thread.sleep(50);
		}
	}

	/** Taps the result screen's only button and checks that it returns to the merchant's screen. */
	protected static void returnsToMerchant(Activity result, Button back) {
		back.performClick();
		assertEquals(MERCHANT, started(result).getComponent().getClassName());
	}

	/** Taps the screen's SMS button and returns the code that the gateway sends to the phone. */
	protected String sendSmsCode(Button send, final String phone) {
		final String earlier = server.smsCode(phone);
		send.performClick();
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(phone) != null && !server.smsCode(phone).equals(earlier);
			}
		});
		return server.smsCode(phone);
	}

	/** The view that the screen builds in code (its content view). */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T layout(Activity a) {
		return (T) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The view that the dialog builds in code. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T layout(Dialog d) {
		return (T) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Touches the field, which opens the module's keypad, types the digits on its shuffled keys and closes it. */
	protected static void typeOnKeypad(Activity a, EditText field, String digits) {
		touch(field);
		LayoutKeyboard k = (LayoutKeyboard) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		Button[] keys = { k.getBtn0(), k.getBtn1(), k.getBtn2(), k.getBtn3(), k.getBtn4(), k.getBtn5(),
				k.getBtn6(), k.getBtn7(), k.getBtn8(), k.getBtn9() };
		for (char d : digits.toCharArray()) {
			for (Button key : keys) {
				if (key.getText().toString().equals(String.valueOf(d))) {
					key.performClick();
				}
			}
		}
		k.getBtnconf().performClick();
	}

	protected static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The shown view (in the view or below it) whose text is exactly this. */
	protected static TextView withText(View root, String text) {
		TextView found = find(root, text);
		assertNotNull("no view shows " + text, found);
		return found;
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
