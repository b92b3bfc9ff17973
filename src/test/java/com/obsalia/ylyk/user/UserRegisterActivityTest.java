package com.obsalia.ylyk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Registration and password reset with an SMS code from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest extends AppTest {

	/** Types the phone and asks for a code; returns the code that the stand-in "sent". */
	private String requestCode(Activity screen, String phone) {
		type(screen, R.id.edtPhoneNumber, phone);
		screen.findViewById(R.id.txtGetCode).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		return server.smsCode(phone);
	}

	/** The screen as the login's bind/register dialog opens it for a card that no phone is bound to. */
	private UserRegisterActivity openRegister() {
		Intent i = new Intent().putExtra("title", "注册").putExtra("cardno", "9030440100000000033").putExtra("flag", "1");
		return Robolectric.buildActivity(UserRegisterActivity.class, i).setup().get();
	}

	@Test
	public void registerAPhoneAccountThatThenLogsIn() {
		UserRegisterActivity screen = openRegister();
		String code = requestCode(screen, "13300133000");
		type(screen, R.id.edtCode, code);
		type(screen, R.id.edtPassword1, "abc123");
		type(screen, R.id.edtPassword2, "abc123");
		screen.findViewById(R.id.btnRegister).performClick();
		waitForFinish(screen);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Logs in with the new phone and password; this fails if the registration did not reach
		// the server.
		login("13300133000", "abc123");
	}

	@Test
	public void forgottenPasswordIsResetFromTheLoginLink() {
		NewLoginActivity loginScreen = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		type(loginScreen, R.id.edtUserName, "13600136000");
		// The reset link is clicked with the phone already in the user-name field; the screen is
		// then built from the intent the link started.
		loginScreen.findViewById(R.id.txtResetPassword).performClick();
		Intent started = shadowOf(loginScreen).getNextStartedActivity();
		UserRegisterActivity screen = Robolectric.buildActivity(UserRegisterActivity.class, started).setup().get();
		assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());

		String code = requestCode(screen, "13600136000");
		type(screen, R.id.edtCode, code);
		type(screen, R.id.edtPassword1, "new321");
		type(screen, R.id.edtPassword2, "new321");
		screen.findViewById(R.id.btnRegister).performClick();
		// Before the reset goes out, a prompt says the account and card passwords differ; the
		// reset proceeds after its positive button.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账号密码和卡密码是两套密码。您现在修改的是账号密码，下次用新密码时，请用手机号登录。",
				shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFinish(screen);
		// The app now keeps the new password as its stored login password.
		assertEquals("new321", app.getLoginPasswrod());
		login("13600136000", "new321");
	}

	@Test
	public void emptyOrWrongCodeIsRefused() {
		UserRegisterActivity screen = openRegister();
		// The code is requested but never typed, so the first submit is refused for a missing
		// code.
		String code = requestCode(screen, "13300133001");
		type(screen, R.id.edtPassword1, "abc123");
		type(screen, R.id.edtPassword2, "abc123");
		screen.findViewById(R.id.btnRegister).performClick();
		waitForToast("请输入验证码");
		// Picks a code that always differs from the real one: 111111 if the real code happens to
		// be 000000, and 000000 otherwise.
		type(screen, R.id.edtCode, code.equals("000000") ? "111111" : "000000");
		screen.findViewById(R.id.btnRegister).performClick();
		waitForToast("验证码错误");
		// A refused code leaves the screen open.
		assertFalse(screen.isFinishing());
	}
}
