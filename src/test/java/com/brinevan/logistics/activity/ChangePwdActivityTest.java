/*
 * Robolectric tests of the change-password screen, opened after a login as driver01. submit fills
 * the old, new and repeat fields and taps confirm. logsIn probes which password the stub accepts
 * by logging in again and treating an AssertionError as refusal. The tests cover a successful
 * change, leaving during the request, the local validation messages, a refused old password, and
 * the strength bars that follow the new password.
 */
package com.brinevan.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.ui.GeneralDialogWithImage;
import com.brinevan.stub.StubServer;
import com.brinevan.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
	/**
	 * The controller is kept so a test can drive the lifecycle to destroy while a request is
	 * pending.
	 */
	private ActivityController<ChangePwdActivity> controller;
	private ChangePwdActivity activity;

	@Before
	public void setUp() {
		StubServer.reset();
		TestSupport.login("driver01", "123456");
		controller = Robolectric.buildActivity(ChangePwdActivity.class).setup();
		activity = controller.get();
	}

	private void submit(String old, String pwd, String again) {
		((EditText) activity.findViewById(R.id.old_psd)).setText(old);
		((EditText) activity.findViewById(R.id.new_psd)).setText(pwd);
		((EditText) activity.findViewById(R.id.indent_startaddress)).setText(again);
		// Each submit taps confirm once; the validation test calls submit several times on the
		// same activity.
		activity.findViewById(R.id.Update_Acknowledge).performClick();
	}

	/**
	 * Only an AssertionError counts as refusal; any other exception from the login propagates.
	 */
	private static boolean logsIn(String password) {
		try {
			TestSupport.login("driver01", password);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	@Test
	public void newPasswordIsTheOneThatLogsIn() {
		assertEquals("修改密码", ((TextView) activity.findViewById(R.id.tv_title_content)).getText().toString());
		submit("123456", "abc12345", "abc12345");
		// The wait is for a dialog that has tv_dialog_content, since a progress dialog can be the
		// latest one first.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您,密码修改成功！", ((TextView) done.findViewById(R.id.tv_dialog_content)).getText().toString());
		// Tapping the dialog's button closes the screen.
		done.findViewById(R.id.tv_button_text).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(logsIn("123456"));
		assertTrue(logsIn("abc12345"));
	}

	@Test
	public void leavingDuringTheRequestShowsNoDialog() {
		submit("123456", "abc12345", "abc12345");
		// The activity is destroyed before the reply arrives.
		controller.pause().stop().destroy();
		// Waits until the stub has answered ChangePassword.
		TestSupport.awaitReply("ChangePassword");
		// No result dialog appears after destroy, yet the change still took effect.
		assertFalse(ShadowDialog.getLatestDialog() instanceof GeneralDialogWithImage);
		assertTrue(logsIn("abc12345"));
	}

	@Test
	public void eachRuleShowsItsMessage() {
		// Each case is old, new, repeat and expected toast: "abc12" has 5 characters and
		// "abc123456789012345678" has 21, one on each side of the 6 to 20 range.
		String[][] cases = {
				{ "", "abc12345", "abc12345", "请输入原密码." },
				{ "123456", "", "", "请输入新密码." },
				{ "123456", "abc12345", "abc12346", "两次输入的新密码不同,请修改." },
				{ "123456", "abc12", "abc12", "新密码长度为6位到20位." },
				{ "123456", "abc123456789012345678", "abc123456789012345678", "新密码长度为6位到20位." } };
		for (String[] c : cases) {
			submit(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Nothing was sent: the old password still logs in.
		assertTrue(logsIn("123456"));
		submit("wrong1", "abc12345", "abc12345");
		// Five local toasts plus the server's reply make cases.length + 1 = 6.
		TestSupport.await(() -> ShadowToast.shownToastCount() == cases.length + 1);
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The refused change leaves the old password working.
		assertTrue(logsIn("123456"));
	}

	@Test
	public void strengthBarsFollowTheNewPassword() {
		int weak = activity.getResources().getColor(R.color.bg_pwd_force_weak);
		int well = activity.getResources().getColor(R.color.bg_pwd_force_well);
		int strong = activity.getResources().getColor(R.color.bg_pwd_force_strong);
		int off = activity.getResources().getColor(R.color.font_tips2);
		// Letters only, whether 4 or 6 of them, light the weak bar; adding digits lights two bars
		// in the well color; adding an uppercase letter lights all three in the strong color;
		// empty turns all of them off.
		Object[][] cases = { { "abcd", weak, off, off }, { "abcdef", weak, off, off },
				{ "abc123", well, well, off }, { "Abc123", strong, strong, strong },
				{ "", off, off, off } };
		for (Object[] c : cases) {
			((EditText) activity.findViewById(R.id.new_psd)).setText((String) c[0]);
			assertEquals(c[0] + " weak", c[1], color(R.id.pwd_force_weak));
			assertEquals(c[0] + " well", c[2], color(R.id.pwd_force_well));
			assertEquals(c[0] + " strong", c[3], color(R.id.pwd_force_strong));
		}
	}

	private int color(int id) {
		// The bars' backgrounds are ColorDrawables; the cast fails otherwise.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}
}
