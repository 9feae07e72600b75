/*
 * Exercises the me tab and the account screens reached from it, against the test server. These
 * cover login and balance refresh, avatar upload through the album and crop flow, nickname,
 * addresses and city choice, messages, the rotary game page, invitations and phone change. Every
 * test signs up first, opens screens by clicking or building them, and then checks both the views
 * and the server's records through serverUser and serverAddresses, so a pass shows the change
 * reached the server. Results of activities started for a result are handed back by hand with
 * Robolectric shadows, since no real gallery or cropper runs. The last test turns the network off
 * to check each screen's failure path.
 */
package com.zalvolin.project.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.lg.AlbumSelectActivity;
import com.zalvolin.project.base.app.activity.lg.SignActivity;
import com.zalvolin.project.base.app.activity.tabfive.DaZhuanPanActivity;
import com.zalvolin.project.base.app.activity.tabfive.DaZhuanPanHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.app.activity.tabfive.InviteFriendActivity;
import com.zalvolin.project.base.app.activity.tabfive.MessageDetailActivity;
import com.zalvolin.project.base.app.activity.tabfive.MyMessageListActivity;
import com.zalvolin.project.base.app.activity.tabfive.UpdateAddressActivity;
import com.zalvolin.project.base.app.activity.tabfive.WinHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.ZiLiaoSetMainActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.AddAddressActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.AddressListActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.BindAlipayActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.ChooseCityActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.UpdateNickNameActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.UpdateTelActivity;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.datamgr.RefreshAddressListMgr;
import com.zalvolin.project.base.entity.Province;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab itself and the screens of the user's account: profile, addresses, messages, rotary game, invite. */
public class MeTabTest extends MeTestBase {

	/**
	 * Reads the signed-in user's addresses from the server as a JSON array, so the assertions
	 * don't depend on what the list view shows.
	 */
	static JSONArray serverAddresses() {
		return JSONObject.parseObject(call(cb -> bo().getUserAddressListData(cb)).getData()).getJSONArray("addressList");
	}

	/**
	 * Pixel width of the bitmap an ImageView shows, or 0 while it shows any other drawable or
	 * none; the tests use it to tell a loaded avatar from one not yet set.
	 */
	static int width(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void tabShowsUserAndRefreshReloadsBalance() {
		signUpAndLogin("me@example.com", "secret1");
		// The stored user is cleared and the user logs in again through the sign-in screen, so the
		// tab is built from that login rather than from the sign-up session.
		MyApplication.user = null;
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		type(sign, R.id.sign_login_email, "me@example.com");
		type(sign, R.id.sign_login_password, "secret1");
		sign.findViewById(R.id.sign_login_with_email).performClick();
		waitFor(() -> sign.isFinishing());

		View tab = meTab();
		// The tab shows the nickname, the numeric user id and a starting balance of 50 coins.
		assertTrue(texts(tab), texts(tab).contains("Test User|ID：10001|Balance: 50 coins|"));
		// the server's avatar placeholder is 300 px wide
		waitFor(() -> width((ImageView) tab.findViewById(R.id.header_iv)) == 300);

		// Buying 3 shares costs 3 coins, so after the refresh button reloads the user the balance
		// reads 50 - 3 = 47.
		buy("1", 3);
		tab.findViewById(R.id.refresh).performClick();
		waitFor(() -> texts(tab).contains("Balance: 47 coins"));
	}

	@Test
	public void profileUploadsPickedAvatarAndChangesNickname() {
		signUpAndLogin("me@example.com", "secret1");
		View tab = meTab();
		tab.findViewById(R.id.header_iv).performClick();
		// next() fetches the intent the tab started for the profile screen, and the screen is
		// built from it.
		ActivityController<ZiLiaoSetMainActivity> profile = Robolectric
				.buildActivity(ZiLiaoSetMainActivity.class, next(ZiLiaoSetMainActivity.class)).setup();
		ZiLiaoSetMainActivity z = profile.get();
		assertEquals("10001", ((TextView) z.findViewById(R.id.userId)).getText().toString());

		z.findViewById(R.id.shareBtn).performClick();
		// The album picker is started for a result; the test builds it from that intent and
		// answers its requests itself.
		IntentForResult pickAvatar = shadowOf(z).getNextStartedActivityForResult();
		AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, pickAvatar.intent).setup().get();
		album.findViewById(R.id.menu_view_select_local_photo).performClick();
		IntentForResult gallery = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		// The gallery pick returns a content URI; the album then asks for a crop, whose answer
		// carries a 150 px bitmap in the data extra.
		shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// Once the crop is handled the album finishes, and its result is handed back to the
		// profile screen as the system would deliver it.
		assertTrue(album.isFinishing());
		shadowOf(z).receiveResult(pickAvatar.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		waitForToast("Uploaded");
		// The server stores the upload, and both the profile icon and the me tab avatar become the
		// 150 px crop instead of the 300 px placeholder.
		assertTrue(serverUser().getString("user_header").endsWith("/upload/1.jpg"));
		waitFor(() -> width((ImageView) z.findViewById(R.id.share_icon)) == 150
				&& width((ImageView) tab.findViewById(R.id.header_iv)) == 150);

		z.findViewById(R.id.nickView).performClick();
		UpdateNickNameActivity nick = open(UpdateNickNameActivity.class);
		type(nick, R.id.nickEt, "Lucky Me");
		nick.findViewById(R.id.btn).performClick();
		waitFor(() -> nick.isFinishing());
		// Pausing and resuming makes the profile screen show the nickname that was saved from the
		// other screen.
		profile.pause().resume();
		assertEquals("Lucky Me", ((TextView) z.findViewById(R.id.nickTv)).getText().toString());
		assertEquals("Lucky Me", serverUser().getString("nick_name"));
	}

	@Test
	public void addressesAddEditMakeDefaultDeleteAndCityPick() {
		signUpAndLogin("me@example.com", "secret1");
		meTab().findViewById(R.id.header_iv).performClick();
		open(ZiLiaoSetMainActivity.class).findViewById(R.id.addressView).performClick();
		AddressListActivity addresses = open(AddressListActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.listview);
		// A new user has no addresses, so the list reports no data.
		waitForToast("No data");

		// Each row holds the name, phone and street typed into the add form.
		String[][] typed = { { "Ann", "13800138000", "1 Main St" }, { "Bob", "13900139000", "2 High St" } };
		for (String[] t : typed) {
			addresses.findViewById(R.id.top_right_title).performClick();
			AddAddressActivity add = open(AddAddressActivity.class);
			type(add, R.id.name_et, t[0]);
			type(add, R.id.phone_et, t[1]);
			type(add, R.id.address_et, t[2]);
			add.findViewById(R.id.sure_btn).performClick();
			waitFor(() -> add.isFinishing());
		}
		// After both saves the list reloads to two rows, with Ann's address first.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(texts(row(list, 0)).startsWith("Ann|13800138000|1 Main St|"));

		row(list, 0).findViewById(R.id.edit_address_tv).performClick();
		AddAddressActivity edit = open(AddAddressActivity.class);
		type(edit, R.id.address_et, "1 Main Street");
		edit.findViewById(R.id.sure_btn).performClick();
		waitFor(() -> texts(list).contains("1 Main Street"));

		// Making the second address default must clear the flag on the first; is_default holds y
		// or n.
		row(list, 1).findViewById(R.id.default_address_tv).performClick();
		waitFor(() -> serverAddresses().getJSONObject(1).getString("is_default").equals("y"));
		assertEquals("n", serverAddresses().getJSONObject(0).getString("is_default"));

		// Deleting asks for confirmation; after OK, only Bob's address is left on the server and
		// in the list.
		row(list, 0).findViewById(R.id.delet_address_tv).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bob", serverAddresses().getJSONObject(0).getString("user_name"));
		assertEquals(1, serverAddresses().size());

		// The city picker is given a province id and name; province 2 lists three cities.
		Intent guangdong = new Intent().putExtra("province", 2).putExtra("province_name", "Guangdong");
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, guangdong).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.listview);
		waitFor(() -> cities.getAdapter().getCount() == 3);
		assertEquals("Guangzhou|\nShenzhen|\nFoshan|\n", texts(cities));
		// performItemClick counts header rows in its position, so adding getHeaderViewsCount picks
		// the second city, Shenzhen; it comes back as a Province in the result, and the picker
		// finishes.
		cities.performItemClick(row(cities, 1), cities.getHeaderViewsCount() + 1, 1);
		assertEquals("Shenzhen", ((Province) shadowOf(city).getResultIntent().getSerializableExtra("selectedCity")).name);
		assertTrue(city.isFinishing());
	}

	@Test
	public void emptyNicknameAndEmptyAddressFieldsAreRefused() {
		signUpAndLogin("me@example.com", "secret1");
		UpdateNickNameActivity nick = Robolectric.buildActivity(UpdateNickNameActivity.class).setup().get();
		type(nick, R.id.nickEt, "  ");
		nick.findViewById(R.id.btn).performClick();
		// Each form refuses in field order: nickname, then consignee name, phone, a phone too
		// short to be valid, and detailed address.
		assertEquals("Enter a new nickname", toast());

		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("Enter the consignee name", toast());
		type(add, R.id.name_et, "Ann");
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("Enter the phone number", toast());
		type(add, R.id.phone_et, "12345");
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("Invalid phone number", toast());
		type(add, R.id.phone_et, "13800138000");
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("Enter the detailed address", toast());

		// UpdateAddressActivity edits the consignee of order 1 and is checked for name, phone and
		// address the same way.
		UpdateAddressActivity consignee = Robolectric.buildActivity(UpdateAddressActivity.class,
				new Intent().putExtra("order_id", "1")).setup().get();
		consignee.findViewById(R.id.sure_btn).performClick();
		assertEquals("Enter the consignee name", toast());
		type(consignee, R.id.name_et, "Ann");
		consignee.findViewById(R.id.sure_btn).performClick();
		assertEquals("Enter the phone number", toast());
		type(consignee, R.id.phone_et, "13800138000");
		consignee.findViewById(R.id.sure_btn).performClick();
		assertEquals("Enter the detailed address", toast());
		// Once pending work has settled, the server still has the old nickname and no addresses,
		// so none of the refused forms sent a request.
		settle();
		assertEquals("Test User", serverUser().getString("nick_name"));
		assertEquals(0, serverAddresses().size());
	}

	@Test
	public void messagesListAndOneMessagesPage() throws Exception {
		signUpAndLogin("me@example.com", "secret1");
		meTab().findViewById(R.id.iv_msg).performClick();
		MyMessageListActivity messages = open(MyMessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lsv_common);
		waitFor(() -> texts(list).contains("Welcome|"));

		// A position equal to the header count selects the first message.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		MessageDetailActivity detail = open(MessageDetailActivity.class);
		String href = shadowOf((WebView) ((ViewGroup) detail.findViewById(R.id.web_view_layout)).getChildAt(0)).getLastLoadedUrl();
		// The detail's web view URL is fetched directly; the page greets the user by nickname.
		assertTrue(get(href).contains("Welcome to the lucky shop, Test User!"));
	}

	@Test
	public void rotaryGameSpinCreditsBalanceAndHistoryShowsIt() throws Exception {
		signUpAndLogin("me@example.com", "secret1");
		View tab = meTab();
		ActivityController<DaZhuanPanActivity> game = Robolectric.buildActivity(DaZhuanPanActivity.class).setup();
		String url = shadowOf((WebView) game.get().findViewById(R.id.webview)).getLastLoadedUrl();
		String page = get(url);
		// The game page, fetched from the web view's URL, shows the user's balance of 50.
		assertTrue(page, page.contains("Test User, your balance: <b id=\"money\">50</b>"));

		// the page's Spin button posts what its script says
		Matcher spin = Pattern.compile("x\\.open\\('POST','([^']*)'.*x\\.send\\('([^']*)'\\)").matcher(page);
		assertTrue(spin.find());
		// The regex captures the POST path and form body from the page script; the path is
		// resolved against the page URL, and the body is sent unchanged.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), spin.group(1)).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(spin.group(2).getBytes(StandardCharsets.UTF_8));
		}
		// operate_value in the reply's data is the number of coins won, and both checks below use
		// it.
		String won = JSONObject.parseObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("data").getString("operate_value");

		// top_right_title opens the game history, which must list the win.
		game.get().findViewById(R.id.top_right_title).performClick();
		DaZhuanPanHistoryActivity history = open(DaZhuanPanHistoryActivity.class);
		waitFor(() -> texts(history.findViewById(R.id.lsv_common)).contains("Won " + won + " coins"));

		game.pause().stop().destroy();
		// After the game closes, the me tab must show 50 plus the amount won, for example 55 for a
		// win of 5.
		waitFor(() -> texts(tab).contains("Balance: " + (50 + Integer.parseInt(won)) + " coins"));
	}

	@Test
	public void inviteFriendSharesTheUsersLink() {
		signUpAndLogin("me@example.com", "secret1");
		meTab().findViewById(R.id.view4).performClick();
		InviteFriendActivity invite = open(InviteFriendActivity.class);
		String link = ((TextView) invite.findViewById(R.id.tv_invite_link)).getText().toString();
		// The link is the configured invite URL followed by the user id 10001.
		assertEquals(Config.URL_INVITE + "10001", link);

		invite.findViewById(R.id.btn_invite).performClick();
		// Sharing starts a chooser that wraps a send intent whose text contains the same link.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Join me and win great prizes: " + link, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void phoneChangeIsJudgedByTheServer() throws Exception {
		// Another account is registered with 13900139000, using a code the server returns, so that
		// number is already taken.
		String code = JSONObject.parseObject(call(cb -> bo().getCode(cb, "13900139000", "1")).getData()).getString("code");
		call(cb -> bo().addUser(cb, "13900139000", "abc123", "abc123", code));
		signUpAndLogin("me@example.com", "secret1");
		UpdateTelActivity update = Robolectric.buildActivity(UpdateTelActivity.class).setup().get();
		// another account's phone is refused; a free one is taken and its code spent
		changeTel(update, "13900139000", "修改失败,请重试");
		changeTel(update, "13800138000", "修改成功");
		// The server record now carries the new phone number.
		assertEquals("13800138000", serverUser().getString("user_tel"));
		assertFalse(((Map<?, ?>) held("smsCodes")).containsKey("13800138000"));
	}

	/**
	 * Resets toasts so the waits match only this attempt, requests a code for the phone, types the
	 * code smsCode reads for it, submits, and waits for the expected result toast.
	 */
	void changeTel(Activity a, String tel, String result) throws Exception {
		ShadowToast.reset();
		type(a, R.id.phone_number, tel);
		click(a, R.id.get_sign);
		waitForToast("验证码已发送到您的手机");
		type(a, R.id.sign_number, smsCode(tel));
		click(a, R.id.verification);
		waitForToast(result);
	}

	@Test
	public void offlineScreensDropTheirDialogAndSayNoNetwork() {
		signUpAndLogin("me@example.com", "secret1");
		// One address is saved while online, so the list has a row whose default and delete
		// buttons can then fail offline.
		call(cb -> bo().saveAddress(cb, "", "13800138000", "Ann", "", "", "1 Main St", "n"));
		ActivityController<AddressListActivity> addresses = Robolectric.buildActivity(AddressListActivity.class).setup();
		ListView list = (ListView) addresses.get().findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		online(false);
		row(list, 0).findViewById(R.id.default_address_tv).performClick();
		saidNoNetwork();
		row(list, 0).findViewById(R.id.delet_address_tv).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		saidNoNetwork();
		// a closed list no longer reloads when the addresses change
		addresses.pause().stop().destroy();
		ShadowToast.reset();
		// After destroy, a refresh of the shared address manager must show no toast, which it
		// would if the closed list still reloaded offline.
		RefreshAddressListMgr.newInstance().refreshData();
		settle();
		assertEquals(0, ShadowToast.shownToastCount());

		// The add, Alipay and phone forms are filled with valid input, so each gets as far as its
		// request, which fails offline.
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		type(add, R.id.name_et, "Ann");
		type(add, R.id.phone_et, "13800138000");
		type(add, R.id.address_et, "1 Main St");
		click(add, R.id.sure_btn);
		saidNoNetwork();
		BindAlipayActivity alipay = Robolectric.buildActivity(BindAlipayActivity.class).setup().get();
		type(alipay, R.id.account, "ann@pay.example");
		type(alipay, R.id.name, "Ann");
		click(alipay, R.id.sureBtn);
		saidNoNetwork();
		UpdateTelActivity tel = Robolectric.buildActivity(UpdateTelActivity.class).setup().get();
		type(tel, R.id.phone_number, "13800138000");
		click(tel, R.id.get_sign);
		saidNoNetwork();
		type(tel, R.id.sign_number, "123456");
		click(tel, R.id.verification);
		saidNoNetwork();
		// Each list screen, built fresh while offline, must report no network on its first load.
		for (Class<? extends Activity> screen : Arrays.asList(AddressListActivity.class, ChooseCityActivity.class,
				DaZhuanPanHistoryActivity.class, MyMessageListActivity.class, WinHistoryActivity.class,
				DuoBaoHistoryActivity.class, DuoBaoNumActivity.class)) {
			Robolectric.buildActivity(screen).setup();
			saidNoNetwork();
		}
	}
}
