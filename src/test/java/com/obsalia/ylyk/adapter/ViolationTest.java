/*
 * Robolectric tests of the violation query against the stub violation API. open waits for the city
 * list, and query fills in a plate and engine number, taps query and returns the intent of the
 * records screen. The tests cover records in a chosen city, an empty result, the API's reason for
 * a wrong engine number, checks on the inputs, and the errors shown when the stub server is
 * stopped.
 */
package com.obsalia.ylyk.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.testutil.AppTest;
import com.obsalia.ylyk.testutil.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The violation query against the violation API's stand-in: cities, query, records. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest extends AppTest {

	/**
	 * Cities load asynchronously after the province list arrives, so the screen is not usable
	 * until the city spinner has items.
	 */
	private ViolationActivity open() {
		final ViolationActivity screen = Robolectric.buildActivity(ViolationActivity.class, new Intent()).setup().get();
		waitFor("the cities", () -> ((Spinner) screen.findViewById(R.id.spnCity)).getCount() > 0);
		return screen;
	}

	/**
	 * Waits until the screen starts the records activity and returns that intent without building
	 * the activity.
	 */
	private Intent query(ViolationActivity screen, String plate, String engine) {
		((EditText) screen.findViewById(R.id.edtCarNumber)).setText(plate);
		((EditText) screen.findViewById(R.id.edtEngineNumber)).setText(engine);
		screen.findViewById(R.id.btnQueryViolation).performClick();
		waitFor("the records", () -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void recordsOfAPlateInTheChosenCity() {
		ViolationActivity screen = open();
		Spinner provinces = (Spinner) screen.findViewById(R.id.spnProvince);
		assertEquals("北京", provinces.getSelectedItem());
		provinces.setSelection(2); // sorted by province_code: BJ, GD, SD
		waitFor("Shandong's cities", () -> "济南".equals(((Spinner) screen.findViewById(R.id.spnCity)).getSelectedItem()));
		// Choosing the province also sets the plate field to that province's short prefix.
		assertEquals("鲁", ((EditText) screen.findViewById(R.id.edtCarNumber)).getText().toString());
		((Spinner) screen.findViewById(R.id.spnCity)).setSelection(1);
		// Running the main looper delivers the spinner's selection callback before the query is
		// sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ViolationRecordsActivity records = Robolectric
				.buildActivity(ViolationRecordsActivity.class, query(screen, "鲁A88888", "L88888")).setup().get();
		assertEquals("共1条违章信息", ((TextView) records.findViewById(R.id.txtViolationCount)).getText().toString());
		ListView list = (ListView) records.findViewById(R.id.lstRecords);
		TextView cause = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtCause);
		assertEquals("机动车违反规定停放的", cause.getText().toString());
	}

	@Test
	public void aPlateWithoutRecordsGivesAnEmptyList() {
		ViolationRecordsActivity records = Robolectric
				.buildActivity(ViolationRecordsActivity.class, query(open(), "京C00001", "X1")).setup().get();
		assertEquals("共0条违章信息", ((TextView) records.findViewById(R.id.txtViolationCount)).getText().toString());
	}

	@Test
	public void aWrongEngineNumberShowsTheApiReason() {
		ViolationActivity screen = open();
		((EditText) screen.findViewById(R.id.edtCarNumber)).setText("京A12345");
		((EditText) screen.findViewById(R.id.edtEngineNumber)).setText("E00000");
		screen.findViewById(R.id.btnQueryViolation).performClick();
		// The reason the API gives for a wrong engine number is shown to the user as a toast.
		waitForToast("车辆信息不正确，请检查发动机号");
	}

	@Test
	public void thePlateAndEngineNumberAreChecked() {
		ViolationActivity screen = open();
		((EditText) screen.findViewById(R.id.edtCarNumber)).setText("京A1234");
		screen.findViewById(R.id.btnQueryViolation).performClick();
		// The plate must have seven characters, and it is checked before the engine number.
		waitForToast("请输入7位完整车牌号码");
		((EditText) screen.findViewById(R.id.edtCarNumber)).setText("京A12345");
		screen.findViewById(R.id.btnQueryViolation).performClick();
		waitForToast("请输入发动机编号");
	}

	@Test
	public void withoutTheApiBothRequestsSayWhatFailed() throws InterruptedException {
		ViolationActivity screen = open();
		// Interrupting the stub server's keeper thread stops the server, so the following requests
		// fail.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("stub-server".equals(t.getName())) { // its keeper: interrupted, the stand-in stops
				t.interrupt();
				t.join(5000);
			}
		}
		try {
			((EditText) screen.findViewById(R.id.edtCarNumber)).setText("京A12345");
			((EditText) screen.findViewById(R.id.edtEngineNumber)).setText("E12345");
			screen.findViewById(R.id.btnQueryViolation).performClick();
			waitForToast("查询违章记录失败，可尝试重新操作");
			Robolectric.buildActivity(ViolationActivity.class, new Intent()).setup();
			waitForToast("获取可用省市列表失败，可尝试重新操作");
		} finally {
			// The server is started again even when an assertion fails, so later tests still have
			// a backend.
			StubServer.ensureStarted();
		}
	}
}
