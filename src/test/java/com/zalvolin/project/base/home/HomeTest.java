/*
 * Drives the real home screen under Robolectric against the test server, checking what the header
 * shows and how the goods list sorts, pages and reloads. It also checks which screen each header
 * entry, banner and search opens. Six of the tests start with openHome, which stores the home
 * fragment view and its goods ListView in the two fields that sortBy, firstGoods and the
 * assertions then read. Data is seeded through server calls inherited from HomeTestBase (selling,
 * buy, drawn, sharedWin) before any screen is opened, because each screen loads its data when it
 * is created. The last two tests switch the network off to check that failed loads stop
 * refreshing, and that closed screens leave no listeners on the shared refresh managers.
 */
package com.zalvolin.project.base.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.AdvertBannerWebViewActivity;
import com.zalvolin.project.base.app.activity.ImageBrowserActivity;
import com.zalvolin.project.base.app.activity.lg.LoginActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareDetailActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareMainActivity;
import com.zalvolin.project.base.app.activity.tabone.CommonQuestionActivity;
import com.zalvolin.project.base.app.activity.tabone.FenLeiMainActivity;
import com.zalvolin.project.base.app.activity.tabone.ProductsListActivity;
import com.zalvolin.project.base.app.activity.tabone.ProductsSearchActivity;
import com.zalvolin.project.base.app.activity.tabone.ProductsSearchResultActivity;
import com.zalvolin.project.base.app.fragment.tabthree.NewsFragment;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.datamgr.RefreshMainInfoMgr;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab and what its header opens: banner, search, categories, common questions, shares. */
public class HomeTest extends HomeTestBase {

	/**
	 * Root view of the home tab fragment (frag_one) in the most recently built main activity; set
	 * by openHome or directly by the offline test, null before either runs.
	 */
	private View home;
	/**
	 * Goods ListView inside home; firstGoods, sortBy and the row checks read it, so it must be set
	 * before they are called.
	 */
	private ListView goods;

	/**
	 * Builds and fully sets up a new main activity, then waits until some goods row contains a
	 * percent sign, which marks the first page as loaded. Each call replaces both fields with
	 * views of the new activity.
	 */
	private void openHome() {
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		home = main.findViewById(R.id.frag_one);
		goods = (ListView) home.findViewById(R.id.lsv_common);
		waitFor(() -> rows(goods).contains("%"));
	}

	/**
	 * Text of the first cell of the first grid row, the top-left good; the assertions expect it to
	 * start with the good's name followed by a '|' separator.
	 */
	private String firstGoods() {
		return texts(cell(goods, 0, 0));
	}

	/**
	 * Clicks a header sort tab by its view id, then waits again for goods rows carrying a percent
	 * sign.
	 */
	private void sortBy(int tab) {
		home.findViewById(tab).performClick();
		waitFor(() -> rows(goods).contains("%"));
	}

	/**
	 * Reads the shared top bar title of any screen; the tests use it for counts such as "Gift
	 * Cards(3)" and image positions such as "1/1".
	 */
	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.top_title)).getText().toString();
	}

	@Test
	public void homeTabShowsHeaderAndSortsPagesAndReloadsGoods() {
		// drawn signs up a user who buys all 5 shares of Phone Credit so that its period is
		// revealed; that result feeds the winner line in the header, and the user stays logged in
		// for the buys below.
		drawn("ann@example.com", "Phone Credit", 5);
		// The gift card id is kept because the same period is bought again before the reload
		// check.
		String giftCard = selling("$10 Gift Card");
		buy(giftCard, 3);
		buy(selling("Smartphone"), 2);
		openHome();
		String header = texts(home);
		assertTrue(header.contains("New: Smartphone X"));
		assertTrue(header.contains("Congratulations to Test User on winning (Period 1) $5 Phone Credit!"));
		assertTrue(header.contains("Phones & Digital"));
		// In the default order the $10 Gift Card comes first.
		assertTrue(firstGoods().startsWith("$10 Gift Card|"));

		// view21, view31 and view41 are sort tabs; clicking view31 or view41 a second time
		// reverses that sort, as the opposite first goods below show.
		sortBy(R.id.view21);
		assertTrue(firstGoods().startsWith("$5 Phone Credit|"));
		sortBy(R.id.view31);
		assertTrue(firstGoods().startsWith("$10 Gift Card|"));
		sortBy(R.id.view31);
		assertTrue(firstGoods().startsWith("Smartphone X 128GB|"));
		sortBy(R.id.view41);
		assertTrue(firstGoods().startsWith("Smartphone X 128GB|"));
		sortBy(R.id.view41);
		assertTrue(firstGoods().startsWith("$5 Phone Credit|"));
		// Tablet is not on the first page; scrolling to the end loads it, and the toast shows it
		// was the last page.
		assertFalse(rows(goods).contains("Tablet"));

		scrollToEnd(goods);
		waitFor(() -> rows(goods).contains("Tablet 10 inch"));
		assertTrue(ShadowToast.showedToast("No more items"));

		// Two more shares make 3 + 2 = 5 of the gift card's 10 bought, so after the pull its row
		// shows 50%. The reload returns to the first page only, so Tablet is gone again.
		buy(giftCard, 2);
		pull(goods);
		waitFor(() -> rows(goods).contains("50%"));
		assertFalse(rows(goods).contains("Tablet"));

		// view2 opens the product list for the header's category; its title carries the goods
		// count in parentheses.
		home.findViewById(R.id.view2).performClick();
		ProductsListActivity list = open(ProductsListActivity.class);
		waitFor(() -> title(list).equals("Phones & Digital(4)"));
	}

	@Test
	public void bannerTapOpensTheAdvertPageOrTheImage() {
		openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_bannerviewpager);
		Intent advert = null;
		Intent image = null;
		// Each banner page is clicked in turn and the intent it starts is sorted by target class;
		// the test needs at least one banner of each kind among the pager's children.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.glo_city_banner_img).performClick();
			Intent started = nextStarted();
			if (started.getComponent().getClassName().equals(AdvertBannerWebViewActivity.class.getName())) {
				advert = started;
			} else {
				image = started;
			}
		}
		AdvertBannerWebViewActivity page = Robolectric.buildActivity(AdvertBannerWebViewActivity.class, advert).setup().get();
		assertEquals("New: Smartphone X", title(page));
		// The advert page loads the goods page for good 1, built from the API base URL by
		// replacing its /api/ segment.
		assertEquals(Config.URL_API.replace("/api/", "/page/goods?good_id=1"),
				shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_view_layout)).getChildAt(0)).getLastLoadedUrl());
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, image).setup().get();
		// The image banner passes its images in the image_browser_imgs extra; with one image the
		// browser's title reads 1/1.
		assertTrue(image.getStringArrayExtra("image_browser_imgs")[0].endsWith("/img/advert/2.png"));
		assertEquals("1/1", title(browser));
	}

	@Test
	public void searchByHotKeyOrWordAndAddToCart() {
		openHome();
		home.findViewById(R.id.tab_one_search_ll).performClick();
		ProductsSearchActivity search = open(ProductsSearchActivity.class);
		ListView keys = (ListView) search.findViewById(R.id.lsv_common_key);
		waitFor(() -> texts(keys).contains("Backpack"));
		// Hot keys arrive in server order after the caption row, so row 2 is Gift Card, which the
		// results below confirm.
		assertEquals("Hot searches|\nPhone|\nGift Card|\nWatch|\nCoffee|\nBackpack|\n", texts(keys));
		row(keys, 2).performClick();
		ProductsSearchResultActivity result = open(ProductsSearchResultActivity.class);
		ListView found = (ListView) result.findViewById(R.id.lsv_common);
		waitFor(() -> texts(found).contains("$50 Gift Card"));
		// Period 1 of the $10 Gift Card leads the results, with all 10 of its shares remaining.
		assertTrue(texts(found).startsWith("Period 1: $10 Gift Card|Total 10|Remaining: |10|"));

		// While logged out, the add button shows a toast and starts the login screen instead;
		// after signing up, the same button adds the good.
		row(found, 0).findViewById(R.id.addCarTv).performClick();
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		signUpAndLogin("bob@example.com", "secret1");
		row(found, 0).findViewById(R.id.addCarTv).performClick();
		waitForToast("Added to the cart");
		// The cart is read back from the server to confirm that the first result's good was added.
		String cart = call(cb -> bo().getShopCartList(cb)).getData();
		assertEquals("$10 Gift Card", JSONObject.parseObject(cart).getJSONArray("shopCartList").getJSONObject(0)
				.getString("good_name"));

		((EditText) search.findViewById(R.id.et_search)).setText(" watch ");
		// The key typed above has spaces around it, yet the new result screen still lists Smart
		// Watch.
		search.findViewById(R.id.top_right).performClick();
		ProductsSearchResultActivity typed = open(ProductsSearchResultActivity.class);
		waitFor(() -> texts(typed.findViewById(R.id.lsv_common)).contains("Smart Watch"));
	}

	@Test
	public void emptySearchKeyIsRefused() {
		// A key made only of spaces is refused with a toast, and no screen is started.
		ProductsSearchActivity search = Robolectric.buildActivity(ProductsSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("  ");
		search.findViewById(R.id.top_right).performClick();
		assertEquals("Enter a search keyword", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void categoriesListTheirGoodsToAddOneOrAll() {
		signUpAndLogin("cat@example.com", "secret1");
		openHome();
		home.findViewById(R.id.view1).performClick();
		FenLeiMainActivity types = open(FenLeiMainActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.listview);
		waitFor(() -> rows(typeList).contains("Fashion"));
		// Four categories in server order; row 2 is Gift Cards.
		assertEquals("Phones & Digital|\nHome Appliances|\nGift Cards|\nFashion|\n", rows(typeList));

		row(typeList, 2).performClick();
		ProductsListActivity cards = open(ProductsListActivity.class);
		// The title gives the category's goods count, 3.
		waitFor(() -> title(cards).equals("Gift Cards(3)"));
		ListView cardList = (ListView) cards.findViewById(R.id.lsv_common);
		assertTrue(rows(cardList).startsWith("(Period 1) $10 Gift Card|Total 10|"));
		row(cardList, 0).findViewById(R.id.addCarTv).performClick();
		waitForToast("Added to the cart");
		// Resetting the toasts makes the next wait require a second "Added to the cart" toast,
		// this time from top_right_title, which adds every good in the list.
		ShadowToast.reset();
		cards.findViewById(R.id.top_right_title).performClick();
		waitForToast("Added to the cart");
		Map<String, String> cart = new HashMap<String, String>();
		String data = call(cb -> bo().getShopCartList(cb)).getData();
		for (Object o : JSONObject.parseObject(data).getJSONArray("shopCartList")) {
			cart.put(((JSONObject) o).getString("good_name"), ((JSONObject) o).getString("goods_buy_num"));
		}
		// One $10 Gift Card from the row button plus one from add-all makes 2; each of the
		// category's other two goods is in the cart once. The TreeMap sorts by name so the string
		// compares in a fixed order.
		assertEquals("{$10 Gift Card=2, $5 Phone Credit=1, $50 Gift Card=1}", new java.util.TreeMap<String, String>(cart).toString());

		// ll_all lists every good, 12 in total.
		types.findViewById(R.id.ll_all).performClick();
		ProductsListActivity all = open(ProductsListActivity.class);
		waitFor(() -> title(all).equals("All goods(12)"));
	}

	@Test
	public void commonQuestionsOpenFromTheHomeHeader() throws Exception {
		openHome();
		home.findViewById(R.id.view4).performClick();
		CommonQuestionActivity faq = open(CommonQuestionActivity.class);
		// The FAQ web view must load the configured URL, and that URL is then fetched directly to
		// check the page it serves.
		String url = shadowOf((WebView) ((ViewGroup) faq.findViewById(R.id.web_view_layout)).getChildAt(0)).getLastLoadedUrl();
		assertEquals(Config.URL_COMMON_QUESTION, url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("How is the winner chosen?"));
		}
	}

	@Test
	public void sharesOpenFromTheHomeHeaderWithTheirDetail() {
		// sharedWin draws a period and posts a share for its winner before the home screen opens,
		// so the share list has it on its first load.
		sharedWin();
		openHome();
		home.findViewById(R.id.view3).performClick();
		ShareMainActivity shares = open(ShareMainActivity.class);
		ListView list = (ListView) shares.findViewById(R.id.lsv_common);
		waitFor(() -> rows(list).contains("It came fast"));
		assertTrue(rows(list).contains("Test User|"));
		assertTrue(rows(list).contains("(Period 1) $5 Phone Credit|"));
		row(list, 0).performClick();
		ShareDetailActivity detail = open(ShareDetailActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Credit arrived the same day"));
		android.view.ViewGroup imgs = (android.view.ViewGroup) detail.findViewById(R.id.ll_share_imgs);
		// Tapping the share's first image opens the browser on image 1 of 1.
		imgs.getChildAt(0).performClick();
		assertEquals("1/1", title(open(ImageBrowserActivity.class)));
	}

	/** Runs the next layout pass. */
	private static void frame() {
		// Advances the main looper's clock by 100 ms and runs whatever is due, so queued layout
		// and posted work happen between the offline steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void homeAndRevealListsOfflineStopSpinnersThenReloadAndStopListeningWhenClosed() throws Exception {
		signUpAndLogin("dan@example.com", "secret1");
		// A one-element array lets the loop update the id while the lambda below still captures an
		// effectively final variable.
		String[] id = new String[1];
		// Each round buys all 5 shares of the period currently selling, so eight periods are
		// filled; the wait covers the last one.
		for (int i = 0; i < 8; i++) {
			buy(id[0] = selling("Phone Credit"), 5);
		}
		waitFor(() -> period(id[0]).getString("status").equals("已揭晓"));
		// The controller is kept so the activity can be destroyed at the end; the fields are set
		// here by hand instead of through openHome.
		ActivityController<ModelA2MainActivity> main = Robolectric.buildActivity(ModelA2MainActivity.class).setup();
		home = main.get().findViewById(R.id.frag_one);
		goods = (ListView) home.findViewById(R.id.lsv_common);
		// The second tab's list is found in the same activity.
		ListView reveal = (ListView) main.get().findViewById(R.id.frag_two).findViewById(R.id.lsv_common);
		waitFor(() -> rows(goods).contains("%") && rows(reveal).contains("Phone Credit"));
		// a next page lost offline is asked for again
		online(false);
		scrollToEnd(goods);
		saidNoNetwork();
		online(true);
		// The second scroll to the end, now online, must request the page again, and that brings
		// Sunglasses in.
		scrollToEnd(goods);
		waitFor(() -> rows(goods).contains("Sunglasses"));

		// reloads empty the lists at once; scrolled before the reply, they show only what is left
		online(false);
		// While offline, each step starts a reload: a sort click, a pull on the goods, switching
		// to the second tab, a scroll on that list before notifying the main-info manager, then a
		// pull. Calling frame() lets each one start before the next.
		home.findViewById(R.id.view21).performClick();
		frame();
		pull(goods);
		main.get().findViewById(R.id.tab_bottom_two_btn).performClick();
		frame();
		reveal.scrollListBy(300);
		RefreshMainInfoMgr.newInstance().notifyDataSetChanged();
		frame();
		pull(reveal);
		frame();
		settle();
		// Once every failed reload has settled, neither list may still show the in-progress text.
		assertFalse(texts(home).contains("正在刷新") || texts(reveal).contains("正在刷新"));
		// the failed reloads don't block the next ones
		online(true);
		// Back online, one notification must reload both lists, which shows that the failed
		// attempts left nothing blocking them.
		RefreshMainInfoMgr.newInstance().notifyDataSetChanged();
		waitFor(() -> rows(goods).contains("%") && rows(reveal).contains("Phone Credit"));
		main.destroy();
		// Destroying the activity must unregister every listener its fragments added to the
		// singleton manager.
		assertEquals(0, listeners(RefreshMainInfoMgr.newInstance()));
	}

	@Test
	public void searchCategoriesGoodsAndNewsOfflineDropTheirSpinners() throws Exception {
		online(false);
		// One intent carries the extras for all three screens: key for the search, plus title and
		// an empty tab_id for the lists.
		Intent in = new Intent().putExtra("key", "watch").putExtra("title", "All").putExtra("tab_id", "");
		for (Class<? extends Activity> screen : Arrays.asList(ProductsSearchResultActivity.class,
				FenLeiMainActivity.class, ProductsListActivity.class)) {
			Robolectric.buildActivity(screen, in).setup();
			saidNoNetwork();
		}
		// NewsFragment is hosted in a plain FragmentActivity with type 0;
		// executePendingTransactions makes it build its view and start loading at once, so the
		// offline message can be checked right after.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		NewsFragment news = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt("type", 0);
		news.setArguments(args);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		saidNoNetwork();
		ListView list = (ListView) news.getView().findViewById(R.id.lsv_common);
		frame();
		pull(list);
		settle();
		assertFalse(texts(list).contains("正在刷新"));
		host.destroy();
		// Closing the host must remove the fragment's listener from the user-message refresh
		// manager.
		assertEquals(0, listeners(RefreshUserUIMsgMgr.newInstance()));
	}
}
