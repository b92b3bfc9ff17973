package com.obsalia.ylyk.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** A card that no phone is bound to logs in, and the login's dialog binds a registered phone to it. */
@RunWith(RobolectricTestRunner.class)
public class UserBindActivityTest extends AppTest {

	@Test
	public void bindAPhoneToTheCardFromTheLoginDialog() {
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		type(login, R.id.edtUserName, "9030440100000000033");
		type(login, R.id.edtPassword, "778899");
		login.findViewById(R.id.btnLogin).performClick();
		// The dialog appears only after the login's reply, so the test polls for it instead of
		// reading it at once.
		waitFor("bind or register dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button leads to binding; idling lets its click start the bind screen before
		// that start is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// The request code is UserBindActivity.ActivityID, and the same intent is later used to
		// return the result to the login.
		assertEquals(UserBindActivity.ActivityID, started.requestCode);

		UserBindActivity bind = Robolectric.buildActivity(UserBindActivity.class, started.intent).setup().get();
		type(bind, R.id.edtPhoneNumber, "13600136000");
		bind.findViewById(R.id.txtGetCode).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		type(bind, R.id.edtCode, server.smsCode("13600136000"));
		bind.findViewById(R.id.btnSubmit).performClick();
		waitForFinish(bind);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

		// Feeding RESULT_OK back makes the login finish with RESULT_OK as well.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitForFinish(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// the card now belongs to the phone's account: its next login asks nothing
		login("9030440100000000033", "778899");
		// The card list filled by that login carries the bound phone on its first card.
		assertEquals("13600136000", app.getCardListBean().getCardInfo().get(0).getPhone());
	}

	@Test
	public void backKeyReturnsToTheAccountTab() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The screen is built with no extras, and the back key goes straight to onKeyDown.
		Robolectric.buildActivity(UserBindActivity.class).setup().get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(R.id.imgAccount, app.getTabId());
		// The tab id is reset to -1 between the two checks, so the second assertion passes only if
		// the register screen sets it again.
		app.setTabId(-1);
		Intent register = new Intent().putExtra("title", "注册").putExtra("flag", "1");
		Robolectric.buildActivity(UserRegisterActivity.class, register).setup().get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(R.id.imgAccount, app.getTabId());
	}
}
