/*
 * Drives the payment screens end to end under Robolectric against the local test server, with a
 * newly signed-up user whose balance starts at 50 coins. Each test builds a screen directly or
 * follows the intent another screen started. It then reads server state back through the app's own
 * business calls, such as money(), period() and the cart list, to confirm what a payment changed.
 * PayPal flows stop at an unpaid billing page and must leave the balance and periods as they were.
 * Offline flows must close their progress dialog and report that there is no network.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.AppTestBase;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;
import com.zalvolin.project.base.app.activity.tabfive.ChongZhiHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.ChongZhiMainActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuiHuanActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.app.activity.tabfive.PaySuccessActivity;
import com.zalvolin.project.base.app.activity.tabfive.YouHuiQuanActivity;
import com.zalvolin.project.base.app.activity.tabfour.PayMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order screen, its coupons, paying from the balance or by PayPal, and recharging. */
public class PayTest extends AppTestBase {

	/**
	 * Throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int money() {
		// Fetches the logged-in user's record synchronously through call() and returns its
		// "user_money" field. fastjson's getIntValue gives 0 when the field is absent, so a
		// missing field reads as an empty balance.
		return JSONObject.parseObject(call(cb -> bo().getUserData(cb, MyApplication.user.id)).getData())
				.getIntValue("user_money");
	}

	@Test
	public void networkErrorsCloseTheDialogAndSaySo() {
		signUpAndLogin("offline@example.com", "secret1");
		PayMainActivity pay = Robolectric.buildActivity(PayMainActivity.class, order("12", "3", "Sunglasses")).setup().get();
		// Waiting until pay is enabled lets the online load finish before the network is cut. The
		// no-network message that follows then comes from the click alone.
		waitFor(() -> pay.findViewById(R.id.sureTv).isEnabled());
		online(false);
		click(pay, R.id.sureTv);
		saidNoNetwork();
		// Switching the pay type makes the second click go through the other payment path's error
		// handling.
		click(pay, R.id.rl_type_alipay);
		click(pay, R.id.sureTv);
		saidNoNetwork();
		// A fresh order screen built while offline fails on its initial load rather than on a
		// click.
		Robolectric.buildActivity(PayMainActivity.class, order("12", "3", "Sunglasses")).setup();
		saidNoNetwork();
		ChongZhiMainActivity recharge = Robolectric.buildActivity(ChongZhiMainActivity.class).setup().get();
		// The recharge screen's initial load also fails offline. Waiting for its dialog to close
		// keeps that failure apart from the one the pay click causes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(recharge, R.id.sureTv);
		saidNoNetwork();
		DuiHuanActivity redeem = Robolectric.buildActivity(DuiHuanActivity.class).setup().get();
		type(redeem, R.id.contentEt, "SAVE10");
		click(redeem, R.id.sureBtn);
		saidNoNetwork();
		Robolectric.buildActivity(YouHuiQuanActivity.class).setup();
		saidNoNetwork();
		Robolectric.buildActivity(ChongZhiHistoryActivity.class).setup();
		saidNoNetwork();
	}

	@Test
	public void recordsFooterLoadFailedOfflineLoadsThatPageAgain() throws Exception {
		signUpAndLogin("records@example.com", "secret1");
		for (int i = 0; i < 10; i++) { // 11 records: a full page and one
			get("http://127.0.0.1:" + server.getPort() + "/api/spinRotary?user_id=" + MyApplication.user.id);
		}
		ChongZhiHistoryActivity records = Robolectric.buildActivity(ChongZhiHistoryActivity.class).setup().get();
		ListView list = list(records);
		// The adapter count includes the list's header and footer views, so the wait is for more
		// than 11.
		waitFor(() -> list.getAdapter().getCount() > 11);
		online(false);
		// Selecting position 10 scrolls to the end of the list, where the footer asks for the next
		// page. Offline, that request fails.
		list.setSelection(10);
		saidNoNetwork();
		online(true);
		// Once back online, the same selection asks for the page again and brings in the oldest
		// record, the sign-up gift.
		list.setSelection(10);
		waitFor(() -> texts(list).contains("Sign-up gift"));
	}

	@Test
	public void orderFromCartTakesBestCouponOrAnotherAndPaysFromBalance() {
		signUpAndLogin("pay@example.com", "secret1");
		call(cb -> bo().addTicketById(cb, "WELCOME5"));
		call(cb -> bo().addTicketById(cb, "FREE2"));
		// The cart holds 10 chips of the $10 Gift Card and 12 of Sunglasses, as the success rows
		// later show, so the cart total is 22.
		call(cb -> bo().addShopCart(cb, "8,12", "10,12"));
		ModelA2MainActivity main = Robolectric.buildActivity(ModelA2MainActivity.class).setup().get();
		View cart = main.findViewById(R.id.frag_four);
		waitFor(() -> "22".contentEquals(((TextView) cart.findViewById(R.id.tv_price)).getText()));
		cart.findViewById(R.id.js_or_delt).performClick();
		PayMainActivity pay = open(PayMainActivity.class);
		// The screen chooses a coupon by itself. The welcome coupon brings 22 down to 17.
		waitFor(() -> text(pay, R.id.leftPriceTv).contains("17"));
		assertTrue(text(pay, R.id.priceTv).contains("22"));
		assertTrue(text(pay, R.id.isCarUserTv).contains("Welcome coupon"));

		pay.findViewById(R.id.rl_youhuiquan).performClick();
		Intent toCoupons = next(YouHuiQuanActivity.class);
		YouHuiQuanActivity coupons = Robolectric.buildActivity(YouHuiQuanActivity.class, toCoupons).setup().get();
		waitFor(() -> texts(list(coupons)).contains("Two coins off"));
		// Position getHeaderViewsCount() is the first data row. Choosing it leaves 22 - 2 = 20.
		list(coupons).performItemClick(null, list(coupons).getHeaderViewsCount(), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
		// The coupon screen was built separately rather than launched by pay, so its result is
		// handed back by hand.
		shadowOf(pay).receiveResult(toCoupons, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertTrue(text(pay, R.id.leftPriceTv).contains("20"));

		pay.findViewById(R.id.sureTv).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent done = next(PaySuccessActivity.class);
		// Paying 20 out of a balance of 50 leaves 30.
		assertEquals(30, money());
		// After the purchase, period 8 must carry the status string shown, and period 12 must
		// count the 12 chips as now_people.
		assertEquals("倒计时", period("8").getString("status"));
		assertEquals("12", period("12").getString("now_people"));
		assertEquals("[]", JSONObject.parseObject(call(cb -> bo().getShopCartList(cb)).getData())
				.getJSONArray("shopCartList").toString());
		// The server has emptied the cart, so the main screen hides its tab badge and the cart
		// fragment shows its empty view.
		waitFor(() -> main.findViewById(R.id.tab_bottom_three_tip).getVisibility() == View.GONE
				&& cart.findViewById(R.id.noGoodView).getVisibility() == View.VISIBLE);

		PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
		String rows = texts(success.findViewById(R.id.pay_success_buy_list));
		// texts() puts "|" after every text, so each row adds its title and its chip count.
		assertEquals("(Period 1) $10 Gift Card|10 chips|(Period 1) Sunglasses|12 chips|", rows);
		((ViewGroup) success.findViewById(R.id.pay_success_buy_list)).getChildAt(1).performClick();
		// Child 1 is the Sunglasses row, which is why the numbers screen receives fight_id 12.
		Intent numbers = next(DuoBaoNumActivity.class);
		assertEquals("12", numbers.getStringExtra("fight_id"));
		assertEquals(MyApplication.user.id, numbers.getStringExtra("user_id"));
		success.findViewById(R.id.pay_success_records).performClick();
		next(DuoBaoHistoryActivity.class);
		success.findViewById(R.id.pay_success_recharge).performClick();
		next(ModelA2MainActivity.class);
		// The recharge button returns to the main screen and finishes the success screen.
		assertTrue(success.isFinishing());
	}

	@Test
	public void tooSmallBalanceOffersRecharge() {
		signUpAndLogin("poor@example.com", "secret1");
		PayMainActivity exact = Robolectric.buildActivity(PayMainActivity.class,
				order("1", "50", "(Period 1) Smartphone X 128GB")).setup().get();
		waitFor(() -> exact.findViewById(R.id.sureTv).isEnabled());
		// A balance of exactly 50 covers an order of 50, so the recharge link stays hidden. An
		// order of 60 exceeds the balance.
		assertEquals(View.GONE, exact.findViewById(R.id.pay_main_recharge).getVisibility());
		PayMainActivity pay = Robolectric.buildActivity(PayMainActivity.class,
				order("1", "60", "(Period 1) Smartphone X 128GB")).setup().get();
		waitFor(() -> text(pay, R.id.accountMoneyTv).contains("not enough"));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_main_recharge).getVisibility());
		pay.findViewById(R.id.rl_type_accout).performClick();
		// Tapping the short balance option opens recharge and passes FROM_RECHARGE as "From".
		assertEquals(WebViewActivity.FROM_RECHARGE, next(ChongZhiMainActivity.class).getIntExtra("From", 0));
	}

	@Test
	public void payPalOrderOpensBillingPageThatStaysUnpaid() {
		signUpAndLogin("paypal@example.com", "secret1");
		PayMainActivity pay = Robolectric.buildActivity(PayMainActivity.class,
				order("12", "3", "(Period 1) Sunglasses")).setup().get();
		waitFor(() -> pay.findViewById(R.id.sureTv).isEnabled());
		pay.findViewById(R.id.rl_type_paypal).performClick();
		pay.findViewById(R.id.sureTv).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent page = next(WebViewActivity.class);
		// PayPal goes to a billing web page marked unpaid, and nothing is charged yet.
		assertTrue(page.getStringExtra("Content").contains("unpaid"));
		assertEquals(WebViewActivity.FROM_BUY, page.getIntExtra("FROM_PAY", 0));

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		web.findViewById(R.id.btn_top_return).performClick();
		assertTrue(web.isFinishing());
		// Going back finishes the page without starting anything else.
		assertNull(shadowOf(web).getNextStartedActivity());
		assertEquals(50, money());
		// Balance and period are unchanged: 50 coins and 0 people in period 12.
		assertEquals("0", period("12").getString("now_people"));
	}

	@Test
	public void rechargeShowsPricesPaysByPayPalUnpaidAndListsRecords() {
		signUpAndLogin("recharge@example.com", "secret1");
		ChongZhiMainActivity recharge = Robolectric.buildActivity(ChongZhiMainActivity.class).setup().get();
		waitFor(() -> "1 coin = $1".equals(text(recharge, R.id.chong_zhi_exchange)));
		recharge.findViewById(R.id.flag3).performClick();
		// flag3 selects the $30 package, at the rate of 1 coin = $1.
		assertEquals("$30", text(recharge, R.id.chong_zhi_pay_current));
		recharge.findViewById(R.id.rl_type_paypal).performClick();
		recharge.findViewById(R.id.sureTv).performClick();
		waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		Intent page = next(WebViewActivity.class);
		// The amount travels as a string extra next to the page content.
		assertEquals("30", page.getStringExtra("ChongZhiAmount"));
		assertTrue(page.getStringExtra("Content").contains("$30") && page.getStringExtra("Content").contains("unpaid"));

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		web.findViewById(R.id.btn_top_return).performClick();
		assertTrue(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
		// The page was left unpaid, so the balance is still 50.
		assertEquals(50, money());

		recharge.findViewById(R.id.top_right_title).performClick();
		ChongZhiHistoryActivity records = open(ChongZhiHistoryActivity.class);
		waitFor(() -> texts(list(records)).contains("Sign-up gift"));
		// The only record so far is the sign-up gift of +50.
		assertTrue(texts(list(records)).contains("+50"));
	}

	@Test
	public void couponTabsAndRedeemingACode() {
		signUpAndLogin("coupon@example.com", "secret1");
		call(cb -> bo().addTicketById(cb, "FREE2"));
		// After this payment from the balance, the first coupon tab must not list "Two coins off",
		// while the second tab must.
		call(cb -> bo().paymentGoodsFight(cb, "money", "12", "2", "n", "1"));
		YouHuiQuanActivity coupons = Robolectric.buildActivity(YouHuiQuanActivity.class).setup().get();
		coupons.findViewById(R.id.top_right_title).performClick();
		DuiHuanActivity redeem = open(DuiHuanActivity.class);
		((EditText) redeem.findViewById(R.id.contentEt)).setText("SAVE10");
		redeem.findViewById(R.id.sureBtn).performClick();
		waitForToast(redeem.getString(R.string.exchange_success));
		// A successful redeem clears the code field.
		assertEquals("", text(redeem, R.id.contentEt));

		YouHuiQuanActivity again = Robolectric.buildActivity(YouHuiQuanActivity.class).setup().get();
		waitFor(() -> texts(list(again)).contains("Save 10"));
		assertFalse(texts(list(again)).contains("Two coins off"));
		again.findViewById(R.id.view2).performClick();
		waitFor(() -> texts(list(again)).contains("Two coins off"));
		assertFalse(texts(list(again)).contains("Save 10"));
	}

	@Test
	public void emptyCodeAndCouponOverTheTotalAreRefused() {
		signUpAndLogin("refuse@example.com", "secret1");
		DuiHuanActivity redeem = Robolectric.buildActivity(DuiHuanActivity.class).setup().get();
		((EditText) redeem.findViewById(R.id.contentEt)).setText("  ");
		redeem.findViewById(R.id.sureBtn).performClick();
		assertEquals(redeem.getString(R.string.please_input_exchange_code), ShadowToast.getTextOfLatestToast());

		call(cb -> bo().addTicketById(cb, "SAVE10"));
		YouHuiQuanActivity coupons = Robolectric.buildActivity(YouHuiQuanActivity.class,
				new Intent().putExtra("is_shop", true).putExtra("payMoney", "49")).setup().get();
		waitFor(() -> texts(list(coupons)).contains("Save 10"));
		list(coupons).performItemClick(null, list(coupons).getHeaderViewsCount(), 0);
		assertEquals(coupons.getString(R.string.coupon_not_meet_requirement), ShadowToast.getTextOfLatestToast());
		// A refused coupon only shows the toast. The picker stays open and returns nothing.
		assertFalse(coupons.isFinishing());
	}
}
