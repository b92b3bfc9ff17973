/*
 * Robolectric tests of the Message tab in MainActivity. The tab's pager holds pages whose lists
 * are told apart by adapter class. list searches the view tree for the page with that adapter and
 * some rows, and rows waits for it and reads one text per row. When logged in, the check and
 * change buttons switch the pager to the settlement and mode-change pages; when logged out,
 * tapping the tab sends the user to login.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyListAdapter;
import com.obsalia.ylyk.adapter.MyView3ListAdapter;
import com.obsalia.ylyk.adapter.MyViewReceiptListAdapter;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Message tab: order, settlement and mode-change messages in its pager; login first. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends AppTest {

	/** The list of the pager page whose adapter is of the given class, once it has rows; null before. */
	private static ListView list(View v, Class<?> adapter) {
		// A list counts only once its adapter is of the wanted class and non-empty, so callers can
		// poll until the data arrives.
		if (v instanceof ListView) {
			ListAdapter a = ((ListView) v).getAdapter();
			return a != null && adapter.isInstance(a) && a.getCount() > 0 ? (ListView) v : null;
		}
		// Searches depth-first through child views; the first match wins, and a view that is not a
		// group ends its branch with null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i), adapter);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Texts of the view in each row of the page's list. */
	private static List<String> rows(final View pager, final Class<?> adapter, int id) {
		// Polls because the page's list fills only after asynchronous requests.
		waitFor(adapter.getSimpleName() + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list(pager, adapter) != null;
			}
		});
		ListView l = list(pager, adapter);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Each row is bound fresh with no convert view, so rows scrolled off screen are read
			// too.
			texts.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString());
		}
		return texts;
	}

	@Test
	public void messageTabShowsOrderSettlementAndModeChangeMessages() {
		login("13800138000", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imgMessage).performClick();
		waitFor("message tab", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.viewpager_Message) != null;
			}
		});
		View pager = main.findViewById(R.id.viewpager_Message);
		// the account's unpaid order, its receipt's settlement steps and its approved mode change
		assertTrue(rows(pager, MyListAdapter.class, R.id.txt_message_orderId).contains("20150318153012"));
		// The check button brings up the settlement page, whose first row must be the uploaded
		// step.
		main.findViewById(R.id.btn_Message_check).performClick();
		assertEquals("已上传", rows(pager, MyViewReceiptListAdapter.class, R.id.txt_order_settlementState).get(0));
		main.findViewById(R.id.btn_Message_change).performClick();
		assertTrue(rows(pager, MyView3ListAdapter.class, R.id.txt_message_change_msg).contains("您申请成为月结用户，审核已通过!"));
	}

	@Test
	public void loggedOutUserIsSentToLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Consumes the intro's intent, so the next started activity is the one the tab opens.
		shadowOf(main).getNextStartedActivity(); // the first run's guide
		main.findViewById(R.id.imgMessage).performClick();
		waitForToast("请登陆后再查看具体信息");
		assertEquals(NewLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
