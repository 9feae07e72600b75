package com.zalvolin.project.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.entity.UserEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Starts a fresh stand-in backend for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		Config.setServer("http://127.0.0.1:" + server.getPort());
		MyApplication.user = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive from background threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	/** Lets replies in flight arrive and be handled. */
	public static void settle() {
		long end = System.nanoTime() + 500_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls the backend through AppBo and waits for its reply. */
	public static BaseResp call(java.util.function.Consumer<HttpCallBack<BaseResp>> request) {
		final BaseResp[] reply = new BaseResp[1];
		request.accept(new HttpCallBack<BaseResp>() {
			@Override
			public void call(BaseResp resp) {
				reply[0] = resp;
			}

			@Override
			public void onNetWorkError() {
				fail("network error");
			}

			@Override
			public void progress(Object... obj) {
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** The texts of every TextView under the view, in layout order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				sb.append(texts(adapter.getView(i, null, (ViewGroup) view))).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		} else if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		return sb.toString();
	}

	protected static AppBo bo() {
		return AppBo.newInstance(RuntimeEnvironment.getApplication());
	}

	/** Signs up an email user and logs in as the app does, leaving the session and MyApplication.user set. */
	protected static UserEntity signUpAndLogin(String email, String password) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("first_name", "Test");
		user.put("last_name", "User");
		user.put("email_login_id", email);
		user.put("password", password);
		call(cb -> bo().addEmailUser(cb, user));
		Map<String, String> login = new HashMap<String, String>();
		login.put("email_login_id", email);
		login.put("password", password);
		BaseResp resp = call(cb -> bo().userEmailLogin(cb, login));
		MyApplication.user = JsonUtil.toObject(resp.getData(), UserEntity.class);
		return MyApplication.user;
	}
}
