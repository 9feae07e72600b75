/*
 * Starts a BackendServer on a free port for each test and calls its /api endpoints over plain HTTP
 * the way the app does: form posts, one session cookie per Client, and JSON replies whose status
 * is "0" on success and "1" on refusal. The tests check the draw of a full period and the opening
 * of the next one, that a buy beyond the balance changes nothing, a coupon's single use and
 * spending condition, and the account checks for email and phone sign-up. Each email user from
 * signUp begins with 50 coins, and the balance assertions count from that.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The server's own rules: the draw, coupons, the balance and the account checks. */
public class ServerRulesTest {

	private BackendServer server;

	@Before
	public void start() throws IOException {
		// The short countdown is set only while the server starts and cleared right after, so the
		// property lasts no longer than this startup; a full period then reveals in about 1.5 s,
		// well inside the 10 s polling limit.
		System.setProperty("server.countdown.ms", "1500");
		try {
			// Port 0 lets the system choose a free port; base() asks the server for the real one.
			server = BackendServer.start(0);
		} finally {
			System.clearProperty("server.countdown.ms");
		}
	}

	@After
	public void stop() {
		server.stop();
	}

	/** One app user: keeps the session cookie as the app's HttpClient does. */
	class Client {
		/**
		 * cookie holds only the name=value part of the last Set-Cookie; id is filled in by signUp
		 * after login.
		 */
		String cookie, id;

		JSONObject post(String name, String... pairs) throws IOException {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				// pairs alternate name and value, so an odd count throws at pairs[i + 1]; only
				// values are URL-encoded. For example ("code", "SAVE10") gives code=SAVE10.
				form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(base() + "/api/" + name).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			String set = c.getHeaderField("Set-Cookie");
			if (set != null) {
				cookie = set.split(";")[0];
			}
			// HttpURLConnection.getInputStream throws on an HTTP error status, so these calls need
			// refusals to come back as normal replies with status "1".
			return JSONObject.parseObject(read(c.getInputStream()));
		}

		/** The data of a call that must succeed. */
		JSONObject ok(String name, String... pairs) throws IOException {
			// Asserts status "0", with the server's desc as the failure message, then returns the
			// data object.
			return data(post(name, pairs));
		}

		JSONObject buy(String fight, String count, String ticket) throws IOException {
			// Pays from the coin balance and not from the cart; an empty ticket means no coupon.
			return post("paymentGoodsFight", "pay_type", "money", "goods_fight_ids", fight, "goods_buy_nums", count,
					"is_shop_cart", "n", "ticket_send_id", ticket);
		}

		int money() throws IOException {
			return ok("getUserData", "user_id", id).getIntValue("user_money");
		}

		JSONObject period(String fight) throws IOException {
			return ok("getGoodsInfoData", "fight_id", fight, "user_id", id).getJSONObject("goodsFightMap");
		}

		JSONArray list(String name, String key, String... pairs) throws IOException {
			return ok(name, pairs).getJSONArray(key);
		}
	}

	String base() {
		return "http://127.0.0.1:" + server.getPort();
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// InputStream.transferTo needs Java 9 or later.
		in.transferTo(b);
		in.close();
		return b.toString("UTF-8");
	}

	static JSONObject data(JSONObject reply) {
		assertEquals(reply.getString("desc"), "0", reply.getString("status"));
		return reply.getJSONObject("data");
	}

	static void refused(JSONObject reply) {
		assertEquals("1", reply.getString("status"));
	}

	/** A new email user (50 coins from the seed), logged in. */
	Client signUp(String email) throws IOException {
		Client c = new Client();
		c.ok("addEmailUser", "email_login_id", email, "password", "secret1");
		c.id = c.ok("userEmailLogin", "email_login_id", email, "password", "secret1").getString("id");
		return c;
	}

	/** The id of a good's first period. */
	String fightOf(Client c, String goodId) throws IOException {
		// Period "1" is asked for, so this is each good's first period.
		return c.ok("getGoodsFightIdByPeriod", "good_id", goodId, "good_period", "1").getString("goods_fight_id");
	}

	@Test
	public void fullPeriodCountsDownIsDrawnByTheStatedRuleItsHolderWinsAndTheNextOpens() throws Exception {
		Client a = signUp("a@example.com"), b = signUp("b@example.com");
		// a takes 2 shares and b takes 3, filling the 5: the period goes to its countdown, period
		// 2 opens at once, and any further buy is refused.
		String fight = fightOf(a, "10"); // $5 Phone Credit: 5 shares
		data(a.buy(fight, "2", ""));
		data(b.buy(fight, "3", ""));
		JSONObject p = a.period(fight);
		assertEquals("倒计时", p.getString("status"));
		assertTrue(p.getLongValue("daojishi_time") > 0);
		assertEquals("2", p.getJSONObject("next_fight").getString("good_period"));
		refused(b.buy(fight, "1", ""));

		// Polls every 100 ms and fails after 10 s if the period has not been revealed.
		long end = System.currentTimeMillis() + 10000;
		while (!"已揭晓".equals(p.getString("status"))) {
			assertTrue("not revealed in time", System.currentTimeMillis() < end);
			Thread.sleep(100);
			p = a.period(fight);
		}
		long sum = 0;
		for (Object r : a.list("getFightRecordList", "fightRecordList", "fight_id", fight, "page", "1")) {
			String t = ((JSONObject) r).getString("fight_time_all"); // yyyy-MM-dd HH:mm:ss.SSS
			// substring(11) drops the date part, and the remaining HH:mm:ss.SSS becomes one
			// number, e.g. 12:30:45.123 gives 123045123.
			sum += Long.parseLong(t.substring(11).replaceAll("[:.]", ""));
		}
		// The winning number is 10000001 plus the sum modulo the share count: two records
		// 123045123 and 123045456 sum to 246090579, and 246090579 % 5 = 4 gives 10000005.
		String win = String.valueOf(10000001 + sum % 5);
		assertEquals(win, p.getString("win_num"));
		String aNums = a.list("getMoreFightNum", "fightRecordList", "fight_id", fight, "user_id", a.id).toString();
		// a bought first, so a holds 10000001 and 10000002 and b holds the other three; whichever
		// set contains the winning number names the winner.
		assertTrue(aNums.contains("10000001") && aNums.contains("10000002") && !aNums.contains("10000003"));
		Client winner = aNums.contains(win) ? a : b;
		assertEquals(winner.id, p.getJSONObject("win_user").getString("id"));
		JSONObject prize = winner.list("getFightWinRecordList", "fightWinRecordList", "user_id", winner.id, "page", "1")
				.getJSONObject(0);
		assertEquals(fight, prize.getString("id"));
		assertEquals("待发货", prize.getString("order_status"));
		// The public calculation page must show the same sum and the winning number in bold.
		String calc = read(new URL(base() + "/page/calcul?fight_id=" + fight).openStream());
		assertTrue(calc.contains("Sum = " + sum) && calc.contains("<b>" + win + "</b>"));

		// The next period opens in progress and empty.
		JSONObject next = a.period(p.getJSONObject("next_fight").getString("id"));
		assertEquals("进行中", next.getString("status"));
		assertEquals("0", next.getString("now_people"));
	}

	@Test
	public void buyBeyondTheBalanceChangesNothingAndABuyTakesExactlyThePrice() throws Exception {
		Client a = signUp("a@example.com");
		String fight = fightOf(a, "1"); // 600 shares of 1 coin
		// 51 shares at 1 coin need 51 coins against the 50 held, so the buy is refused with no
		// coins taken, no share counted and no record written.
		refused(a.buy(fight, "51", ""));
		assertEquals(50, a.money());
		assertEquals("0", a.period(fight).getString("now_people"));
		assertEquals(0, a.list("getFightRecordList", "fightRecordList", "fight_id", fight, "page", "1").size());

		// 7 shares cost exactly 7 coins, leaving 50 - 7 = 43.
		assertEquals("7", data(a.buy(fight, "7", "")).getString("pay_money"));
		assertEquals(43, a.money());
		assertEquals("7", a.period(fight).getString("now_people"));
	}

	@Test
	public void couponCodeWorksOnceIsRefusedBelowItsConditionAndLowersThePriceAtIt() throws Exception {
		Client a = signUp("a@example.com");
		String ticket = a.ok("addTicketById", "code", "SAVE10").getString("id"); // 10 off from 50
		// The same code can be redeemed only once per user.
		refused(a.post("addTicketById", "code", "SAVE10"));
		String fight = fightOf(a, "1");
		// 49 shares fall below the coupon's 50-coin condition, so the buy is refused and the
		// coupon stays in the type "1" list.
		refused(a.buy(fight, "49", ticket));
		assertEquals(50, a.money());
		assertEquals(1, a.list("getMyTicketList", "ticketList", "type", "1", "page", "1").size());

		// At 50 shares the coupon takes 10 off: 40 paid leaves 10 coins, and the coupon moves to
		// the type "2" list.
		assertEquals("40", data(a.buy(fight, "50", ticket)).getString("pay_money"));
		assertEquals(10, a.money());
		assertEquals("50", a.period(fight).getString("now_people"));
		assertEquals(ticket, a.list("getMyTicketList", "ticketList", "type", "2", "page", "1").getJSONObject(0)
				.getString("id"));
	}

	@Test
	public void takenEmailAndWrongOldPasswordAreRefused() throws Exception {
		Client a = signUp("a@example.com");
		// A taken email is refused even from a new client without a session.
		refused(new Client().post("addEmailUser", "email_login_id", "a@example.com", "password", "other1"));
		// A wrong old password is refused, and the first password still logs in afterwards, so
		// nothing changed.
		refused(a.post("updateUserEmailPassword", "email_login_id", "a@example.com", "old_password", "wrong1",
				"new_password", "new123"));
		a.ok("userEmailLogin", "email_login_id", "a@example.com", "password", "secret1");
	}

	@Test
	public void phoneSignUpNeedsTheCodeSentAndTakesAPhoneOnce() throws Exception {
		Client c = new Client();
		// The reply carries the sent code, so the test can use it; wrong is any other six-digit
		// value.
		String code = c.ok("getCode", "user_tel", "13800138000", "type", "1").getString("code");
		String wrong = code.equals("000000") ? "111111" : "000000";
		refused(c.post("addUser", "user_tel", "13800138000", "password", "abc123", "password_confirm", "abc123", "code",
				wrong));
		c.ok("addUser", "user_tel", "13800138000", "password", "abc123", "password_confirm", "abc123", "code", code);
		// Once the phone has an account, a sign-up code for it is refused.
		refused(c.post("getCode", "user_tel", "13800138000", "type", "1"));
	}
}
