/*
 * Covers start-up with a saved account and the main screen around it. splashToMain runs the
 * welcome screen until it starts the main screen. saveAccount writes the three preference keys the
 * silent login reads: type "1" with an email and password, or "2" with a Facebook id. Further
 * tests cover the me tab with and without a user, and a destroyed main screen receiving refresh
 * signals. They also cover the upgrade dialog, double back to exit, and how the push and sound
 * switches shape the JPush setup when the application is created again.
 */
package com.zalvolin.project.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.WelcomeActivity;
import com.zalvolin.project.base.app.activity.lg.LoginActivity;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.datamgr.RefreshHomeMgr;
import com.zalvolin.project.base.datamgr.RefreshMoreFightMgr;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start, silent login, tabs, version check, exit and the push settings. (No saved account: AppStartTest.) */
public class LaunchTest extends AccountTestBase {

	/**
	 * Writes straight to the shared preferences the splash reads before WelcomeActivity is built,
	 * so a later splash picks them up.
	 */
	private static void saveAccount(String type, String account, String pwd) {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.setValue(c, "app_type", type);
		SharedPreferencesUtil.setValue(c, "app_acount", account);
		SharedPreferencesUtil.setValue(c, "app_pwd", pwd);
	}

	/** Runs the splash to its end; returns the main screen it opens. */
	private static ModelA2MainActivity splashToMain() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// settle runs the pending login work, then the main looper is idled for four seconds of
		// clock so the splash's hand-off to the next screen can run.
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ModelA2MainActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is built from the exact intent the splash started, so any extras the
		// splash passed are kept.
		return Robolectric.buildActivity(ModelA2MainActivity.class, next).setup().get();
	}

	@Test
	public void savedAccountsLogInSilentlyAndMeTabShowsUser() {
		String id = signUpAndLogin("ann@example.com", "secret1").id;
		saveAccount("1", "ann@example.com", "secret1");
		MyApplication.user = null;
		ModelA2MainActivity main = splashToMain();
		assertEquals(id, MyApplication.user.id);
		main.findViewById(R.id.tab_bottom_four_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_five).getVisibility());
		// The me tab's texts begin with the nick name and the id joined by "|", e.g. "Test
		// User|ID：<id>|…". This shows the tab reads the silently logged-in user.
		assertTrue(texts(main.findViewById(R.id.frag_five)).startsWith("Test User|ID：" + id + "|"));

		// userLogin with id fb-42 and a null second argument creates the Facebook user, so the
		// silent login with type "2" must find that same id.
		String fbUser = JSONObject.parseObject(call(cb -> bo().userLogin(cb, "fb-42", null)).getData()).getString("id");
		saveAccount("2", "fb-42", "");
		MyApplication.user = null;
		splashToMain();
		assertEquals(fbUser, MyApplication.user.id);
	}

	@Test
	public void unreachableServerStillOpensMainScreen() {
		online(false);
		saveAccount("1", "ann@example.com", "secret1");
		splashToMain();
		// With the server unreachable the splash still reaches the main screen, but no user is
		// set.
		assertNull(MyApplication.user);
	}

	@Test
	public void closedMainScreenIgnoresTabSignals() {
		// Signals sent after the main screen is destroyed must not reach it; the test passes if
		// neither notify call throws.
		Robolectric.buildActivity(ModelA2MainActivity.class).setup().destroy();
		RefreshHomeMgr.newInstance().notifyDataSetChanged();
		RefreshMoreFightMgr.newInstance().notifyDataSetChanged();
	}

	@Test
	public void meTabWithNobodyLoggedInOpensSignIn() {
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bottom_four_btn).performClick();
		assertEquals(main.getString(R.string.common_login_first), toast());
		// With no user, the me tab toasts a login request and starts LoginActivity, while the home
		// tab stays visible and the me tab stays hidden.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_one).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.frag_five).getVisibility());
	}

	@Test
	public void newerServerVersionOffersDownload() {
		Context c = RuntimeEnvironment.getApplication();
		// Lowering the installed version name to 0.9 makes the server's 1.0 count as newer, so the
		// upgrade dialog appears.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionName = "0.9";
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		waitFor(() -> dialogWith("Bug fixes and a faster home page.") != null);
		// Confirming the upgrade must start a view intent on the server's download page.
		assertTrue(clickText(dialogWith("1.0"), main.getString(R.string.version_upgrade_confirm)));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Config.SERVER + "/page/download", view.getDataString());
	}

	@Test
	public void backTwiceExitsAndClearsUser() {
		signUpAndLogin("ann@example.com", "secret1");
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		// The first back press only shows the press-again toast and keeps the screen; the second
		// finishes it and clears the user.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.another_click_to_exit), toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertNull(MyApplication.user);
	}

	@Test
	public void pushAndSoundSettingsApplyAtNextStart() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// stopped is reset so the first onCreate can be seen to leave push running.
		JPushInterface.stopped = false;
		app.onCreate();
		assertFalse(JPushInterface.stopped);
		// With no saved switches, push stays on and builder 101 gets both sound and vibration, the
		// two flags ORed.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				JPushInterface.builders.get(101).notificationDefaults);

		// Both switches are written off with commit, so they are stored before onCreate runs
		// again. Push must then stop, and builder 101 keeps vibration only.
		app.getSharedPreferences(SharedPreferencesUtil.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("IS_PUSH", false).putBoolean("IS_SOUND", false).commit();
		app.onCreate();
		assertTrue(JPushInterface.stopped);
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.builders.get(101).notificationDefaults);
	}
}
