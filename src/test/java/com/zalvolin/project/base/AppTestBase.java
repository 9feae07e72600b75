package com.zalvolin.project.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Observable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.datamgr.RefreshAddressListMgr;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.datamgr.RefreshCloseCarMgr;
import com.zalvolin.project.base.datamgr.RefreshHomeMgr;
import com.zalvolin.project.base.datamgr.RefreshMainInfoMgr;
import com.zalvolin.project.base.datamgr.RefreshMoreFightMgr;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.datamgr.RefreshWXPayMgr;
import com.zalvolin.project.base.entity.UserEntity;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Starts a fresh stand-in backend for each test and points the app at it. Each test also gets fresh refresh
 * buses, as a new app process would: screens of earlier tests in this JVM stay subscribed to the old ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		online(true);
		MyApplication.user = null;
		for (Class<?> bus : new Class<?>[] { RefreshAddressListMgr.class, RefreshCarMgr.class, RefreshCloseCarMgr.class,
				RefreshHomeMgr.class, RefreshMainInfoMgr.class, RefreshMoreFightMgr.class, RefreshUserMsgMgr.class,
				RefreshUserUIMsgMgr.class, RefreshWXPayMgr.class }) {
			Field instance = bus.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app at this test's server, or at none, so that every request meets a network error. */
	protected void online(boolean on) {
		Config.setServer(on ? "http://127.0.0.1:" + server.getPort() : "http://127.0.0.1:9");
	}

	/** The request just made found no server: the no-network toast shows and no dialog stays up. */
	protected static void saidNoNetwork() {
		String text = RuntimeEnvironment.getApplication().getString(R.string.common_no_network);
		waitFor(() -> ShadowToast.showedToast(text) && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		ShadowToast.reset();
	}

	/** How many observers a refresh bus holds. */
	protected static int listeners(Object bus) throws Exception {
		Field observers = Observable.class.getDeclaredField("mObservers");
		observers.setAccessible(true);
		return ((List<?>) observers.get(bus)).size();
	}

	/** A field of the server's state (e.g. "smsCodes", "suggests"). */
	protected Object held(String name) throws Exception {
		return field(field(server, "store"), name);
	}

	/** The SMS code the server sent to a phone (no SMS gateway here). */
	protected String smsCode(String tel) throws Exception {
		waitFor(() -> {
			try {
				return ((Map<?, ?>) held("smsCodes")).containsKey(tel);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return (String) ((Map<?, ?>) held("smsCodes")).get(tel);
	}

	protected static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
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

	/** Sets the server's countdown of a full period before its draw (from a @BeforeClass); cleared after the class. */
	protected static void shortCountdown(long ms) {
		System.setProperty("server.countdown.ms", Long.toString(ms));
	}

	@AfterClass
	public static void clearCountdown() {
		System.clearProperty("server.countdown.ms");
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with this text has shown (a later reply may toast over it). */
	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Clicks the view under root that shows exactly this text. */
	protected static boolean clickText(View root, String text) {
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
	protected static View dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d.getWindow().getDecorView();
			}
		}
		return null;
	}

	/** The body of a page the server serves. */
	protected static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen the last tap asked for, checked to be the expected one. */
	protected static Intent next(Class<? extends Activity> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the activity the last tap asked for, checking it is the expected screen. */
	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, next(screen)).setup().get();
	}

	/** The list's row i after its headers, as the list builds it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lsv_common);
	}

	/** What the server holds of the logged-in user. */
	protected static JSONObject serverUser() {
		return JSONObject.parseObject(call(cb -> bo().getUserData(cb, MyApplication.user.id)).getData());
	}

	/** The logged-in user buys n shares of a period from the balance. */
	protected static void buy(String fightId, int n) {
		assertEquals("Paid", call(cb -> bo().paymentGoodsFight(cb, "money", fightId, n + "", "n", "")).getDesc());
	}

	protected static JSONObject period(String fightId) {
		String data = call(cb -> bo().getGoodsInfoData(cb, fightId, "")).getData();
		return JSONObject.parseObject(data).getJSONObject("goodsFightMap");
	}

	/** What the cart or buy now hands to the order screen. */
	protected static Intent order(String fightIds, String nums, String... names) {
		return new Intent().putExtra("goods_fight_ids", fightIds).putExtra("goods_buy_nums", nums)
				.putExtra("is_shop_cart", "n").putExtra("goods_name", new ArrayList<String>(Arrays.asList(names)));
	}
}
