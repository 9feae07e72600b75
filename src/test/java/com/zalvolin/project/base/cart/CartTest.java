/*
 * Drives the main screen's cart tab, plus the buy-now and count-edit screens, for a logged-in user
 * on the server. serverCart reads the server's cart back as "fightId:count" pairs, so each change
 * made on screen is checked both in the displayed total and on the server. shownRow finds a row's
 * view by data position so buttons inside it can be clicked. The tests also cover the
 * PayMainActivity extras, deletion, the over-limit and nothing-selected refusals, and that a
 * closed cart leaves no listeners behind.
 */
package com.zalvolin.project.base.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.AppTestBase;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.BuyNowActivity;
import com.zalvolin.project.base.app.activity.common.EditNumActivity;
import com.zalvolin.project.base.app.activity.common.ShopCarActivity;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.tabfour.PayMainActivity;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart tab and buy now, logged in against the stand-in server. */
public class CartTest extends AppTestBase {

	/** The row the list shows at a position (below its header), or null while it is not laid out. */
	static View shownRow(ListView list, int i) {
		// A ListView's children are only its laid-out views, counted from getFirstVisiblePosition
		// and including headers. For example, with one header and first visible 0, row 1 is child
		// 2.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The server's cart: "fightId:count" per row. */
	static String serverCart() {
		StringBuilder b = new StringBuilder();
		for (Object o : JSONObject.parseObject(call(cb -> bo().getShopCartList(cb)).getData()).getJSONArray("shopCartList")) {
			// Each pair gets a trailing space that trim removes at the end, e.g. "8:3 12:2"; an
			// empty cart gives "".
			b.append(((JSONObject) o).getString("goods_fight_id")).append(':')
					.append(((JSONObject) o).getString("goods_buy_num")).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void cartTabCountsDeletesSettlesAndGoesShopping() {
		signUpAndLogin("cart@example.com", "secret1");
		// Goods 8 and 12 are seeded with counts 2 and 3, matched by position in the two comma
		// lists.
		call(cb -> bo().addShopCart(cb, "8,12", "2,3"));
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		TextView badge = (TextView) main.findViewById(R.id.tab_bottom_three_tip);
		// The badge counts cart rows (2), not units.
		waitFor(() -> "2".contentEquals(badge.getText()));
		main.findViewById(R.id.tab_bottom_three_btn).performClick();
		View cart = main.findViewById(R.id.frag_four);
		TextView price = (TextView) cart.findViewById(R.id.tv_price);
		ListView list = (ListView) cart.findViewById(R.id.lsv_collect);
		// The price shows the total units, 2 + 3 = 5. The wait also needs both rows laid out
		// before their buttons are used.
		waitFor(() -> "5".contentEquals(price.getText()) && shownRow(list, 1) != null);
		assertTrue(texts(list).contains("$10 Gift Card") && texts(list).contains("Sunglasses"));

		shownRow(list, 0).findViewById(R.id.iv_add).performClick();
		shownRow(list, 0).findViewById(R.id.iv_add).performClick(); // before the reply: counts once
		waitFor(() -> !"5".contentEquals(price.getText()));
		// settle lets any second reply land so a double count would show. Goods 8 goes from 2 to 3
		// only, so the total is 3 + 3 = 6. Minus on row 1 then takes goods 12 from 3 to 2, for 5.
		settle();
		assertEquals("6", price.getText().toString());
		shownRow(list, 1).findViewById(R.id.iv_reduse).performClick();
		waitFor(() -> "5".contentEquals(price.getText()));
		assertEquals("8:3 12:2", serverCart());

		shownRow(list, 0).findViewById(R.id.input_num).performClick();
		// Tapping the count opens the edit screen. Entering 7 sets goods 8 to 7, so the total
		// becomes 7 + 2 = 9.
		EditNumActivity edit = open(EditNumActivity.class);
		((EditText) edit.findViewById(R.id.input_num)).setText("7");
		edit.findViewById(R.id.sureTv).performClick();
		waitFor(() -> edit.isFinishing() && "9".contentEquals(price.getText()));
		assertEquals("8:7 12:2", serverCart());

		// Outside edit mode this button settles the cart. The pay screen gets ids and counts as
		// comma lists in row order, "y" for a cart purchase, and names prefixed with their period.
		cart.findViewById(R.id.js_or_delt).performClick();
		Intent pay = next(PayMainActivity.class);
		assertEquals("8,12", pay.getStringExtra("goods_fight_ids"));
		assertEquals("7,2", pay.getStringExtra("goods_buy_nums"));
		assertEquals("y", pay.getStringExtra("is_shop_cart"));
		assertEquals("[(Period 1) $10 Gift Card, (Period 1) Sunglasses]", pay.getStringArrayListExtra("goods_name").toString());

		// main_top_right_tv switches the cart to edit mode. ll_wd_view then selects row 0, and
		// js_or_delt deletes it once the dialog's OK is clicked.
		cart.findViewById(R.id.main_top_right_tv).performClick();
		settle();
		shownRow(list, 0).findViewById(R.id.ll_wd_view).performClick();
		texts(list); // binds the rows again
		cart.findViewById(R.id.js_or_delt).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(android.R.string.ok));
		// Deleting goods 8 leaves one row, so the badge drops to 1 and the server keeps only 12:2.
		waitFor(() -> "1".contentEquals(badge.getText()));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.delete_success)));
		assertEquals("12:2", serverCart());
		assertFalse(texts(list).contains("$10 Gift Card"));

		// Go shopping switches back to the home tab and hides the cart.
		cart.findViewById(R.id.go_shopping).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_one).getVisibility());
		assertEquals(View.GONE, cart.getVisibility());
	}

	@Test
	public void buyNowPicksCountAndOpensOrderWithName() {
		signUpAndLogin("buy@example.com", "secret1");
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("fight_id", "9")).setup().get();
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("$50 Gift Card"));
		detail.findViewById(R.id.iv_now_join).performClick();
		BuyNowActivity buy = open(BuyNowActivity.class);
		// Two taps on plus end at 3, so the count starts at 1.
		buy.findViewById(R.id.iv_add).performClick();
		buy.findViewById(R.id.iv_add).performClick();
		buy.findViewById(R.id.sureTv).performClick();
		Intent pay = next(PayMainActivity.class);
		assertEquals("9", pay.getStringExtra("goods_fight_ids"));
		assertEquals("3", pay.getStringExtra("goods_buy_nums"));
		// "n" marks a direct purchase, against "y" from the cart.
		assertEquals("n", pay.getStringExtra("is_shop_cart"));
		assertTrue(pay.getStringArrayListExtra("goods_name").get(0).contains("$50 Gift Card"));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void emptyCountTakesPlusAndClosedCartStopsListening() throws Exception {
		// last_num and leave_num cap each screen's count at 5. No user is logged in for this test.
		BuyNowActivity buy = Robolectric.buildActivity(BuyNowActivity.class, new Intent().putExtra("last_num", 5)).setup().get();
		EditNumActivity edit = Robolectric.buildActivity(EditNumActivity.class, new Intent().putExtra("leave_num", 5)).setup().get();
		// Only the buy-now field is emptied. For both screens, minus then plus must end at 1.
		type(buy, R.id.input_num, "");
		for (Activity a : new Activity[] { buy, edit }) {
			click(a, R.id.iv_reduse);
			click(a, R.id.iv_add);
			assertEquals("1", ((EditText) a.findViewById(R.id.input_num)).getText().toString());
		}
		// Creating and then destroying a cart screen must leave both refresh managers with no
		// listeners, so the two counts sum to 0.
		Robolectric.buildActivity(ShopCarActivity.class).setup().destroy();
		assertEquals(0, listeners(RefreshCarMgr.newInstance()) + listeners(RefreshUserUIMsgMgr.newInstance()));
	}

	@Test
	public void overWhatIsLeftAndDeleteWithNothingSelectedAreRefused() {
		signUpAndLogin("check@example.com", "secret1");
		BuyNowActivity buy = Robolectric.buildActivity(BuyNowActivity.class, new Intent().putExtra("good_id", "10")
				.putExtra("goods_name", "$5 Phone Credit").putExtra("last_num", 5)).setup().get();
		((EditText) buy.findViewById(R.id.input_num)).setText("6");
		buy.findViewById(R.id.sureTv).performClick();
		assertEquals(buy.getString(R.string.common_max_chips, 5), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buy).getNextStartedActivity());

		call(cb -> bo().addShopCart(cb, "8", "1"));
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		View cart = main.findViewById(R.id.frag_four);
		// The price reads 1, the single unit seeded, once the cart has loaded.
		waitFor(() -> "1".contentEquals(((TextView) cart.findViewById(R.id.tv_price)).getText()));
		cart.findViewById(R.id.main_top_right_tv).performClick();
		// In edit mode with no row selected, delete is refused and the server cart stays at 8:1.
		cart.findViewById(R.id.js_or_delt).performClick();
		assertEquals(main.getString(R.string.please_select_delete_obj), ShadowToast.getTextOfLatestToast());
		assertEquals("8:1", serverCart());
	}
}
