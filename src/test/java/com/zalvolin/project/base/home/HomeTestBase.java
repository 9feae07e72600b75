package com.zalvolin.project.base.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.AppTestBase;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.entity.UserEntity;

import java.time.Duration;

import org.junit.BeforeClass;

/** Steps shared by the home-area tests; the server's reveal countdown is short here. */
public abstract class HomeTestBase extends AppTestBase {

	@BeforeClass
	public static void shortCountdown() {
		shortCountdown(2000);
	}

	/** The id of the selling period of the good whose name contains the text. */
	static String selling(String name) {
		String data = call(cb -> bo().getGoodsSearchList(cb, name)).getData();
		return JSONObject.parseObject(data).getJSONArray("goodsSearchList").getJSONObject(0).getString("id");
	}

	/** A new user buys every share of the good's period and it is drawn; that user stays logged in. */
	static String drawn(String email, String name, int shares) {
		signUpAndLogin(email, "secret1");
		String id = selling(name);
		buy(id, shares);
		waitFor(() -> period(id).getString("status").equals("已揭晓"));
		return id;
	}

	/** A winner (logged in) of "$5 Phone Credit" period 1 who shared the prize; returns the user. */
	static UserEntity sharedWin() {
		String id = drawn("winner@example.com", "Phone Credit", 5);
		call(cb -> bo().publishFightBask(cb, id, "It came fast", "Credit arrived the same day", "/img/goods/10/1.png"));
		return MyApplication.user;
	}

	/** Cell c of a two-column grid row. */
	static View cell(ListView list, int i, int c) {
		return ((ViewGroup) row(list, i)).getChildAt(c);
	}

	/** The texts of the list's rows (no headers or footers). */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			sb.append(texts(row(list, i))).append('\n');
		}
		return sb.toString();
	}

	/** The list is scrolled back to its top, then a finger pulls it down and lets go. */
	static void pull(ListView list) {
		for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			list.scrollListBy(-list.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Scrolls the list to its last row, where the footer loads the next page. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		// the layout pass runs on the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
