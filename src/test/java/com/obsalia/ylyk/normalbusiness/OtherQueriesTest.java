package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.utils.RandomCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The oil quota by card, the older settlement list, and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class OtherQueriesTest extends BusinessTest {

	/**
	 * Builds the row view afresh through the adapter with no recycled view, so it does not depend
	 * on the list having laid out its children.
	 */
	private static String rowText(ListView list, int row, int id) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void oilQuotaOfEachOil() {
		login("13800138000", "123456");
		OilInfoActivity info = open(OilInfoActivity.class);
		info.findViewById(R.id.btnQuery).performClick();
		ListView list = (ListView) info.findViewById(R.id.lstRecords);
		// The adapter is null until the reply sets it, so the null check must come first; two rows
		// are expected for this account.
		waitFor("quota", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("9030370100000000017", rowText(list, 0, R.id.txt_OilInfo_CardNo));
		assertEquals("180.00升", rowText(list, 0, R.id.txt_OilInfo_RemainAmount));
	}

	@Test
	public void olderSettlementListShowsEachStep() {
		login("13800138000", "123456");
		ReceiptListActivity receipts = open(ReceiptListActivity.class);
		// The query month is in yyyyMM form; the two rows checked below belong to 201503.
		type(receipts, R.id.edtMonth, "201503");
		receipts.findViewById(R.id.btnQuery).performClick();
		ListView list = (ListView) receipts.findViewById(R.id.lstsettlement);
		waitFor("settlements", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("已结算", rowText(list, 0, R.id.txt_order_settlementState3));
		assertEquals("40.00升", rowText(list, 0, R.id.txt_settlement_oilCounts));
		assertEquals("0号柴油", rowText(list, 1, R.id.txt_settlement_oilType));
	}

	@Test
	public void feedbackNeedsTheCaptchaShown() {
		OnlineMessageActivity m = open(OnlineMessageActivity.class);
		type(m, R.id.edtLinkman, "张伟");
		type(m, R.id.edtPhoneNumber, "13800138000");
		type(m, R.id.edtEmail, "zhangwei@mail.example");
		type(m, R.id.edtRemark, "希望增加网点");
		// A wrong captcha is refused; the right one is then read from RandomCode.getInstance(),
		// which holds the code the screen displays.
		type(m, R.id.edtCode, "wrong");
		m.findViewById(R.id.btnSubmit).performClick();
		waitForToast("验证码输入有误");
		type(m, R.id.edtCode, RandomCode.getInstance().getCode());
		m.findViewById(R.id.btnSubmit).performClick();
		waitForToast("提交成功，感谢您的留言");
		// Row 0 is expected to be this comment, so the test assumes the Feedback list held nothing
		// before it.
		synchronized (server) {
			assertEquals("希望增加网点", server.list("Feedback").getJSONObject(0).getString("Comment"));
		}
	}
}
