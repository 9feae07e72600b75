package com.zalvolin.project.base.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolin.project.base.AppTestBase;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Small helpers of the account tests: typing, clicking, the latest toast and what the stand-in server holds. */
abstract class AccountTestBase extends AppTestBase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view under root that shows exactly this text. */
	static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The window of a shown dialog whose texts contain text, or null. */
	static View dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d.getWindow().getDecorView();
			}
		}
		return null;
	}

	/** The body of a page the server serves. */
	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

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

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
