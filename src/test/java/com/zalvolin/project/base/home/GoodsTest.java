/*
 * Covers goods detail and past periods, the reveal tab, user profiles, news pages and offline
 * behaviour, all against the test server. Helpers such as drawn, sharedWin, selling and buy seed
 * periods and purchases before a screen loads. Each screen is built directly or taken from the
 * intent the previous screen started. Assertions compare the text that texts() joins with "|".
 * Lists are measured in data rows only, so header and footer views never count.
 */
package com.zalvolin.project.base.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.ImageBrowserActivity;
import com.zalvolin.project.base.app.activity.common.BuyNowActivity;
import com.zalvolin.project.base.app.activity.common.CalculDetailActivity;
import com.zalvolin.project.base.app.activity.common.HistoryAnswerActivity;
import com.zalvolin.project.base.app.activity.common.PersonCenterActivity;
import com.zalvolin.project.base.app.activity.common.ShopCarActivity;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.common.TWXQDetailActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareMainActivity;
import com.zalvolin.project.base.app.activity.tabone.ProductsSearchResultActivity;
import com.zalvolin.project.base.app.activity.tabthree.NewsDetailActivity;
import com.zalvolin.project.base.app.fragment.tabthree.NewsFragment;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.entity.UserEntity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Goods detail and past periods, the reveal tab, a user's profile and the news pages. */
public class GoodsTest extends HomeTestBase {

	/** The screen's text, list rows included. */
	private static String shown(android.app.Activity a) {
		// Reads every view in the window, so list rows that are laid out count as well as fixed
		// labels.
		return texts(a.getWindow().getDecorView());
	}

	/** The list's own header (the one the screen added), wherever the list is scrolled. */
	private static View header(ListView list) {
		// Asks the adapter for the view rather than reading child views, so the header is found
		// even when it has scrolled off. Requires at least one header view.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	private static int rowCount(ListView list) {
		// For example, 10 rows with one header and one footer give an adapter count of 12, and 12
		// - 1 - 1 = 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Opens the detail of the selling period of a good as search results show it. */
	private static ShopDetailActivity detailFromSearch(String key) {
		ProductsSearchResultActivity result = Robolectric.buildActivity(ProductsSearchResultActivity.class,
				new Intent().putExtra("key", key)).setup().get();
		ListView found = (ListView) result.findViewById(R.id.lsv_common);
		// Waits for at least one result before clicking the first row, which starts the detail
		// screen that open() takes.
		waitFor(() -> rowCount(found) > 0);
		row(found, 0).performClick();
		return open(ShopDetailActivity.class);
	}

	@Test
	public void goodsDetailShowsThePeriodRecordsAndItsActions() {
		drawn("ann@example.com", "$50 Gift Card", 50);
		UserEntity bob = signUpAndLogin("bob@example.com", "secret1");
		String second = selling("$50 Gift Card");
		for (int i = 0; i < 11; i++) {
			// Period 1 is already drawn. Eleven single-chip buys in period 2 leave 50 - 11 = 39
			// and make 11 records.
			buy(second, 1);
		}
		ShopDetailActivity detail = detailFromSearch("$50");
		ListView records = (ListView) detail.findViewById(R.id.lsv_common);
		// The first page holds 10 records, and the 11th arrives only with the next page.
		waitFor(() -> rowCount(records) == 10);
		String top = texts(header(records));
		assertTrue(top, top.contains("(Period 2) $50 Gift Card|"));
		assertTrue(top, top.contains("Total needed: 50|Remaining: 39|"));
		assertTrue(top, top.contains("You joined this period with 11 chips|"));
		// a second screen of the period keeps its own page; a footer load that found no network is asked again
		ListView again = list(Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("fight_id", second)).setup().get());
		waitFor(() -> rowCount(again) == 10);
		scrollToEnd(again);
		waitFor(() -> rowCount(again) == 11);
		online(false);
		scrollToEnd(records);
		saidNoNetwork();
		online(true);
		scrollToEnd(records);
		// The retry asks for the same page once more, so the count reaches exactly 11.
		waitFor(() -> rowCount(records) == 11);

		ViewPager images = (ViewPager) header(records).findViewById(R.id.home_bannerviewpager);
		images.getChildAt(0).findViewById(R.id.glo_city_banner_img).performClick();
		// The good has a single image, so the browser's title is "1/1".
		assertEquals("1/1", ((TextView) open(ImageBrowserActivity.class).findViewById(R.id.top_title)).getText());
		header(records).findViewById(R.id.tv_ckxq).performClick();
		Intent numbers = nextStarted();
		assertEquals(DuoBaoNumActivity.class.getName(), numbers.getComponent().getClassName());
		assertEquals(second + "/" + bob.id, numbers.getStringExtra("fight_id") + "/" + numbers.getStringExtra("user_id"));
		detail.findViewById(R.id.iv_now_join).performClick();
		Intent buyNow = nextStarted();
		assertEquals(BuyNowActivity.class.getName(), buyNow.getComponent().getClassName());
		// The remaining 39 travels as an int extra.
		assertEquals(second + "/39", buyNow.getStringExtra("good_id") + "/" + buyNow.getIntExtra("last_num", 0));

		detail.findViewById(R.id.iv_join_list).performClick();
		TextView badge = (TextView) detail.findViewById(R.id.shopCarNumTv);
		// Adding to the cart raises the badge to 1 and shows a toast.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
		assertTrue(ShadowToast.showedToast("Added to the cart"));
		detail.findViewById(R.id.shopCarView).performClick();
		ShopCarActivity cart = open(ShopCarActivity.class);
		waitFor(() -> shown(cart).contains("$50 Gift Card"));

		header(records).findViewById(R.id.ll_twxq).performClick();
		TWXQDetailActivity page = open(TWXQDetailActivity.class);
		// The graphic detail screen adds a WebView as the first child of web_view_layout and loads
		// the server's goods page in it.
		assertEquals(Config.SERVER + "/page/goods?good_id=9",
				shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_view_layout)).getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void pastPeriodsJumpToARevealedPeriodWithItsWinnerSharesAndNext() {
		UserEntity ann = sharedWin();
		// sharedWin leaves period 10 revealed with a winner and a shared post.
		String winNum = period("10").getString("win_num");
		signUpAndLogin("bob@example.com", "secret1");
		ShopDetailActivity detail = detailFromSearch("Phone Credit");
		ListView list = (ListView) detail.findViewById(R.id.lsv_common);
		waitFor(() -> texts(header(list)).contains("(Period 2) $5 Phone Credit"));
		header(list).findViewById(R.id.ll_wqjx).performClick();
		HistoryAnswerActivity history = open(HistoryAnswerActivity.class);
		ListView periods = (ListView) history.findViewById(R.id.lsv_common);
		// There are two periods: period 2, ongoing, in row 0, and period 1, revealed, in row 1.
		waitFor(() -> rowCount(periods) == 2);
		// Position getHeaderViewsCount() + 1 is row 1, period 1, so the detail opens with fight_id
		// 10.
		periods.performItemClick(row(periods, 1), periods.getHeaderViewsCount() + 1, 0);
		assertEquals("10", next(ShopDetailActivity.class).getStringExtra("fight_id"));
		assertTrue(texts(row(periods, 0)).contains("Period 2|Ongoing|"));
		assertTrue(texts(row(periods, 1)).contains("Test User|(Local network)|User ID: " + ann.id + "|Lucky number: |" + winNum));
		((EditText) history.findViewById(R.id.numEt)).setText("1");
		history.findViewById(R.id.lookTv).performClick();
		// Looking up period number 1 starts a detail screen. peekStarted only peeks, so open() can
		// still take that intent.
		waitFor(() -> peekStarted());

		ShopDetailActivity revealed = open(ShopDetailActivity.class);
		ListView records = (ListView) revealed.findViewById(R.id.lsv_common);
		waitFor(() -> texts(header(records)).contains("Revealed|(Period 1) $5 Phone Credit"));
		String top = texts(header(records));
		assertTrue(top, top.contains("Winner: |Test User|(Local network)|User ID: " + ann.id + "|Winner joined: |5 chips|"));
		assertTrue(top, top.contains("Lucky number: |" + winNum + "|"));
		assertTrue(shown(revealed).contains("Period 2 is ongoing"));
		revealed.findViewById(R.id.goNextIv).performClick();
		// goNextIv leads to the period that is selling now.
		assertEquals(selling("Phone Credit"), nextStarted().getStringExtra("fight_id"));
		header(records).findViewById(R.id.header_iv).performClick();
		assertEquals(ann.id, nextStarted().getStringExtra("user_id"));
		header(records).findViewById(R.id.jsxq_finish).performClick();
		CalculDetailActivity calcul = open(CalculDetailActivity.class);
		// The calculation page URL ends with the fight id, 10.
		assertEquals(Config.URL_CALCUL_DETAIL + "10",
				shadowOf((WebView) ((ViewGroup) calcul.findViewById(R.id.web_view_layout)).getChildAt(0)).getLastLoadedUrl());
		header(records).findViewById(R.id.ll_sdfx).performClick();
		ShareMainActivity shares = open(ShareMainActivity.class);
		waitFor(() -> shown(shares).contains("It came fast"));
	}

	@Test
	public void emptyPeriodNumberIsRefused() {
		HistoryAnswerActivity history = Robolectric.buildActivity(HistoryAnswerActivity.class,
				new Intent().putExtra("good_id", "1")).setup().get();
		history.findViewById(R.id.lookTv).performClick();
		// An empty period number only shows a toast.
		assertEquals("Enter a keyword", ShadowToast.getTextOfLatestToast());
		// Nothing is started when the number is empty.
		assertNull(nextStarted());
	}

	@Test
	public void revealTabCountsDownThenShowsTheWinner() {
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bottom_two_btn).performClick();
		ListView list = (ListView) main.findViewById(R.id.frag_two).findViewById(R.id.lsv_common);
		signUpAndLogin("ann@example.com", "secret1");
		String id = selling("Phone Credit");
		buy(id, 5);
		// The tab was loaded before the purchase, so pulling refreshes it to pick up the new
		// period.
		pull(list);
		waitFor(() -> rowCount(list) == 1);
		View cell = cell(list, 0, 0);
		assertTrue(texts(cell).contains("(Period 1) $5 Phone Credit"));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ll_view2).getVisibility());
		// The pattern accepts 00:00:00 to 00:02:59, a countdown under three minutes.
		assertTrue(((TextView) cell.findViewById(R.id.timerTv)).getText().toString().matches("00:0[0-2]:[0-9]{2}"));

		waitFor(() -> period(id).getString("status").equals("已揭晓"));
		// The server status has changed. The 3 s idle lets the cell's client timer run out, after
		// which ll_view1 with the winner replaces ll_view2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String winNum = period(id).getString("win_num");
		waitFor(() -> texts(cell(list, 0, 0)).contains(winNum));
		assertEquals(View.VISIBLE, cell(list, 0, 0).findViewById(R.id.ll_view1).getVisibility());
		assertTrue(texts(cell(list, 0, 0)).contains("Test User"));
	}

	@Test
	public void profileShowsHeaderAndItsThreeTabs() {
		UserEntity ann = sharedWin();
		// Clearing the user shows a profile while logged out.
		MyApplication.user = null;
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("fight_id", "10")).setup().get();
		ListView records = (ListView) detail.findViewById(R.id.lsv_common);
		waitFor(() -> texts(header(records)).contains("Revealed|(Period 1)"));
		header(records).findViewById(R.id.header_iv).performClick();
		PersonCenterActivity person = open(PersonCenterActivity.class);
		waitFor(() -> shown(person).contains("ID: " + ann.id));
		assertTrue(texts(person.findViewById(R.id.tv_name)).contains("Test User"));
		assertEquals("Member|", texts(person.findViewById(R.id.tv_level)));
		View joined = person.findViewById(R.id.frag_dbjl);
		View won = person.findViewById(R.id.frag_zjjl);
		View shared = person.findViewById(R.id.frag_sdfx);
		waitFor(() -> texts(joined).contains("$5 Phone Credit") && texts(won).contains("$5 Phone Credit")
				&& texts(shared).contains("It came fast"));
		// view2 and view3 switch tabs, and each one shows its own fragment and hides the previous
		// one.
		person.findViewById(R.id.view2).performClick();
		assertEquals(View.GONE, joined.getVisibility());
		assertEquals(View.VISIBLE, won.getVisibility());
		person.findViewById(R.id.view3).performClick();
		assertEquals(View.GONE, won.getVisibility());
		assertEquals(View.VISIBLE, shared.getVisibility());
	}

	/** NewsFragment as a host activity shows it, with its "type" argument. */
	private static NewsFragment news(int type) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit right away, so getView() is not null when the fragment is returned.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void newsListsByTypeOpenAnArticleAndTheHelpPage() {
		// Types 0 to 2 are article lists, and type 3 is the help page in a WebView.
		ListView first = (ListView) news(0).getView().findViewById(R.id.lsv_common);
		waitFor(() -> rowCount(first) == 2);
		assertTrue(rows(first).contains("Welcome to the lucky shop") && rows(first).contains("New prizes this week"));
		first.performItemClick(row(first, 0), first.getHeaderViewsCount(), 0);
		NewsDetailActivity article = open(NewsDetailActivity.class);
		String text = shown(article);
		assertTrue(text, text.contains("Welcome to the lucky shop|"));
		assertTrue(text, text.contains("Share points: 5 Read points: 1|"));
		assertTrue(text, text.contains("when all shares are sold the winning number is computed"));

		ListView second = (ListView) news(1).getView().findViewById(R.id.lsv_common);
		waitFor(() -> rows(second).contains("Winner story: a $50 gift card"));
		ListView third = (ListView) news(2).getView().findViewById(R.id.lsv_common);
		waitFor(() -> rows(third).contains("Tip: use your coupons"));
		WebView help = (WebView) news(3).getView().findViewById(R.id.webview);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(Config.URL_NEW_HELP_INDEX_INFO, shadowOf(help).getLastLoadedUrl());
	}

	@Test
	public void offlineScreensDropTheirProgressSayNoNetworkAndRetry() {
		signUpAndLogin("ann@example.com", "secret1");
		// Going offline before building the screens makes their initial loads fail.
		online(false);
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("fight_id", "10")).setup().get();
		saidNoNetwork();
		click(detail, R.id.iv_now_join);
		HistoryAnswerActivity history = Robolectric.buildActivity(HistoryAnswerActivity.class,
				new Intent().putExtra("good_id", "10")).setup().get();
		saidNoNetwork();
		type(history, R.id.numEt, "1");
		click(history, R.id.lookTv);
		saidNoNetwork();
		Robolectric.buildActivity(PersonCenterActivity.class, new Intent().putExtra("user_id", "1")).setup();
		saidNoNetwork();
		online(true);
		// Try-again reloads the screen and hides the network error view once the load succeeds.
		click(detail, R.id.tv_try_again);
		waitFor(() -> detail.findViewById(R.id.network_error_view).getVisibility() == View.GONE);
	}

	@Test
	public void closedDetailLeavesNoObserverOrBannerTimer() throws Exception {
		ActivityController<ShopDetailActivity> screen = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("fight_id", selling("Smartphone"))).setup();
		ViewPager images = (ViewPager) header(list(screen.get())).findViewById(R.id.home_bannerviewpager);
		// The banner has three images.
		waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 3);
		screen.destroy();
		// Four seconds of looper time would let a banner timer that was still running move the
		// pager off page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, images.getCurrentItem());
		// Each of the three managers must be left with no listeners, so destroying the screen
		// unregisters it everywhere.
		for (Object bus : new Object[] { RefreshCarMgr.newInstance(), RefreshUserMsgMgr.newInstance(), RefreshUserUIMsgMgr.newInstance() }) {
			assertEquals(0, listeners(bus));
		}
	}

	private static boolean peekStarted() {
		// Peeks at the application's next started activity without removing it.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}
}
