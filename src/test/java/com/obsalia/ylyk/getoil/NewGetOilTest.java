/*
 * Checks that the code screen gets a refuelling code for the logged-in user's active card and
 * renders it as text, barcode and QR image. A user without an activated card gets a toast instead.
 */
package com.obsalia.ylyk.getoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Refuelling by code: QRCode/CreateCode shown as text, barcode and QR code. */
@RunWith(RobolectricTestRunner.class)
public class NewGetOilTest extends AppTest {

	@Test
	public void showsTheCodeOfTheActiveCardAsBarcodeAndQrCode() {
		login("13800138000", "123456");
		final NewGetOilActivity a = Robolectric.buildActivity(NewGetOilActivity.class).setup().get();
		final TextView code = (TextView) a.findViewById(R.id.Qrcode);
		// The code arrives asynchronously, and a non-empty text view marks its arrival.
		waitFor("the code", new Callable<Boolean>() {
			public Boolean call() {
				return code.length() > 0;
			}
		});
		assertTrue(code.getText().toString().matches("\\d{18}"));
		// The shown code is 18 digits and equals the first code stored on the server.
		assertEquals(code.getText().toString(), server.list("RefuelCodes").getJSONObject(0).getString("Code"));
		assertEquals("有效期为5分钟", ((TextView) a.findViewById(R.id.validity)).getText().toString());
		assertNotNull(((ImageView) a.findViewById(R.id.iv_order_barcode)).getDrawable());
		assertNotNull(((ImageView) a.findViewById(R.id.iv_order_qrcode)).getDrawable());
	}

	@Test
	public void aCardNotActivatedGetsNoCode() {
		// This second account has no activated card, so the screen only shows the no-active-card
		// toast.
		login("13900139000", "654321");
		Robolectric.buildActivity(NewGetOilActivity.class).setup();
		waitForToast("您还没有已激活的油卡");
	}
}
