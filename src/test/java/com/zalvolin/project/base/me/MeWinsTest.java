/*
 * Drives the app's "me" tab under Robolectric against the running server: participation records
 * filtered by tab, a prize going from awaiting shipment through consignee entry to shipped and
 * then shared, the checks before a share is published, the share browser, and a records page that
 * reloads after a network failure. Every test signs up and logs in a fresh user first, and four of
 * the six get a prize by buying out period 1 of good 10 through winPhoneCredit. Activities opened
 * by a click are built from the intent that click started (open, next), so the tests follow the
 * same navigation a user does. Pictures answers the photo picker's media queries with two
 * generated JPEGs. The static picked-photo list in MyApplication is emptied before each test so
 * one test's picks never reach the next.
 */
package com.zalvolin.project.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.ImageBrowserActivity;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.app.activity.tabfive.PublishShareActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareDetailActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareMainActivity;
import com.zalvolin.project.base.app.activity.tabfive.UpdateAddressActivity;
import com.zalvolin.project.base.app.activity.tabfive.WinHistoryActivity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.project.base.uis.ImageBucketChooseActivity;
import com.zalvolin.project.base.uis.ImageZoomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user's lucky-buy records, prizes and shares. */
public class MeWinsTest extends MeTestBase {

	/** The device's pictures, as MediaStore lists them: path, album id, album name. */
	public static class Pictures extends ContentProvider {
		/**
		 * Returned by every query, whatever the uri, selection or sort. Each row is path, album
		 * id, album name, so the caller's projection must have those three columns in that order;
		 * MatrixCursor.addRow rejects a row whose length differs from the column count. A test
		 * fills this list before registering the provider.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor's columns are the ones the caller asked for, so only the order of values
			// in rows ties them to names.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Insert, delete and update write nothing, and the counts they report are zero.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void noPicturesChosen() {
		// MyApplication.mDataList is static and outlives activities, so a picked photo would
		// otherwise carry into the next test's share grid.
		MyApplication.mDataList.clear();
	}

	static void tapItem(AdapterView<?> v, int i) {
		// Builds the cell's view from the adapter instead of taking a laid-out child, so cells not
		// yet drawn can be tapped; the same index is passed as both position and id.
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
	}

	/** Opens "my prizes" from the tab and waits for the first row to show the text. */
	static ActivityController<WinHistoryActivity> myWins(String shows) {
		// view2 on the tab starts the prize list; next() picks up that intent so the activity
		// built here is the one the click asked for.
		meTab().findViewById(R.id.view2).performClick();
		ActivityController<WinHistoryActivity> c = Robolectric.buildActivity(WinHistoryActivity.class,
				next(WinHistoryActivity.class)).setup();
		// The rows arrive from the server after setup, so this polls until the first matching text
		// appears; the controller is returned so tests can later pause().resume() to make the list
		// reload.
		waitFor(() -> texts(list(c.get())).contains(shows));
		return c;
	}

	@Test
	public void participationsInThreeTabsWithPeriodAndMyNumbers() {
		signUpAndLogin("me@example.com", "secret1");
		// Two shares of good 1 leave that period still selling, while winPhoneCredit fills and
		// draws period 1 of good 10, so the "all" tab must show one of each.
		buy("1", 2);
		winPhoneCredit();
		meTab().findViewById(R.id.view1).performClick();
		DuoBaoHistoryActivity records = open(DuoBaoHistoryActivity.class);
		ListView list = list(records);
		waitFor(() -> texts(list).contains("(Period 1) $5 Phone Credit") && texts(list).contains("Smartphone X"));

		// view2 keeps only the period still selling and view3 only the one already drawn; each
		// check waits because switching tabs reloads from the server.
		records.findViewById(R.id.view2).performClick();
		waitFor(() -> texts(list).contains("Smartphone X") && !texts(list).contains("Phone Credit"));
		records.findViewById(R.id.view3).performClick();
		waitFor(() -> texts(list).contains("Phone Credit") && !texts(list).contains("Smartphone X"));

		// With the view3 filter, row 0 is the phone-credit period, so clicking it must open its
		// detail with fight_id "10".
		View row = row(list, 0);
		row.performClick();
		assertEquals("10", next(ShopDetailActivity.class).getStringExtra("fight_id"));
		row.findViewById(R.id.tv_look_num).performClick();
		DuoBaoNumActivity nums = open(DuoBaoNumActivity.class);
		// The user bought all 5 shares, so their numbers are the period's whole range, 10000001 to
		// 10000005, the same numbering the server uses for the draw.
		waitFor(() -> texts(nums.findViewById(R.id.gridview)).equals(
				"10000001|\n10000002|\n10000003|\n10000004|\n10000005|\n"));
		assertEquals("You joined this period 5 times", ((TextView) nums.findViewById(R.id.descTv)).getText().toString());
	}

	@Test
	public void winAwaitingDeliveryTakesConsigneeThenShips() {
		signUpAndLogin("me@example.com", "secret1");
		winPhoneCredit();
		// A fresh prize sits at the 待发货 status, and its share button stays hidden until it ships.
		ActivityController<WinHistoryActivity> wins = myWins("待发货");
		View row = row(list(wins.get()), 0);
		assertEquals(View.GONE, row.findViewById(R.id.shaidan).getVisibility());

		row.findViewById(R.id.updateAdr).performClick();
		UpdateAddressActivity consignee = open(UpdateAddressActivity.class);
		type(consignee, R.id.name_et, "Ann");
		type(consignee, R.id.phone_et, "13800138000");
		type(consignee, R.id.address_et, "1 Main St");
		consignee.findViewById(R.id.sure_btn).performClick();
		waitFor(() -> consignee.isFinishing());
		// Saving the consignee must move the order to 已发货 on the server; this reads the server's
		// list directly, not the screen.
		JSONObject win = wins().getJSONObject(0);
		assertEquals("Ann 13800138000 1 Main St 已发货", win.getString("consignee_name") + " "
				+ win.getString("consignee_tel") + " " + win.getString("consignee_address") + " "
				+ win.getString("order_status"));

		// Pausing and resuming the controller makes the list load again, so the row shows the
		// shipped state and its share button appears.
		wins.pause().resume();
		waitFor(() -> texts(list(wins.get())).contains("Lucky Express"));
		assertEquals(View.VISIBLE, row(list(wins.get()), 0).findViewById(R.id.shaidan).getVisibility());
	}

	@Test
	public void shippedWinPublishesShareWithPickedPhotos() throws Exception {
		signUpAndLogin("me@example.com", "secret1");
		// With an address saved before the win, the prize is already listed as shipped, so myWins
		// waits for "Lucky Express" and the consignee step is skipped.
		call(cb -> bo().saveAddress(cb, "", "13800138000", "Ann", "", "", "1 Main St", "y"));
		winPhoneCredit();
		ActivityController<WinHistoryActivity> wins = myWins("Lucky Express");
		row(list(wins.get()), 0).findViewById(R.id.shaidan).performClick();
		ActivityController<PublishShareActivity> publish = Robolectric.buildActivity(PublishShareActivity.class,
				next(PublishShareActivity.class)).setup();
		PublishShareActivity p = publish.get();
		AdapterView<?> grid = (AdapterView<?>) p.findViewById(R.id.gridview);

		// Two 80x60 JPEGs are written to the app's external DCIM folder and listed by Pictures
		// under one album ("1", "Camera").
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
		Pictures.rows.clear();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File f = new File(dir, name);
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Pictures.rows.add(new Object[] { f.getPath(), "1", "Camera" });
		}
		// Registered under the "media" authority, which MediaStore uris use, so the picker's image
		// queries reach Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		// Granted so the picker's permission check passes before it queries the images.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

		// In the empty grid, cell 0 opens a popup; its Photo item starts the album chooser.
		tapItem(grid, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ImageBucketChooseActivity chooser = open(ImageBucketChooseActivity.class);
		// Picks the only album, then both of its images; the top-right button confirms and closes
		// the chooser.
		tapItem((AdapterView<?>) chooser.findViewById(R.id.lv_bucket), 0);
		tapItem((AdapterView<?>) chooser.findViewById(R.id.gv_images), 0);
		tapItem((AdapterView<?>) chooser.findViewById(R.id.gv_images), 1);
		chooser.findViewById(R.id.top_right_title).performClick();
		assertTrue(chooser.isFinishing());
		// After resume the grid rebuilds from the picked list: 2 photos plus one further cell
		// gives 3.
		publish.pause().resume();
		assertEquals(3, grid.getAdapter().getCount());
		// Runs the pending layout so the cells have real heights.
		shadowOf(Looper.getMainLooper()).idle();
		// Cells are 80dp tall: at density 1.5, 80 * 1.5 = 120 px. Photo cell 0 and the extra cell
		// 2 must match.
		int cellHeight = Math.round(80 * p.getResources().getDisplayMetrics().density);
		assertEquals(cellHeight, grid.getChildAt(0).getHeight());
		assertEquals(cellHeight, grid.getChildAt(2).getHeight());

		// Tapping a photo opens the zoom view at "1/2"; its top-right button removes the shown
		// photo, leaving "1/1", and on resume the grid drops to 1 photo plus the extra cell.
		tapItem(grid, 0);
		ImageZoomActivity zoom = open(ImageZoomActivity.class);
		assertEquals("1/2", ((TextView) zoom.findViewById(R.id.top_title)).getText().toString());
		zoom.findViewById(R.id.top_right_title).performClick();
		assertEquals("1/1", ((TextView) zoom.findViewById(R.id.top_title)).getText().toString());
		publish.pause().resume();
		assertEquals(2, grid.getAdapter().getCount());

		type(p, R.id.titleTv, "It came fast");
		type(p, R.id.contentEt, "Credit arrived the same day");
		// With a title and one photo the top-right button publishes; the activity finishes only
		// after the server accepts.
		p.findViewById(R.id.top_right_title).performClick();
		waitFor(() -> p.isFinishing());
		assertTrue(ShadowToast.showedToast("晒单成功"));
		JSONArray shares = JSONObject.parseObject(call(cb -> bo().getBaskList(cb, "10", "", 1)).getData())
				.getJSONArray("baskList");
		assertEquals("It came fast", shares.getJSONObject(0).getString("title"));
		// One URL with no comma ending in /upload/1.jpg, so only the single remaining photo was
		// uploaded.
		assertTrue(shares.getJSONObject(0).getString("imgs").matches("http://[^,]*/upload/1\\.jpg"));

		// After sharing, the prize row shows "Shared" and its share button is disabled so the
		// prize cannot be shared twice.
		wins.pause().resume();
		waitFor(() -> texts(list(wins.get())).contains("Shared|"));
		assertFalse(row(list(wins.get()), 0).findViewById(R.id.shaidan).isEnabled());
	}

	@Test
	public void shareWithoutTitleOrPhotoIsRefused() {
		signUpAndLogin("me@example.com", "secret1");
		// Opened directly with share_id "10" and no photos, since the @Before step emptied the
		// picked list.
		PublishShareActivity p = Robolectric.buildActivity(PublishShareActivity.class,
				new Intent().putExtra("share_id", "10")).setup().get();
		p.findViewById(R.id.top_right_title).performClick();
		// The title is checked before the photos: with no title the title message shows; with a
		// title but no photo the photo message shows, and the activity stays open either time.
		assertEquals("请输入晒单标题", toast());
		type(p, R.id.titleTv, "It came fast");
		p.findViewById(R.id.top_right_title).performClick();
		assertEquals("请选择晒单奖品", toast());
		assertFalse(p.isFinishing());
	}

	@Test
	public void mySharesOneShareAndItsPhotosInTheBrowser() {
		signUpAndLogin("me@example.com", "secret1");
		winPhoneCredit();
		// Published through the server with two image paths so the detail screen has exactly two
		// images to show.
		call(cb -> bo().publishFightBask(cb, "10", "It came fast", "Credit arrived the same day",
				"/img/goods/10/1.png,/img/goods/1/1.png"));
		meTab().findViewById(R.id.view3).performClick();
		ShareMainActivity mine = open(ShareMainActivity.class);
		waitFor(() -> texts(list(mine)).contains("It came fast|"));

		row(list(mine), 0).performClick();
		ShareDetailActivity share = open(ShareDetailActivity.class);
		waitFor(() -> texts(share.findViewById(android.R.id.content)).contains("Credit arrived the same day"));
		ViewGroup imgs = (ViewGroup) share.findViewById(R.id.ll_share_imgs);
		assertEquals(2, imgs.getChildCount());
		// Tapping the second image opens the browser on it: the title counts from 1 ("2/2"), the
		// pager from 0 (item 1).
		imgs.getChildAt(1).performClick();
		ImageBrowserActivity browser = open(ImageBrowserActivity.class);
		assertEquals("2/2", ((TextView) browser.findViewById(R.id.top_title)).getText().toString());
		assertEquals(1, ((ViewPager) browser.findViewById(R.id.vp_images)).getCurrentItem());
	}

	@Test
	public void recordsPageThatFailedOfflineLoadsOnTheNextPull() {
		signUpAndLogin("me@example.com", "secret1");
		// One purchase for each of goods 1 to 11 gives 11 records, one more than the first page
		// holds.
		for (int i = 1; i <= 11; i++) {
			buy(i + "", 1);
		}
		meTab().findViewById(R.id.view1).performClick();
		PullToRefreshListView list = (PullToRefreshListView) list(open(DuoBaoHistoryActivity.class));
		waitFor(() -> list.getRefreshAdapter().getCount() == 10);
		online(false);
		// Reports the whole list in view (12 of 12 items visible from item 0), the case that asks
		// for the next page; offline, that request fails and the no-network message shows.
		list.onScroll(list, 0, 12, 12);
		saidNoNetwork();
		online(true);
		// The same scroll online must load page 2, so a page that failed cannot count as loaded;
		// the 11th record then appears.
		list.onScroll(list, 0, 12, 12);
		waitFor(() -> list.getRefreshAdapter().getCount() == 11);
	}
}
