package com.obsalia.ylyk.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.normalbusiness.NewReceiptListActivity;
import com.obsalia.ylyk.testutil.AppTest;

import info.solravo.uploadfiledemo.http.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Receipt upload: oil type, amount, a photo from the camera or the gallery, the multipart upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadReceiptTest extends AppTest {

	/**
	 * Login, base data and the mounted state are all in place before any screen is built.
	 */
	@Before
	public void loggedInWithBaseData() {
		login("13800138000", "123456");
		loadBaseData();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A picture as the camera app or the gallery hands it over. */
	static ByteArrayInputStream photo() {
		// A 1600x1200 frame filled with one colour and compressed as JPEG at quality 90. Each call
		// returns a new stream, so each registered URI reads its own copy.
		Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(230, 230, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** Taps the photo button and one of its popup's buttons; returns the system intent it sends. */
	static Intent pick(Activity screen, int button) {
		screen.findViewById(R.id.button1).performClick();
		// The popup is taken from the application's shadow as the latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		// Both popup buttons start a system screen for a result; reading it here consumes that
		// start, so a second call sees the next one.
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The camera app writes its picture to the place the screen named and answers OK. */
	static void takePhoto(Activity screen) {
		Intent camera = pick(screen, R.id.capture);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names the output URI in EXTRA_OUTPUT. The photo is registered at that URI and
		// the result carries no data intent, as for a camera that writes to EXTRA_OUTPUT.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(screen.getContentResolver()).registerInputStream(out, photo());
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Taps Home's upload button; returns what it starts. */
	private Intent fromHome() {
		// Not first run, so MainActivity opens as usual. Starts made during its setup are cleared,
		// so the next started intent is the upload button's.
		app.setFirstRun(false);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.btnUploadReceipt).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private List<JSONObject> receipts() {
		synchronized (server) {
			// Invoices records of this account, read under the server lock; the tests use both the
			// size and the order of this list.
			return server.mine("Invoices", server.account("13800138000"));
		}
	}

	@Test
	public void uploadsAPhotoFromTheCamera() {
		int before = receipts().size();
		Intent open = fromHome();
		// With an active card, Home starts the newer screen; the intent Home built is reused to
		// build that screen.
		assertEquals(NewUploadReceiptActivity.class.getName(), open.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(NewUploadReceiptActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.MoenyOfPackage)).setText("300.50");
		takePhoto(screen);
		screen.findViewById(R.id.btnSubmit).performClick();
		waitForToast("上传成功！我们将尽快为您审核！");
		assertEquals(before + 1, receipts().size());
		// the submit's worker thread ends with the reply
		waitFor("the submit worker ends", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> java.util.Arrays.toString(stack).contains("NewUploadReceiptActivity$")));
		// this month's receipt list shows it, in review
		NewReceiptListActivity list = Robolectric.buildActivity(NewReceiptListActivity.class).setup().get();
		// The list is queried for the current month, in which the new receipt is expected.
		type(list, R.id.edtMonth, new SimpleDateFormat("yyyyMM").format(new Date()));
		list.findViewById(R.id.btnQuery).performClick();
		ListView rows = (ListView) list.findViewById(R.id.lstsettlement);
		waitFor("this month's receipts", () -> rows.getAdapter().getCount() > 0);
		// The last row of the month is taken as the receipt just uploaded.
		View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals("92号汽油", text(row, R.id.txt_settlement_oilType));
		assertEquals("300.50", text(row, R.id.txt_settlement_oilTotalMoeny));
		assertEquals("已上传", text(row, R.id.txt_order_settlementState));
		assertEquals("审核中", text(row, R.id.txt_order_settlementState2));
	}

	@Test
	public void homeRefusesAnInactiveCard() {
		login("13900139000", "654321");
		// This account's card is not active, so Home starts nothing and shows the activation toast
		// instead.
		assertEquals(null, fromHome());
		waitForToast("您的卡未激活，请先激活！");
	}

	@Test
	public void aReceiptTheServerRefusesIsReportedFailed() {
		int before = receipts().size();
		Activity screen = Robolectric.buildActivity(NewUploadReceiptActivity.class, new Intent()).setup().get();
		((EditText) screen.findViewById(R.id.MoenyOfPackage)).setText("0");
		Intent gallery = pick(screen, R.id.picture);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery answers with a content URI in the result's data; the photo is registered
		// under that URI before the result is fed back.
		Uri chosen = Uri.parse("content://media/external/images/media/77");
		shadowOf(screen.getContentResolver()).registerInputStream(chosen, photo());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		screen.findViewById(R.id.btnSubmit).performClick();
		waitForToast("上传失败!请重新上传。");
		assertEquals(before, receipts().size());
	}

	@Test
	public void aPhotoAndAnAmountAreNeeded() {
		Activity screen = Robolectric.buildActivity(NewUploadReceiptActivity.class, new Intent()).setup().get();
		// With no photo, the photo check fires first; once a photo is taken, the empty amount is
		// refused.
		screen.findViewById(R.id.btnSubmit).performClick();
		waitForToast("照片选取失败，请重新选取发票照片");
		takePhoto(screen);
		screen.findViewById(R.id.btnSubmit).performClick();
		waitForToast("金额不能为空");
	}

	@Test
	public void olderScreenUploadsThePhotoFirstThenTheReceipt() {
		int before = receipts().size();
		final Activity screen = Robolectric.buildActivity(UploadReceiptActivity.class, new Intent()).setup().get();
		takePhoto(screen);
		// Taking the photo starts its upload at once, so the latest popup is now the progress
		// ring, not the photo menu.
		final PopupWindow ring = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ring.getContentView().findViewById(R.id.roundProgressBar) instanceof RoundProgressBar);
		waitForToast("图片上传成功");
		// The ring is closed by the time the upload's success toast shows.
		assertTrue(!ring.isShowing());
		((EditText) screen.findViewById(R.id.MoenyOfPackage)).setText("88");
		screen.findViewById(R.id.btnSubmit).performClick();
		waitFor("the screen to close", () -> screen.isFinishing());
		// The record at index before is the new one; its Amount holds the typed text "88".
		assertEquals("88", receipts().get(before).getString("Amount"));
	}

	@Test
	public void olderScreenShowsTheServersRefusal() {
		final Activity screen = Robolectric.buildActivity(UploadReceiptActivity.class, new Intent()).setup().get();
		takePhoto(screen);
		waitForToast("图片上传成功");
		((EditText) screen.findViewById(R.id.MoenyOfPackage)).setText("0");
		screen.findViewById(R.id.btnSubmit).performClick();
		// The server's refusal leaves the screen open, whereas a successful submit finishes it.
		waitForToast("发票金额不正确");
		assertTrue(!screen.isFinishing());
	}
}
