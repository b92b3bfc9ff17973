package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.obsalia.ylyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wallet menus and the transfer password: reset it (ModifyPassword) or set it up (Register). */
@RunWith(RobolectricTestRunner.class)
public class OilTreasureTest extends BusinessTest {

	@Test
	public void menusLeadToTheirScreens() {
		// Each of the three menus is clicked on this same screen, so one instance serves all three
		// checks.
		OilTreasureActivity treasure = open(OilTreasureActivity.class);
		treasure.findViewById(R.id.rlOilWallet).performClick();
		OilWalletActivity wallet = follow(treasure, OilWalletActivity.class);
		wallet.findViewById(R.id.rlSettlement).performClick();
		assertEquals(ChangeBindSettlementActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

		treasure.findViewById(R.id.rlTransferPassword).performClick();
		TransferPasswordActivity transfer = follow(treasure, TransferPasswordActivity.class);
		transfer.findViewById(R.id.rlForget).performClick();
		// Forget passes flag "0", the value forgottenPasswordIsReset gives fill; Remember below
		// passes "1", the value rememberedModeRegistersThePhone uses.
		assertEquals("0", shadowOf(transfer).getNextStartedActivity().getStringExtra("flag"));

		treasure.findViewById(R.id.btnInto).performClick();
		IntoActivity into = follow(treasure, IntoActivity.class);
		into.findViewById(R.id.rlRemember).performClick();
		Intent remember = shadowOf(into).getNextStartedActivity();
		assertEquals(ForgetTransferActivity.class.getName(), remember.getComponent().getClassName());
		assertEquals("1", remember.getStringExtra("flag"));
	}

	private ForgetTransferActivity fill(String flag, String phone, String password2) {
		ForgetTransferActivity f = Robolectric.buildActivity(ForgetTransferActivity.class,
				new Intent().putExtra("title", "忘记密码").putExtra("flag", flag)).setup().get();
		assertEquals(View.VISIBLE, f.findViewById(R.id.llpsw).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.llphone).getVisibility());
		type(f, R.id.edtPhoneNumber, phone);
		f.findViewById(R.id.txtGetCode).performClick();
		type(f, R.id.edtCode, smsTo(phone));
		type(f, R.id.edtPassword1, "888888");
		type(f, R.id.edtPassword2, password2);
		return f;
	}

	@Test
	public void forgottenPasswordIsReset() {
		// Logged in first so the reset applies to this account; the final login with 888888 passes
		// only if the reset reached the server.
		login("13800138000", "123456");
		ForgetTransferActivity f = fill("0", "13800138000", "888888");
		f.findViewById(R.id.btnRegister).performClick();
		// The confirmation shows the phone typed in fill, and the reset with its success toast
		// follows its positive button.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800138000", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("密码修改成功，请用新密码登录");
		waitForFinish(f);
		login("13800138000", "888888");
	}

	@Test
	public void rememberedModeRegistersThePhone() {
		// Password2 is 888887, so the first submit must be refused with the mismatch toast;
		// retyping 888888 lets the second submit register.
		ForgetTransferActivity f = fill("1", "13500135000", "888887");
		f.findViewById(R.id.btnRegister).performClick();
		waitForToast("两次输入的密码不一致，请检查后重新输入");
		type(f, R.id.edtPassword2, "888888");
		f.findViewById(R.id.btnRegister).performClick();
		waitForToast("注册成功");
		// The account lookup is done while holding the server lock, as the other server reads in
		// these tests are.
		synchronized (server) {
			assertNotNull(server.account("13500135000"));
		}
	}
}
