package com.zalvolin.project.base.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.AppTestBase;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the "me" tab tests; a full period is drawn half a second after it fills. */
abstract class MeTestBase extends AppTestBase {

	@BeforeClass
	public static void shortCountdown() {
		System.setProperty("server.countdown.ms", "500");
	}

	@AfterClass
	public static void clearCountdown() {
		System.clearProperty("server.countdown.ms");
	}

	/** The main screen on the "me" tab (the fourth button); returns the tab's view. */
	static View meTab() {
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bottom_four_btn).performClick();
		View tab = main.findViewById(R.id.frag_five);
		assertEquals(View.VISIBLE, tab.getVisibility());
		return tab;
	}

	/** The screen the last tap asked for, checked to be the expected one. */
	static Intent next(Class<? extends Activity> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen the last tap asked for. */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, next(screen)).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view under root that shows exactly this text. */
	static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (clickText(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Row i of a list, as the list builds it (headers skipped). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The body of a page the server serves. */
	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The logged-in user's prizes as the server lists them. */
	static JSONArray wins() {
		String data = call(cb -> bo().getFightWinRecordList(cb, MyApplication.user.id, 1)).getData();
		return JSONObject.parseObject(data).getJSONArray("fightWinRecordList");
	}

	/** The logged-in user buys n shares of a period from the balance. */
	static void buy(String fightId, int n) {
		assertEquals("Paid", call(cb -> bo().paymentGoodsFight(cb, "money", fightId, n + "", "n", "")).getDesc());
	}

	/** The logged-in user buys out period 1 of "$5 Phone Credit" (id 10, 5 shares) and waits for its draw. */
	static void winPhoneCredit() {
		buy("10", 5);
		waitFor(() -> wins().size() == 1);
	}
}
