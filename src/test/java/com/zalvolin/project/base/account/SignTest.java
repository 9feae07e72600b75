/*
 * Runs the email and Facebook sign-in, forgotten-password and change-password screens. Results are
 * checked in three places: MyApplication.user, the saved preferences read through pref, and the
 * server. For preferences, app_type is "1" for email and "2" for Facebook, and app_acount holds
 * the account. The server is queried through loginWorks, which sends the same email/password map
 * the app does and reports only whether it was accepted. A password change is proved by the new
 * one working and the old one failing.
 */
package com.zalvolin.project.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.WelcomeActivity;
import com.zalvolin.project.base.app.activity.lg.ChangePasswordActivity;
import com.zalvolin.project.base.app.activity.lg.ForgetPasswordActivity;
import com.zalvolin.project.base.app.activity.lg.SignActivity;
import com.zalvolin.project.base.app.activity.setting.AppSettingMainActivity;
import com.zalvolin.project.base.common.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Email sign-up and login, Facebook login, forgotten and changed passwords. */
public class SignTest extends AccountTestBase {

	/**
	 * Gives "" for a missing key, which is what the logout checks compare against.
	 */
	private static String pref(String key) {
		return SharedPreferencesUtil.getValue(RuntimeEnvironment.getApplication(), key, "");
	}

	private static boolean loginWorks(String email, String pwd) {
		Map<String, String> login = new HashMap<String, String>();
		login.put("email_login_id", email);
		login.put("password", pwd);
		return call(cb -> bo().userEmailLogin(cb, login)).isSuccess();
	}

	@Test
	public void signUpByEmailLogsInAndIsKeptForNextStart() {
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		click(sign, R.id.sign_sign_up_tab);
		type(sign, R.id.sign_first_name, "Bea");
		type(sign, R.id.sign_last_name, "Lee");
		type(sign, R.id.sign_email, "bea@example.com");
		type(sign, R.id.sign_email_confirm, "bea@example.com");
		type(sign, R.id.sign_password, "pass12");
		click(sign, R.id.sign_sign_up_with_email);
		waitFor(() -> sign.isFinishing());
		// The nick name joins first and last name with one space, so "Bea" and "Lee" give "Bea
		// Lee".
		assertEquals("Bea Lee", MyApplication.user.nick_name);
		assertEquals("1", pref("app_type"));
		assertEquals("bea@example.com", pref("app_acount"));

		String id = MyApplication.user.id;
		// With the user cleared, only the welcome screen's silent login from the saved preferences
		// can set it again, and it must bring back the same id.
		MyApplication.user = null;
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitFor(() -> MyApplication.user != null);
		assertEquals(id, MyApplication.user.id);
	}

	@Test
	public void emailLoginShowsServerMessageOnWrongPassword() {
		signUpAndLogin("ann@example.com", "secret1");
		MyApplication.user = null;
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		type(sign, R.id.sign_login_email, "ann@example.com");
		type(sign, R.id.sign_login_password, "wrong1");
		click(sign, R.id.sign_login_with_email);
		// A wrong password shows the server's own message and leaves the screen open for a retry
		// on the same screen.
		waitForToast("Wrong email or password");
		assertFalse(sign.isFinishing());

		type(sign, R.id.sign_login_password, "secret1");
		click(sign, R.id.sign_login_with_email);
		waitFor(() -> sign.isFinishing());
		assertTrue(ShadowToast.showedToast(sign.getString(R.string.login_success)));
		assertEquals("ann@example.com", MyApplication.user.email_login_id);
	}

	@Test
	public void facebookLoginCreatesThenFindsUser() {
		// The Facebook id is supplied through this system property and cleared in finally so it
		// cannot reach other tests.
		System.setProperty(LoginManager.USER_ID_PROPERTY, "fb-777");
		try {
			String[] ids = new String[2];
			// Two logins with the same id: the first creates the user and the second must find it,
			// so both ids match.
			for (int i = 0; i < 2; i++) {
				SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
				click(sign, R.id.sign_login_facebook_button);
				waitFor(() -> sign.isFinishing());
				ids[i] = MyApplication.user.id;
			}
			assertEquals(ids[0], ids[1]);
			assertEquals("fb-777", MyApplication.user.fb_login_id);
			assertEquals("2", pref("app_type"));
			assertEquals("fb-777", pref("app_acount"));
		} finally {
			System.clearProperty(LoginManager.USER_ID_PROPERTY);
		}
	}

	@Test
	public void forgotPasswordMailsANewOne() throws Exception {
		signUpAndLogin("ann@example.com", "secret1");
		MyApplication.user = null;
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		click(sign, R.id.sign_forget_pwd);
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		type(forget, R.id.forget_password_email, "ann@example.com");
		click(forget, R.id.forget_reset_btn);
		waitFor(() -> forget.isFinishing());
		assertTrue(ShadowToast.showedToast(forget.getString(R.string.forget_password_success, "ann@example.com")));

		// The server's mail page for the address holds the generated password, and the regex takes
		// the word before the full stop. For example, "Your new password is k3x9." gives k3x9.
		Matcher m = Pattern.compile("Your new password is (\\w+)\\.").matcher(get(Config.SERVER + "/page/mail?to=ann@example.com"));
		assertTrue(m.find());
		// The mailed password must work and the old one must no longer work.
		assertTrue(loginWorks("ann@example.com", m.group(1)));
		assertFalse(loginWorks("ann@example.com", "secret1"));
	}

	@Test
	public void changePasswordLogsOutAndOnlyNewOneWorks() {
		signUpAndLogin("ann@example.com", "secret1");
		Context c = RuntimeEnvironment.getApplication();
		// The saved type and account are set as an email login would leave them before the
		// settings screen opens.
		SharedPreferencesUtil.setValue(c, "app_type", "1");
		SharedPreferencesUtil.setValue(c, "app_acount", "ann@example.com");
		AppSettingMainActivity settings = Robolectric.buildActivity(AppSettingMainActivity.class).setup().get();
		click(settings, R.id.change_password_btn);
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		type(change, R.id.change_password_old_password, "secret1");
		type(change, R.id.change_password_new_password, "better2");
		click(change, R.id.change_password_btn);
		waitFor(() -> change.isFinishing());
		// A password change logs out: the user is cleared, the saved account is emptied and the
		// main screen is started.
		assertNull(MyApplication.user);
		assertEquals("", pref("app_acount"));
		assertEquals(ModelA2MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loginWorks("ann@example.com", "better2"));
		assertFalse(loginWorks("ann@example.com", "secret1"));
	}

	@Test
	public void emailScreensCheckTheirFields() {
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		click(sign, R.id.sign_sign_up_tab);
		type(sign, R.id.sign_first_name, "Bea");
		type(sign, R.id.sign_last_name, "Lee");
		type(sign, R.id.sign_email, "bea@example.com");
		type(sign, R.id.sign_password, "pass12");
		click(sign, R.id.sign_sign_up_with_email);
		// The confirmation email is left empty, so this counts as a missing field.
		assertEquals(sign.getString(R.string.sign_not_fill_all_field), toast());
		type(sign, R.id.sign_email_confirm, "bee@example.com");
		click(sign, R.id.sign_sign_up_with_email);
		// A confirmation that differs by one letter must be reported as a mismatch, not as a
		// missing field.
		assertEquals(sign.getString(R.string.sign_email_not_match), toast());
		click(sign, R.id.sign_login_tab);
		type(sign, R.id.sign_login_email, "bea@example.com");
		click(sign, R.id.sign_login_with_email);
		// Login with an email but no password is refused with the same missing-field text.
		assertEquals(sign.getString(R.string.sign_not_fill_all_field), toast());

		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		click(forget, R.id.forget_reset_btn);
		assertEquals(sign.getString(R.string.forget_password_email_empty), toast());

		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		click(change, R.id.change_password_btn);
		assertEquals(sign.getString(R.string.change_password_empty_old), toast());
		type(change, R.id.change_password_old_password, "secret1");
		click(change, R.id.change_password_btn);
		assertEquals(sign.getString(R.string.change_password_new_empty), toast());
		// After pending work has run, none of the three screens may have finished, so no refused
		// action went further.
		settle();
		assertFalse(sign.isFinishing() || forget.isFinishing() || change.isFinishing());
	}
}
