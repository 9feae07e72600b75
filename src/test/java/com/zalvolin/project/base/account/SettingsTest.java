/*
 * Checks the settings screen and the feedback screen against the server. For each of the about,
 * terms and privacy buttons it follows the started WebViewActivity and reads the URL its WebView
 * loaded. It then fetches that URL and matches the page title. Logout must clear the user and the
 * saved account and return to the main screen. The feedback tests cover storing trimmed text, the
 * service phone from the server, offline behaviour and refusing blank input.
 */
package com.zalvolin.project.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;
import com.zalvolin.project.base.app.activity.setting.AppSettingMainActivity;
import com.zalvolin.project.base.app.activity.setting.SuggestionActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings screen and the feedback screen. */
public class SettingsTest extends AccountTestBase {

	@Test
	public void pagesOpenFromServerAndLogOut() throws Exception {
		signUpAndLogin("ann@example.com", "secret1");
		AppSettingMainActivity settings = Robolectric.buildActivity(AppSettingMainActivity.class).setup().get();
		// The saved account is set here so the logout below can be seen to empty it.
		SharedPreferencesUtil.setValue(settings, "app_acount", "ann@example.com");
		int[] buttons = { R.id.about_us, R.id.service_protocal_btn, R.id.privacy_protocal_btn };
		String[] titles = { "About us", "Terms of service", "Privacy policy" };
		for (int i = 0; i < buttons.length; i++) {
			click(settings, buttons[i]);
			Intent intent = shadowOf(settings).getNextStartedActivity();
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			// The WebView is the first child of web_view_layout; the URL it last loaded is the one
			// fetched on the next line.
			String url = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.web_view_layout)).getChildAt(0)).getLastLoadedUrl();
			// The URL is passed as the failure message, so a wrong page names itself. The three
			// arrays are paired by index.
			assertTrue(url, get(url).contains("<title>" + titles[i] + "</title>"));
		}

		click(settings, R.id.login_out);
		// Logout asks for confirmation, and the dialog's OK button must be found and clicked.
		assertTrue(clickText(dialogWith(settings.getString(R.string.confirm_exit)), settings.getString(android.R.string.ok)));
		assertNull(MyApplication.user);
		assertEquals("", SharedPreferencesUtil.getValue(settings, "app_acount", ""));
		assertEquals(ModelA2MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsStoredAndServicePhoneShows() throws Exception {
		SuggestionActivity suggest = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		TextView phone = (TextView) suggest.findViewById(R.id.phoneTv);
		// The service phone comes from the server, so the test waits until it replaces the default
		// text shown offline.
		waitFor(() -> phone.getText().toString().contains("400-800-1234"));
		// Spaces are typed around the text on purpose: the server must store it trimmed, and the
		// field must be emptied after success.
		type(suggest, R.id.suggest_content, "  More phones, please  ");
		click(suggest, R.id.sugget_sure_btn);
		waitForToast(suggest.getString(R.string.feedback_success));
		assertEquals("", ((TextView) suggest.findViewById(R.id.suggest_content)).getText().toString());
		List<?> held = (List<?>) held("suggests");
		assertEquals("More phones, please", ((JSONObject) held.get(0)).getString("content"));
	}

	@Test
	public void feedbackScreenOffline() {
		online(false);
		SuggestionActivity suggest = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		saidNoNetwork();
		// Offline, the phone line keeps its default text.
		assertEquals("Our phone: 000000", ((TextView) suggest.findViewById(R.id.phoneTv)).getText().toString());
		type(suggest, R.id.suggest_content, "More phones, please");
		click(suggest, R.id.sugget_sure_btn);
		saidNoNetwork();
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		SuggestionActivity suggest = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		// Spaces alone count as empty: the refusal toast shows, and after settle nothing has been
		// stored.
		type(suggest, R.id.suggest_content, "   ");
		click(suggest, R.id.sugget_sure_btn);
		assertEquals(suggest.getString(R.string.content_cannot_be_empty), toast());
		settle();
		assertTrue(((List<?>) held("suggests")).isEmpty());
	}
}
