/*
 * Checks one full path: an account is signed up and logged in, and the in-memory user is dropped.
 * The email login screen then logs in again with the same address and password. After that, the
 * main screen's first tab must fill with goods from the server, and one of them must show a
 * percentage.
 */
package com.zalvolin.project.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.project.base.app.activity.lg.SignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EmailLoginHomeTest extends AppTestBase {

	@Test
	public void emailLoginThenHomeShowsSeedGoods() {
		signUpAndLogin("ann@example.com", "secret1");
		// Clearing the user means the assertion below can only pass if the login screen set the
		// user itself, not the earlier sign-up.
		MyApplication.user = null;

		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		((EditText) sign.findViewById(R.id.sign_login_email)).setText("ann@example.com");
		((EditText) sign.findViewById(R.id.sign_login_password)).setText("secret1");
		sign.findViewById(R.id.sign_login_with_email).performClick();
		waitFor(() -> sign.isFinishing());
		assertEquals("ann@example.com", MyApplication.user.email_login_id);
		// Type "1" is the saved marker for an email login; the Facebook flows elsewhere save "2".
		assertEquals("1", SharedPreferencesUtil.getValue(sign, "app_type", ""));

		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		waitFor(() -> texts(main.findViewById(R.id.frag_one)).contains("Smartphone X 128GB"));
		assertTrue(texts(main.findViewById(R.id.frag_one)).contains("%"));
	}
}
