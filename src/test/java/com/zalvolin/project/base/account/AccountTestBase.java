package com.zalvolin.project.base.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalvolin.project.base.AppTestBase;
import com.zalvolin.project.base.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/** What the stand-in server holds, for the account tests. */
abstract class AccountTestBase extends AppTestBase {

	/** A field of the server's state (e.g. "smsCodes", "suggests"). */
	Object held(String name) throws Exception {
		return field(field(server, "store"), name);
	}

	/** The SMS code the server sent to a phone (no SMS gateway here). */
	String smsCode(String tel) throws Exception {
		waitFor(() -> {
			try {
				return ((Map<?, ?>) held("smsCodes")).containsKey(tel);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return (String) ((Map<?, ?>) held("smsCodes")).get(tel);
	}

	/** The password the server holds for the user of a phone. */
	String passwordOfPhone(String tel) throws Exception {
		for (Object u : (List<?>) held("users")) {
			if (tel.equals(field(u, "tel"))) {
				return (String) field(u, "password");
			}
		}
		return null;
	}

	/** The server being unreachable, the screen's progress dialog goes and the no-network toast shows. */
	static void noNetwork(Activity a) {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.common_no_network), toast());
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
