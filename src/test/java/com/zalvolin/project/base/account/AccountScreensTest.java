/*
 * Drives the phone-number screens and the payout-account screen through their views. The phone
 * screens cover sign-up, password reset, binding a phone and changing it. Each test checks the
 * toasts, MyApplication.user and what the server holds afterwards. phoneAndCode does the shared
 * steps: type a phone, request a code, then type the code the server issued. Further tests check
 * offline use, where each step must report no network, and empty fields, which must be refused
 * before anything reaches the server.
 */
package com.zalvolin.project.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.lg.BindingAccountActivity;
import com.zalvolin.project.base.app.activity.lg.ForgetPwdFirstStepActivity;
import com.zalvolin.project.base.app.activity.lg.RegistFirstStepActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.BindAlipayActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.UpdateTelActivity;
import com.zalvolin.project.base.entity.UserEntity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone screens (SMS codes) and the payout account; nothing in the app opens them, so they are started directly. */
public class AccountScreensTest extends AccountTestBase {

	/**
	 * One fixed number is shared by every test, so smsCode and passwordOfPhone look up the same
	 * key the screens typed.
	 */
	private static final String TEL = "13800138000";

	/** Types the phone, asks for the code and types the code the server sent. */
	private void phoneAndCode(Activity a) throws Exception {
		type(a, R.id.phone_number, TEL);
		click(a, R.id.get_sign);
		// The code is read only after the get_sign click, so it is the one that request produced.
		type(a, R.id.sign_number, smsCode(TEL));
	}

	@Test
	public void phoneSignUpWithSmsCode() throws Exception {
		RegistFirstStepActivity regist = Robolectric.buildActivity(RegistFirstStepActivity.class).setup().get();
		phoneAndCode(regist);
		type(regist, R.id.login_pwd, "abc123");
		type(regist, R.id.login_pwd_confirm, "abc123");
		click(regist, R.id.verification);
		waitFor(() -> regist.isFinishing());
		assertTrue(ShadowToast.showedToast("注册成功"));
		assertEquals("abc123", passwordOfPhone(TEL));
	}

	@Test
	public void phonePasswordReset() throws Exception {
		// The phone account is created directly through the business object first. getCode with
		// type "1" returns JSON whose "code" field is passed to addUser. This gives the reset
		// screen an existing user whose password it can change.
		String code = JSONObject.parseObject(call(cb -> bo().getCode(cb, TEL, "1")).getData()).getString("code");
		call(cb -> bo().addUser(cb, TEL, "abc123", "abc123", code));
		ForgetPwdFirstStepActivity reset = Robolectric.buildActivity(ForgetPwdFirstStepActivity.class).setup().get();
		phoneAndCode(reset);
		type(reset, R.id.update_new_pwd1, "xyz789");
		type(reset, R.id.update_new_pwd2, "xyz789");
		click(reset, R.id.verification);
		waitFor(() -> reset.isFinishing());
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		assertEquals("xyz789", passwordOfPhone(TEL));
	}

	@Test
	public void bindingPhone() throws Exception {
		signUpAndLogin("ann@example.com", "secret1");
		BindingAccountActivity bind = Robolectric.buildActivity(BindingAccountActivity.class).setup().get();
		phoneAndCode(bind);
		click(bind, R.id.verification);
		waitFor(() -> bind.isFinishing());
		assertTrue(ShadowToast.showedToast("绑定成功"));
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// Once the screen has finished, the latest dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Both the in-app user and the server's copy must carry the bound number.
		assertEquals(TEL, MyApplication.user.user_tel);
		assertEquals(TEL, serverUser().getString("user_tel"));
	}

	@Test
	public void changingPhone() throws Exception {
		signUpAndLogin("ann@example.com", "secret1");
		UpdateTelActivity update = Robolectric.buildActivity(UpdateTelActivity.class).setup().get();
		phoneAndCode(update);
		// The test waits for the code-sent toast before confirming, because this screen refuses to
		// verify until a code has been fetched (see screensRefuseEmptyFields).
		waitForToast("验证码已发送到您的手机");
		click(update, R.id.verification);
		waitFor(() -> update.isFinishing());
		assertEquals(TEL, MyApplication.user.user_tel);
		assertEquals(TEL, serverUser().getString("user_tel"));
	}

	@Test
	public void settingPayoutAccount() {
		signUpAndLogin("ann@example.com", "secret1");
		BindAlipayActivity alipay = Robolectric.buildActivity(BindAlipayActivity.class).setup().get();
		type(alipay, R.id.account, "ann@pay.example");
		type(alipay, R.id.name, "Ann Test");
		click(alipay, R.id.sureBtn);
		waitFor(() -> alipay.isFinishing());
		assertEquals("Ann Test", MyApplication.user.payment_name);
		JSONObject held = serverUser();
		assertEquals("ann@pay.example", held.getString("payment_id"));
		assertEquals("Ann Test", held.getString("payment_name"));
	}

	@Test
	public void phoneScreensOfflineShowNoNetwork() {
		// With the network off, each of the three screens must report no network twice: when
		// asking for a code, and again when confirming with every field filled.
		online(false);
		for (Class<? extends Activity> c : Arrays.asList(RegistFirstStepActivity.class,
				ForgetPwdFirstStepActivity.class, BindingAccountActivity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			type(a, R.id.phone_number, TEL);
			click(a, R.id.get_sign);
			saidNoNetwork();
			type(a, R.id.sign_number, "1234");
			// Only the password fields a screen actually has are filled, since findViewById
			// returns null for the rest; this lets one loop serve all three screens.
			for (int id : new int[] { R.id.login_pwd, R.id.update_new_pwd1, R.id.update_new_pwd2 }) {
				if (a.findViewById(id) != null) {
					type(a, id, "abc123");
				}
			}
			click(a, R.id.verification);
			saidNoNetwork();
		}
	}

	@Test
	public void screensRefuseEmptyFields() throws Exception {
		MyApplication.user = new UserEntity();
		for (Class<? extends Activity> c : Arrays.asList(RegistFirstStepActivity.class,
				ForgetPwdFirstStepActivity.class, BindingAccountActivity.class, UpdateTelActivity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			click(a, R.id.get_sign);
			// Asking for a code with no phone typed must give the missing-phone toast; the class
			// name in the message shows which screen failed.
			assertEquals(c.getSimpleName(), "请输入手机号", toast());
			type(a, R.id.phone_number, TEL);
			click(a, R.id.verification);
			// Confirming with a phone but no code: UpdateTelActivity asks for a code to be fetched
			// first, while the other three ask for the code to be entered.
			assertEquals(c.getSimpleName(), c == UpdateTelActivity.class ? "请先获取验证码" : "请输入验证码", toast());
		}
		BindAlipayActivity alipay = Robolectric.buildActivity(BindAlipayActivity.class).setup().get();
		click(alipay, R.id.sureBtn);
		assertEquals("请输入账户", toast());
		type(alipay, R.id.account, "ann@pay.example");
		click(alipay, R.id.sureBtn);
		assertEquals("请输入姓名", toast());
		// After pending work has run, the server must hold no SMS codes and the payout screen must
		// still be open, so no refused click got through.
		settle();
		assertTrue(((Map<?, ?>) held("smsCodes")).isEmpty());
		assertFalse(alipay.isFinishing());
	}
}
