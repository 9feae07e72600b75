package com.zalvolin.project.base.me;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.AppTestBase;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** Steps shared by the "me" tab tests; a full period is drawn half a second after it fills. */
abstract class MeTestBase extends AppTestBase {

	@BeforeClass
	public static void shortCountdown() {
		shortCountdown(500);
	}

	/** The main screen on the "me" tab (the fourth button); returns the tab's view. */
	static View meTab() {
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bottom_four_btn).performClick();
		View tab = main.findViewById(R.id.frag_five);
		assertEquals(View.VISIBLE, tab.getVisibility());
		return tab;
	}

	/** The logged-in user's prizes as the server lists them. */
	static JSONArray wins() {
		String data = call(cb -> bo().getFightWinRecordList(cb, MyApplication.user.id, 1)).getData();
		return JSONObject.parseObject(data).getJSONArray("fightWinRecordList");
	}

	/** The logged-in user buys out period 1 of "$5 Phone Credit" (id 10, 5 shares) and waits for its draw. */
	static void winPhoneCredit() {
		buy("10", 5);
		waitFor(() -> wins().size() == 1);
	}
}
