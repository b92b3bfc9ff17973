/*
 * Places a refuelling order for 200 on the older screen and checks the code screen built from the
 * intent it starts, including the settlement figures and the QR image.
 */
package com.obsalia.ylyk.getoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The older refuelling order (CreateQROrder) and its code screen ScanToPayCodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class GetOilActivityTest extends AppTest {

	@Test
	public void ordersFuelForTheCardAndShowsItsCodes() {
		login("13800138000", "123456");
		loadBaseData();
		final GetOilActivity a = Robolectric.buildActivity(GetOilActivity.class).setup().get();
		// Idles so the oil spinner is filled and set to its default, 92号汽油, before asserting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("92号汽油", ((Spinner) a.findViewById(R.id.spnOil)).getSelectedItem());
		a.findViewById(R.id.btnSubmit).performClick();
		// Submitting with no amount is refused at once with the enter-amount toast.
		assertEquals("请输入加油金额", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.edtMoney)).setText("200");
		a.findViewById(R.id.btnSubmit).performClick();
		final Intent[] next = new Intent[1];
		waitFor("the code screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The code screen is built from the very intent the order screen started.
		ScanToPayCodeActivity code = Robolectric.buildActivity(ScanToPayCodeActivity.class, next[0]).setup().get();
		assertEquals("张伟", text(code, R.id.txtUserName));
		assertEquals("200.00", text(code, R.id.txtMoney));
		assertEquals("7.35", text(code, R.id.txtSettlePrice));
		// Settled litres are the amount divided by the settle price: 200.00 / 7.35 = 27.2108,
		// shown as 27.21. Nothing remains to pay at the station, so that field shows 0.00.
		assertEquals("27.21", text(code, R.id.txtSettleAmount));
		assertEquals("0.00", text(code, R.id.txtToPayStation));
		// The order number shown equals the orderid extra.
		assertEquals(next[0].getStringExtra("orderid"), text(code, R.id.txtOrder));
		assertNotNull(((ImageView) code.findViewById(R.id.iv_order_qrcode)).getDrawable());
	}
}
