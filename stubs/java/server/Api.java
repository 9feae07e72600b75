// Stand-in for the app's backend that can't be had here: one public method per /api/<name> call.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import server.Call.Fail;
import server.Store.Address;
import server.Store.Bask;
import server.Store.CartItem;
import server.Store.Credit;
import server.Store.Good;
import server.Store.Message;
import server.Store.Order;
import server.Store.Period;
import server.Store.Record;
import server.Store.Spin;
import server.Store.Ticket;
import server.Store.User;
import server.Store.Win;

/**
 * The API. Each public method taking a Call answers /api/&lt;its name&gt; with
 * {"status":"0"|"1","desc":..,"msg":..,"data":..}. Ids and counts are whole-number strings; lists come in
 * pages of 10. Calls with no user argument act for the session's user.
 */
public class Api {

	static final int PAGE = 10;

	private final Store s;

	Api(Store store) {
		this.s = store;
	}

	// ---- replies and small helpers

	static JSONObject ok(String desc, Object data) {
		JSONObject r = new JSONObject();
		r.put("status", "0");
		r.put("desc", desc);
		r.put("msg", desc);
		r.put("data", data == null ? new JSONObject() : data);
		return r;
	}

	static JSONObject ok(Object data) {
		return ok("ok", data);
	}

	static JSONObject failReply(String desc) {
		JSONObject r = new JSONObject();
		r.put("status", "1");
		r.put("desc", desc);
		r.put("msg", desc);
		return r;
	}

	static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.put((String) pairs[i], v instanceof Integer || v instanceof Long ? String.valueOf(v) : v);
		}
		return o;
	}

	static <T> List<T> page(List<T> rows, int page) {
		int from = Math.min(rows.size(), (page - 1) * PAGE);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	static <T> List<T> newestFirst(List<T> rows) {
		List<T> r = new ArrayList<T>(rows);
		Collections.reverse(r);
		return r;
	}

	static String today(int plusDays) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Store.clock() + plusDays * 86400000L));
	}

	static String place(String ip) {
		return ip.startsWith("127.") || ip.startsWith("0:0:0:0:0:0:0:1") || ip.startsWith("192.168.")
				|| ip.startsWith("10.") ? "Local network" : "Internet";
	}

	private static void need(boolean ok, String desc) {
		if (!ok) {
			throw new Fail(desc);
		}
	}

	private Period period(Call c) {
		Period p = s.period(c.p("fight_id"));
		need(p != null, "No such period: " + c.p("fight_id"));
		return p;
	}

	private User userArg(Call c) {
		User u = s.userById(c.p("user_id"));
		need(u != null, "No such user: " + c.p("user_id"));
		return u;
	}

	private Good goodArg(Call c) {
		Good g = s.good(c.p("good_id"));
		need(g != null, "No such goods: " + c.p("good_id"));
		return g;
	}

	// ---- JSON of the things

	JSONObject user(Call c, User u, boolean full) {
		JSONObject o = obj("id", u.id, "nick_name", u.nick, "user_header", c.url(u.header), "level_name",
				s.seed.getString("level_name"), "shoppCartNum", s.cartCount(u));
		if (full) {
			o.putAll(obj("email_login_id", u.email, "password", u.password, "fb_login_id", u.fbId, "user_money", u.money,
					"user_tel", u.tel, "payment_id", u.paymentId, "payment_name", u.paymentName, "first_name", u.first,
					"last_name", u.last, "create_time", Store.time(u.created)));
		}
		return o;
	}

	String goodImages(Call c, Good g) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= Math.max(1, g.images); i++) {
			b.append(i > 1 ? "," : "").append(c.url("/img/goods/" + g.id + "/" + i + ".png"));
		}
		return b.toString();
	}

	/** A period as the goods lists show it. */
	JSONObject shop(Call c, Period p) {
		Good g = p.good;
		return obj("id", p.id, "good_id", g.id, "goods_type_id", g.typeId, "good_name", g.name, "good_header",
				c.url("/img/goods/" + g.id + "/1.png"), "good_period", p.number, "good_single_price", g.price,
				"need_people", g.need, "now_people", p.now, "progress", p.now * 100 / g.need, "status", p.status,
				"create_time", Store.time(p.created), "lottery_time", Store.time(p.lotteryTime), "win_num",
				p.winNum == null ? "" : p.winNum);
	}

	/** Countdown fields: daojishi_time is the ms left before the draw. */
	void countdown(JSONObject o, Period p) {
		boolean on = p.status.equals(Store.COUNTDOWN);
		o.putAll(obj("is_show_daojishi", on ? "y" : "n", "daojishi_time",
				on ? Math.max(0, p.lotteryTime - Store.clock()) : 0L, "daojishi_message",
				on ? "Revealing soon" : p.status));
	}

	/** The winner of a drawn period; fight_time and count_num hold the winner's share count, as the app shows them. */
	JSONObject winUser(Call c, Period p) {
		Record r = p.winRecord;
		String count = String.valueOf(Store.countIn(p, r.user));
		return obj("id", r.user.id, "nick_name", r.user.nick, "user_header", c.url(r.user.header), "user_ip", r.ip,
				"user_ip_address", place(r.ip), "fight_time", count, "count_num", count, "fight_time_all",
				Store.timeMs(r.time));
	}

	/** A period with its winner's summary, for the lists of records and wins. */
	JSONObject withWinner(Call c, Period p) {
		JSONObject o = shop(c, p);
		if (p.winRecord != null) {
			User w = p.winRecord.user;
			o.putAll(obj("win_user_id", w.id, "nick_name", w.nick, "win_fight_time", Store.countIn(p, w)));
		} else {
			o.putAll(obj("win_user_id", "", "nick_name", "", "win_fight_time", ""));
		}
		return o;
	}

	JSONObject record(Call c, Record r) {
		StringBuilder nums = new StringBuilder();
		for (String n : r.nums) {
			nums.append(nums.length() > 0 ? "," : "").append(n);
		}
		return obj("id", r.id, "goods_fight_id", r.period.id, "user_id", r.user.id, "nick_name", r.user.nick,
				"user_header", c.url(r.user.header), "user_ip", r.ip, "user_ip_address", place(r.ip), "count_num",
				r.count, "fight_time_all", Store.timeMs(r.time), "fight_time", Store.timeMs(r.time), "fight_num",
				nums.toString());
	}

	JSONObject ticket(Ticket t) {
		return obj("id", t.id, "ticket_name", t.name, "ticket_value", t.value, "ticket_condition", t.condition,
				"valid_date", t.validDate, "type", usable(t) ? "1" : "2");
	}

	static boolean usable(Ticket t) {
		return !t.used && today(0).compareTo(t.validDate) <= 0;
	}

	JSONObject address(Address a) {
		return obj("id", a.id, "user_name", a.name, "user_tel", a.tel, "province", a.province, "city", a.city,
				"detail_address", a.detail, "is_default", a.isDefault);
	}

	JSONObject bask(Call c, Bask b) {
		StringBuilder imgs = new StringBuilder();
		for (String i : b.imgs.split(",")) {
			if (!i.isEmpty()) {
				imgs.append(imgs.length() > 0 ? "," : "").append(c.url(i));
			}
		}
		return obj("id", b.id, "imgs", imgs.toString(), "user_id", b.user.id, "user_header", c.url(b.user.header),
				"nick_name", b.user.nick, "create_time", Store.time(b.time), "title", b.title, "content", b.content,
				"good_period", b.period.number, "good_name", b.period.good.name, "goods_fight_id", b.period.id,
				"good_id", b.period.good.id);
	}

	JSONArray goodsTypes(Call c) {
		JSONArray types = new JSONArray();
		JSONArray seeded = s.seed.getJSONArray("goods_types");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject t = seeded.getJSONObject(i);
			types.add(obj("id", t.getString("id"), "goods_type_name", t.getString("goods_type_name"),
					"goods_type_header", c.url("/img/type/" + t.getString("id") + ".png")));
		}
		return types;
	}

	/** The selling period of each good matching a type ("" = any) and a name part ("" = any). */
	List<Period> selling(String typeId, String namePart) {
		List<Period> r = new ArrayList<Period>();
		for (Good g : s.goods) {
			if ((typeId.isEmpty() || g.typeId.equals(typeId))
					&& g.name.toLowerCase().contains(namePart.toLowerCase())) {
				r.add(s.current(g));
			}
		}
		return r;
	}

	JSONArray shops(Call c, List<Period> periods) {
		JSONArray a = new JSONArray();
		for (Period p : periods) {
			a.add(shop(c, p));
		}
		return a;
	}

	// ---- accounts

	public JSONObject addEmailUser(Call c) {
		String email = c.p("email_login_id").trim();
		need(!email.isEmpty() && !c.p("password").isEmpty(), "Email and password are required");
		need(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Invalid email address: " + email);
		need(s.userBy("email", email) == null, "This email is already registered");
		String nick = (c.p("first_name").trim() + " " + c.p("last_name").trim()).trim();
		User u = s.newUser(nick.isEmpty() ? email.substring(0, email.indexOf('@')) : nick);
		u.email = email;
		u.password = c.p("password");
		u.first = c.p("first_name").trim();
		u.last = c.p("last_name").trim();
		return ok("Signed up", user(c, u, true));
	}

	public JSONObject userEmailLogin(Call c) {
		User u = s.userBy("email", c.p("email_login_id").trim());
		need(u != null && u.password.equals(c.p("password")), "Wrong email or password");
		c.login(u);
		return ok("Logged in", user(c, u, true));
	}

	/** Facebook login by the Facebook user id; the first login creates the user. */
	public JSONObject userLogin(Call c) {
		String fbId = c.p("fb_login_id").trim();
		need(!fbId.isEmpty(), "No Facebook id given");
		User u = s.userBy("fb", fbId);
		if (u == null) {
			u = s.newUser("Facebook user " + fbId.substring(Math.max(0, fbId.length() - 4)));
			u.fbId = fbId;
		}
		c.login(u);
		return ok("Logged in", user(c, u, true));
	}

	/** Password reset by email: a new password is made and mailed (the mail shows at /page/mail?to=...). */
	public JSONObject setUserEmailPassword(Call c) {
		String email = c.p("email_login_id").trim();
		User u = s.userBy("email", email);
		need(u != null, "No account uses this email: " + email);
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			pwd.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(s.random.nextInt(31)));
		}
		u.password = pwd.toString();
		s.mails.add(obj("to", u.email, "subject", "Your new password", "body", "Your new password is " + u.password
				+ ". Log in with it and change it in the settings.", "time", Store.time(s.now())));
		return ok("A new password has been sent to " + u.email, null);
	}

	public JSONObject updateUserEmailPassword(Call c) {
		User u = s.userBy("email", c.p("email_login_id").trim());
		need(u != null && u.password.equals(c.p("old_password")), "The old password is wrong");
		need(!c.p("new_password").isEmpty(), "The new password is empty");
		u.password = c.p("new_password");
		return ok("Password changed", null);
	}

	/** An SMS code; with no SMS gateway here it comes back in data.code. type 1 sign-up, 2 reset, 3 bind. */
	public JSONObject getCode(Call c) {
		String tel = c.p("user_tel").trim();
		need(tel.matches("\\+?[0-9]{5,15}"), "Invalid phone number: " + tel);
		if (c.p("type").equals("1")) {
			need(s.userBy("tel", tel) == null, "This phone is already registered");
		} else if (c.p("type").equals("2")) {
			need(s.userBy("tel", tel) != null, "No account uses this phone");
		}
		String code = String.format("%06d", s.random.nextInt(1000000));
		s.smsCodes.put(tel, code);
		return ok("The code has been sent", obj("code", code));
	}

	private void useCode(Call c) {
		String tel = c.p("user_tel").trim();
		need(c.p("code").trim().equals(s.smsCodes.get(tel)), "Wrong verification code");
		s.smsCodes.remove(tel);
	}

	/** Phone sign-up. */
	public JSONObject addUser(Call c) {
		String tel = c.p("user_tel").trim();
		need(s.userBy("tel", tel) == null, "This phone is already registered");
		need(!c.p("password").isEmpty(), "The password is empty");
		need(c.p("password").equals(c.p("password_confirm")), "The two passwords differ");
		useCode(c);
		User u = s.newUser("User " + tel.substring(Math.max(0, tel.length() - 4)));
		u.tel = tel;
		u.password = c.p("password");
		return ok("Signed up", user(c, u, true));
	}

	/** Phone password reset. */
	public JSONObject updateUserPassword(Call c) {
		User u = s.userBy("tel", c.p("user_tel").trim());
		need(u != null, "No account uses this phone");
		need(!c.p("password").isEmpty(), "The password is empty");
		useCode(c);
		u.password = c.p("password");
		return ok("Password reset", null);
	}

	/** Binds a phone to a third-party account: the one of open_id if given (created if new), else the session's. */
	public JSONObject otherUserFirstLogin(Call c) {
		String tel = c.p("user_tel").trim();
		User u = c.p("open_id").isEmpty() ? c.user() : s.userBy("fb", c.p("open_id"));
		User owner = s.userBy("tel", tel);
		need(owner == null || owner == u, "This phone is bound to another account");
		useCode(c);
		if (u == null) {
			u = s.newUser("Facebook user");
			u.fbId = c.p("open_id");
		}
		u.tel = tel;
		if (c.session != u) {
			c.login(u);
		}
		return ok("Phone bound", user(c, u, true));
	}

	/** fields and values: comma lists of the same length, e.g. "payment_id,payment_name" / "acct,name". */
	public JSONObject updateUser(Call c) {
		User u = c.user();
		String[] fields = c.p("fields").split(",");
		String[] values = c.p("values").split(",", fields.length);
		need(values.length == fields.length, "Expected " + fields.length + " values");
		List<String> known = Arrays.asList("nick_name", "user_header", "payment_id", "payment_name");
		for (int i = 0; i < fields.length; i++) {
			need(known.contains(fields[i]), "Can't change " + fields[i]);
			need(!values[i].trim().isEmpty(), fields[i] + " is empty");
		}
		for (int i = 0; i < fields.length; i++) {
			String v = values[i].trim();
			if (fields[i].equals("nick_name")) {
				u.nick = v;
			} else if (fields[i].equals("user_header")) {
				u.header = v;
			} else if (fields[i].equals("payment_id")) {
				u.paymentId = v;
			} else {
				u.paymentName = v;
			}
		}
		return ok("Saved", user(c, u, true));
	}

	/** The whole user for its own session; others see the public part. */
	public JSONObject getUserData(Call c) {
		User u = userArg(c);
		return ok(user(c, u, c.session == u));
	}

	// ---- goods

	public JSONObject getIndexData(Call c) {
		JSONArray adverts = new JSONArray();
		JSONArray seeded = s.seed.getJSONArray("adverts");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject a = seeded.getJSONObject(i);
			adverts.add(obj("id", a.getString("id"), "title", a.getString("title"), "desc", a.getString("desc"),
					"url", c.url(a.getString("url")), "is_jump", a.getString("is_jump"), "header",
					c.url("/img/advert/" + a.getString("id") + ".png")));
		}
		JSONArray radio = new JSONArray();
		for (Period p : willKnow()) {
			if (p.winRecord != null && radio.size() < PAGE) {
				radio.add(obj("nick_name", p.winRecord.user.nick, "user_id", p.winRecord.user.id, "good_period",
						p.number, "good_name", p.good.name, "win_num", p.winNum));
			}
		}
		return ok(obj("advertisementList", adverts, "goodsTypeList", goodsTypes(c), "radiolist", radio));
	}

	/** order_name: now_people | create_time | progress | need_people; order_rule: asc | desc. */
	public JSONObject getIndexGoodsList(Call c) {
		final String by = c.p("order_name");
		final boolean desc = !c.p("order_rule").equals("asc");
		need(Arrays.asList("now_people", "create_time", "progress", "need_people", "").contains(by),
				"Can't sort by " + by);
		List<Period> list = selling("", "");
		Collections.sort(list, new Comparator<Period>() {
			@Override
			public int compare(Period a, Period b) {
				int r = Long.compare(key(a), key(b));
				r = desc ? -r : r;
				return r != 0 ? r : Integer.parseInt(a.good.id) - Integer.parseInt(b.good.id);
			}

			long key(Period p) {
				return by.equals("create_time") ? p.created : by.equals("progress") ? p.now * 100L / p.good.need
						: by.equals("need_people") ? p.good.need : p.now;
			}
		});
		return ok(obj("goodsList", shops(c, page(list, c.page()))));
	}

	public JSONObject getGoodsTypeData(Call c) {
		return ok(obj("goodsTypeList", goodsTypes(c)));
	}

	/** The goods of a type ("" = all), under the key goodsTypeList as the app reads it. */
	public JSONObject getGoodsTypeList(Call c) {
		return ok(obj("goodsTypeList", shops(c, selling(c.p("goods_type_id"), ""))));
	}

	public JSONObject getHotSearchData(Call c) {
		JSONArray keys = new JSONArray();
		for (Object k : s.seed.getJSONArray("hot_search")) {
			keys.add(obj("search_key", k));
		}
		return ok(obj("hotSearchList", keys));
	}

	public JSONObject getGoodsSearchList(Call c) {
		need(!c.p("key").trim().isEmpty(), "The search key is empty");
		return ok(obj("goodsSearchList", shops(c, selling("", c.p("key").trim()))));
	}

	/** One period: goodsFightMap, the user's numbers (myFightList, one per share) and the first record. */
	public JSONObject getGoodsInfoData(Call c) {
		Period p = period(c);
		JSONObject map = shop(c, p);
		countdown(map, p);
		Period next = s.current(p.good);
		map.putAll(obj("is_next", next != p ? "y" : "n", "good_imgs", goodImages(c, p.good), "good_href",
				c.url("/page/goods?good_id=" + p.good.id)));
		if (next != p) {
			map.put("next_fight", obj("id", next.id, "good_period", next.number));
		}
		if (p.winRecord != null) {
			map.put("win_user", winUser(c, p));
		}
		JSONArray mine = new JSONArray();
		JSONArray first = new JSONArray();
		for (Record r : p.records) {
			if (r.user.id.equals(c.p("user_id"))) {
				for (String n : r.nums) {
					mine.add(obj("fight_num", n, "fight_time", Store.timeMs(r.time)));
				}
			}
		}
		if (!p.records.isEmpty()) {
			first.add(record(c, p.records.get(0)));
		}
		return ok(obj("version", "normal", "goodsFightMap", map, "myFightList", mine, "firstFightList", first));
	}

	/** The records of a period, newest first. */
	public JSONObject getFightRecordList(Call c) {
		JSONArray rows = new JSONArray();
		for (Record r : page(newestFirst(period(c).records), c.page())) {
			rows.add(record(c, r));
		}
		return ok(obj("fightRecordList", rows));
	}

	/** The periods of a good, newest first. */
	public JSONObject getHistoryGoodsFightList(Call c) {
		JSONArray rows = new JSONArray();
		for (Period p : page(newestFirst(goodArg(c).periods), c.page())) {
			JSONObject o = shop(c, p);
			if (p.winRecord != null) {
				o.put("win_user", winUser(c, p));
			}
			rows.add(o);
		}
		return ok(obj("goodsFightHistoryList", rows));
	}

	public JSONObject getGoodsFightIdByPeriod(Call c) {
		Good g = goodArg(c);
		String n = c.p("good_period").trim();
		need(n.matches("[0-9]{1,9}") && Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= g.periods.size(),
				"No period " + n + " of " + g.name);
		return ok(obj("goods_fight_id", g.periods.get(Integer.parseInt(n) - 1).id));
	}

	/** Counting-down periods (soonest draw first), then drawn ones (latest first). */
	List<Period> willKnow() {
		List<Period> r = new ArrayList<Period>();
		for (Period p : s.periods) {
			if (!p.status.equals(Store.ONGOING)) {
				r.add(p);
			}
		}
		Collections.sort(r, new Comparator<Period>() {
			@Override
			public int compare(Period a, Period b) {
				boolean ca = a.status.equals(Store.COUNTDOWN), cb = b.status.equals(Store.COUNTDOWN);
				if (ca != cb) {
					return ca ? -1 : 1;
				}
				return ca ? Long.compare(a.lotteryTime, b.lotteryTime) : Long.compare(b.lotteryTime, a.lotteryTime);
			}
		});
		return r;
	}

	public JSONObject getWillDoGoodsList(Call c) {
		JSONArray rows = new JSONArray();
		for (Period p : page(willKnow(), c.page())) {
			JSONObject o = withWinner(c, p);
			countdown(o, p);
			o.put("play_num", o.getString("win_fight_time"));
			rows.add(o);
		}
		return ok(obj("willKnowFightList", rows));
	}

	public JSONObject getNewsList(Call c) {
		List<JSONObject> news = new ArrayList<JSONObject>();
		JSONArray seeded = s.seed.getJSONArray("news");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject n = seeded.getJSONObject(i);
			if (c.p("type").isEmpty() || c.p("type").equals(n.getString("type"))) {
				JSONObject o = new JSONObject();
				o.putAll(n);
				o.putAll(obj("header", c.url("/img/news/" + n.getString("id") + ".png"), "create_time",
						Store.time(s.started)));
				news.add(o);
			}
		}
		return ok(obj("newsList", page(news, c.page())));
	}

	// ---- cart, orders, payment

	/** good_ids "g1,g2" with nums "n1,n2": adds to the cart for each good's selling period, at most what is left. */
	public JSONObject addShopCart(Call c) {
		User u = c.user();
		String[] ids = c.p("good_ids").split(",");
		String[] nums = c.p("nums").split(",");
		need(!c.p("good_ids").isEmpty() && ids.length == nums.length, "Give one count per goods");
		for (int i = 0; i < ids.length; i++) {
			need(s.good(ids[i].trim()) != null, "No such goods: " + ids[i]);
			need(nums[i].trim().matches("[0-9]{1,6}") && Integer.parseInt(nums[i].trim()) > 0, "Invalid count: " + nums[i]);
		}
		for (int i = 0; i < ids.length; i++) {
			Good g = s.good(ids[i].trim());
			CartItem item = null;
			for (CartItem ci : s.cart) {
				if (ci.user == u && ci.good == g) {
					item = ci;
				}
			}
			if (item == null) {
				item = new CartItem();
				item.id = s.next("cart");
				item.user = u;
				item.good = g;
				s.cart.add(item);
			}
			item.period = s.current(g);
			item.num = Math.min(item.num + Integer.parseInt(nums[i].trim()), g.need - item.period.now);
		}
		return ok("Added to the cart", obj("shoppCartNum", s.cartCount(u)));
	}

	/** The cart; a row whose period has filled moves on to the good's selling period. */
	public JSONObject getShopCartList(Call c) {
		User u = c.user();
		JSONArray rows = new JSONArray();
		int all = 0;
		for (CartItem ci : s.cart) {
			if (ci.user != u) {
				continue;
			}
			if (!ci.period.status.equals(Store.ONGOING)) {
				ci.period = s.current(ci.good);
				ci.num = Math.max(1, Math.min(ci.num, ci.good.need - ci.period.now));
			}
			all += ci.num * ci.good.price;
			JSONObject o = shop(c, ci.period);
			o.putAll(obj("id", ci.id, "goods_fight_id", ci.period.id, "goods_buy_num", ci.num));
			rows.add(o);
		}
		return ok(obj("all_price", all, "shopCartList", rows));
	}

	private CartItem cartItem(User u, String id) {
		for (CartItem ci : s.cart) {
			if (ci.user == u && ci.id.equals(id)) {
				return ci;
			}
		}
		throw new Fail("No such cart item: " + id);
	}

	public JSONObject updateShopCart(Call c) {
		CartItem ci = cartItem(c.user(), c.p("id"));
		int n = c.num("num");
		int left = ci.good.need - ci.period.now;
		need(n >= 1, "The count must be at least 1");
		need(n <= left, "Only " + left + " shares are left");
		ci.num = n;
		return ok("Updated", obj("goods_buy_num", n));
	}

	public JSONObject delShopCart(Call c) {
		User u = c.user();
		List<String> ids = Arrays.asList(c.p("ids").split(","));
		for (Iterator<CartItem> it = s.cart.iterator(); it.hasNext();) {
			CartItem ci = it.next();
			if (ci.user == u && ids.contains(ci.id)) {
				it.remove();
			}
		}
		return ok("Deleted", obj("shoppCartNum", s.cartCount(u)));
	}

	/** goods_fight_ids "f1,f2" with goods_buy_nums "n1,n2": selling periods with the counts, checked. */
	private Map<Period, Integer> items(Call c) {
		String[] ids = c.p("goods_fight_ids").split(",");
		String[] nums = c.p("goods_buy_nums").split(",");
		need(!c.p("goods_fight_ids").isEmpty() && ids.length == nums.length, "Give one count per period");
		Map<Period, Integer> items = new LinkedHashMap<Period, Integer>();
		for (int i = 0; i < ids.length; i++) {
			Period p = s.period(ids[i].trim());
			need(p != null, "No such period: " + ids[i]);
			need(p.status.equals(Store.ONGOING), "Period " + p.number + " of " + p.good.name + " is no longer selling");
			need(nums[i].trim().matches("[0-9]{1,6}") && Integer.parseInt(nums[i].trim()) > 0, "Invalid count: " + nums[i]);
			int n = Integer.parseInt(nums[i].trim()) + (items.containsKey(p) ? items.get(p) : 0);
			need(n <= p.good.need - p.now, "Only " + (p.good.need - p.now) + " shares of " + p.good.name + " are left");
			items.put(p, n);
		}
		return items;
	}

	private static int total(Map<Period, Integer> items) {
		int all = 0;
		for (Map.Entry<Period, Integer> e : items.entrySet()) {
			all += e.getValue() * e.getKey().good.price;
		}
		return all;
	}

	/** The order screen: total, the usable coupons and the best one the total reaches; ratio and sign on top. */
	public JSONObject getOrderIndexData(Call c) {
		User u = c.user();
		int all = total(items(c));
		JSONArray list = new JSONArray();
		Ticket best = null;
		for (Ticket t : s.tickets) {
			if (t.user == u && usable(t)) {
				list.add(ticket(t));
				if (t.condition <= all && (best == null || t.value > best.value)) {
					best = t;
				}
			}
		}
		JSONObject r = ok(obj("all_price", all, "ticketList", list, "suiteTicket", best == null ? new JSONObject()
				: ticket(best)));
		r.put("ratio", s.seed.getFloatValue("ratio"));
		r.put("sign", s.seed.getString("sign"));
		return r;
	}

	/** Pays from the balance (pay_type "money"), with an optional coupon the total reaches; each period gives lucky numbers. */
	public JSONObject paymentGoodsFight(Call c) {
		User u = c.user();
		need(c.p("pay_type").equals("money"), "Only the balance can pay here; nothing was charged");
		Map<Period, Integer> items = items(c);
		int all = total(items);
		Ticket t = null;
		if (!c.p("ticket_send_id").isEmpty()) {
			for (Ticket x : s.tickets) {
				if (x.user == u && x.id.equals(c.p("ticket_send_id"))) {
					t = x;
				}
			}
			need(t != null && usable(t), "This coupon can't be used");
			need(t.condition <= all, "The order doesn't reach the coupon's condition of " + t.condition);
		}
		int pay = Math.max(0, all - (t == null ? 0 : t.value));
		need(u.money >= pay, "Not enough balance: " + pay + " coins needed, " + u.money + " left");
		u.money -= pay;
		if (t != null) {
			t.used = true;
		}
		JSONArray bought = new JSONArray();
		for (Map.Entry<Period, Integer> e : items.entrySet()) {
			bought.add(record(c, s.buy(u, e.getKey(), e.getValue(), c.ip)));
		}
		if (c.p("is_shop_cart").equals("y")) {
			for (Iterator<CartItem> it = s.cart.iterator(); it.hasNext();) {
				CartItem ci = it.next();
				if (ci.user == u && items.containsKey(ci.period)) {
					it.remove();
				}
			}
		}
		return ok("Paid", obj("pay_money", pay, "user_money", u.money, "fightRecordList", bought));
	}

	/** PayPal / WeChat / Alipay: the order is made; fb_pay is a stand-in page that says it stays unpaid. */
	public JSONObject genOrder(Call c) {
		Order o = new Order();
		o.user = c.user();
		need(c.p("pay_money").trim().matches("[0-9]{1,9}") && c.num("pay_money") > 0, "Invalid amount: " + c.p("pay_money"));
		o.id = s.next("payorder");
		o.subject = c.p("subject");
		o.payMoney = c.p("pay_money").trim();
		o.allMoney = c.p("all_money");
		o.fightIds = c.p("goods_fight_ids");
		o.buyNums = c.p("goods_buy_nums");
		o.time = s.now();
		s.orders.add(o);
		JSONObject r = ok("Order " + o.id + " created; it stays unpaid", obj("order_id", o.id, "order_status", o.status));
		r.put("fb_pay", Pages.billing(o, s.seed.getString("sign")));
		return r;
	}

	public JSONObject getPayInfo(Call c) {
		JSONObject r = ok(s.seed.getJSONObject("recharge_prices"));
		r.put("exchange", s.seed.getString("exchange"));
		return r;
	}

	/** What was added to the balance (sign-up gift, rotary game, recharges), newest first. */
	public JSONObject getMyAlreadyPayList(Call c) {
		User u = c.user();
		List<Credit> mine = new ArrayList<Credit>();
		for (Credit cr : s.credits) {
			if (cr.user == u) {
				mine.add(cr);
			}
		}
		JSONArray rows = new JSONArray();
		for (Credit cr : page(newestFirst(mine), c.page())) {
			rows.add(obj("create_time", Store.time(cr.time), "type", cr.type, "get_money", cr.money));
		}
		return ok(obj("sign", "+", "alreadyPayList", rows));
	}

	// ---- coupons, records, wins, shares

	/** type "1": usable; "2": used or expired. */
	public JSONObject getMyTicketList(Call c) {
		User u = c.user();
		List<Ticket> mine = new ArrayList<Ticket>();
		for (Ticket t : s.tickets) {
			if (t.user == u && usable(t) == c.p("type").equals("1")) {
				mine.add(t);
			}
		}
		JSONArray rows = new JSONArray();
		for (Ticket t : page(newestFirst(mine), c.page())) {
			rows.add(ticket(t));
		}
		return ok(obj("ticketList", rows));
	}

	/** Redeems a seeded coupon code; each code works once. */
	public JSONObject addTicketById(Call c) {
		User u = c.user();
		String code = c.p("code").trim();
		JSONObject found = null;
		JSONArray codes = s.seed.getJSONArray("coupon_codes");
		for (int i = 0; i < codes.size(); i++) {
			if (codes.getJSONObject(i).getString("code").equalsIgnoreCase(code)) {
				found = codes.getJSONObject(i);
			}
		}
		need(found != null, "No such code: " + code);
		need(!s.redeemed.containsKey(found.getString("code")), "This code has already been used");
		s.redeemed.put(found.getString("code"), u.id);
		Ticket t = new Ticket();
		t.id = s.next("ticket");
		t.user = u;
		t.name = found.getString("ticket_name");
		t.value = found.getIntValue("ticket_value");
		t.condition = found.getIntValue("ticket_condition");
		t.validDate = today(found.getIntValue("valid_days"));
		s.tickets.add(t);
		return ok("Redeemed: " + t.name, ticket(t));
	}

	/** A user's periods, latest purchase first; status "进行"/"进行中" = not drawn yet, "已揭晓" = drawn, else all. */
	public JSONObject getFightRecordInfoList(Call c) {
		User u = userArg(c);
		String filter = c.p("status");
		List<Period> list = new ArrayList<Period>();
		for (Record r : newestFirst(s.records)) {
			Period p = r.period;
			boolean drawn = p.status.equals(Store.REVEALED);
			boolean wanted = filter.startsWith("进行") ? !drawn : filter.equals(Store.REVEALED) ? drawn : true;
			if (r.user == u && wanted && !list.contains(p)) {
				list.add(p);
			}
		}
		JSONArray rows = new JSONArray();
		for (Period p : page(list, c.page())) {
			JSONObject o = withWinner(c, p);
			o.put("count_num", String.valueOf(Store.countIn(p, u)));
			rows.add(o);
		}
		return ok(obj("fightRecordList", rows));
	}

	/** All lucky numbers of a user in a period. */
	public JSONObject getMoreFightNum(Call c) {
		Period p = period(c);
		User u = userArg(c);
		JSONArray nums = new JSONArray();
		for (Record r : p.records) {
			if (r.user == u) {
				for (String n : r.nums) {
					nums.add(obj("fight_num", n, "fight_time", Store.timeMs(r.time)));
				}
			}
		}
		return ok(obj("goodsFightMap", shop(c, p), "userMap", obj("id", u.id, "nick_name", u.nick, "user_header",
				c.url(u.header)), "fightRecordList", nums));
	}

	/** A user's prizes; id is the period id; the consignee shows only to the winner. */
	public JSONObject getFightWinRecordList(Call c) {
		User u = userArg(c);
		boolean own = c.session == u;
		List<Win> mine = new ArrayList<Win>();
		for (Win w : s.wins) {
			if (w.user == u) {
				mine.add(w);
			}
		}
		JSONArray rows = new JSONArray();
		for (Win w : page(newestFirst(mine), c.page())) {
			JSONObject o = withWinner(c, w.period);
			o.putAll(obj("count_num", Store.countIn(w.period, u), "order_id", w.id, "order_status", w.status,
					"is_bask", w.isBask, "courier_name", w.courier, "courier_id", w.courierId, "consignee_name",
					own ? w.name : "", "consignee_tel", own ? w.tel : "", "consignee_address", own ? w.address : ""));
			rows.add(o);
		}
		return ok(obj("fightWinRecordList", rows));
	}

	public JSONObject updateOrderAddress(Call c) {
		User u = c.user();
		Win w = null;
		for (Win x : s.wins) {
			if (x.user == u && x.id.equals(c.p("order_id"))) {
				w = x;
			}
		}
		need(w != null, "No such order: " + c.p("order_id"));
		need(!c.p("consignee_name").trim().isEmpty() && !c.p("consignee_tel").trim().isEmpty()
				&& !c.p("consignee_address").trim().isEmpty(), "Name, phone and address are required");
		w.name = c.p("consignee_name").trim();
		w.tel = c.p("consignee_tel").trim();
		w.address = c.p("consignee_address").trim();
		s.ship(w);
		return ok("Address saved", null);
	}

	/** A winner's share of a prize won, with uploaded pictures; the win then shows is_bask "y". */
	public JSONObject publishFightBask(Call c) {
		User u = c.user();
		Win w = null;
		for (Win x : s.wins) {
			if (x.user == u && x.period.id.equals(c.p("goods_fight_id"))) {
				w = x;
			}
		}
		need(w != null, "You didn't win this period");
		need(!w.isBask.equals("y"), "This prize is already shared");
		need(!c.p("title").trim().isEmpty(), "The title is empty");
		need(!c.p("imgs").trim().isEmpty(), "Add at least one picture");
		Bask b = new Bask();
		b.id = s.next("bask");
		b.user = u;
		b.period = w.period;
		b.title = c.p("title").trim();
		b.content = c.p("content");
		b.imgs = c.p("imgs");
		b.time = s.now();
		s.basks.add(b);
		w.isBask = "y";
		return ok("Shared", bask(c, b));
	}

	/** Shares, newest first, of one period and/or one user ("" = any). */
	public JSONObject getBaskList(Call c) {
		List<Bask> list = new ArrayList<Bask>();
		for (Bask b : s.basks) {
			if ((c.p("goods_fight_id").isEmpty() || b.period.id.equals(c.p("goods_fight_id")))
					&& (c.p("user_id").isEmpty() || b.user.id.equals(c.p("user_id")))) {
				list.add(b);
			}
		}
		JSONArray rows = new JSONArray();
		for (Bask b : page(newestFirst(list), c.page())) {
			rows.add(bask(c, b));
		}
		return ok(obj("baskList", rows));
	}

	public JSONObject getBaskInfo(Call c) {
		for (Bask b : s.basks) {
			if (b.id.equals(c.p("bask_id"))) {
				return ok(bask(c, b));
			}
		}
		throw new Fail("No such share: " + c.p("bask_id"));
	}

	public JSONObject getMessageInfoList(Call c) {
		User u = c.user();
		List<Message> mine = new ArrayList<Message>();
		for (Message m : s.messages) {
			if (m.user == u) {
				mine.add(m);
			}
		}
		JSONArray rows = new JSONArray();
		for (Message m : page(newestFirst(mine), c.page())) {
			rows.add(obj("id", m.id, "title", m.title, "content", m.content, "create_time", Store.time(m.time), "href",
					c.url("/page/message?id=" + m.id)));
		}
		return ok(obj("messageList", rows));
	}

	/** The rotary page's spin: credits the user a small random amount from the seed and records it. */
	public JSONObject spinRotary(Call c) {
		User u = userArg(c);
		JSONArray values = s.seed.getJSONArray("rotary_values");
		int v = values.getIntValue(s.random.nextInt(values.size()));
		s.credit(u, "Rotary game", v);
		Spin spin = new Spin();
		spin.user = u;
		spin.value = v;
		spin.time = s.now();
		s.spins.add(spin);
		return ok("You won " + v + " coins", obj("operate_value", v, "value_unit", " coins", "user_money", u.money));
	}

	public JSONObject getRotaryGameHistory(Call c) {
		User u = c.user();
		List<Spin> mine = new ArrayList<Spin>();
		for (Spin sp : s.spins) {
			if (sp.user == u) {
				mine.add(sp);
			}
		}
		JSONArray rows = new JSONArray();
		for (Spin sp : page(newestFirst(mine), c.page())) {
			rows.add(obj("create_time", Store.time(sp.time), "nick_name", u.nick, "operate_value", sp.value,
					"value_unit", " coins"));
		}
		return ok(obj("rotaryGameHistoryList", rows));
	}

	// ---- addresses

	private Address addressArg(Call c) {
		for (Address a : s.addresses) {
			if (a.user == c.user() && a.id.equals(c.p("id"))) {
				return a;
			}
		}
		throw new Fail("No such address: " + c.p("id"));
	}

	private void makeDefault(Address a) {
		for (Address x : s.addresses) {
			if (x.user == a.user) {
				x.isDefault = x == a ? "y" : "n";
			}
		}
	}

	public JSONObject getUserAddressListData(Call c) {
		User u = c.user();
		JSONArray rows = new JSONArray();
		for (Address a : s.addresses) {
			if (a.user == u) {
				rows.add(address(a));
			}
		}
		return ok(obj("addressList", rows));
	}

	/** Saves a new address (id "") or an edited one; the first address, or one marked "y", is the default. */
	public JSONObject saveAddress(Call c) {
		User u = c.user();
		need(!c.p("user_name").trim().isEmpty() && !c.p("user_tel").trim().isEmpty()
				&& !c.p("detail_address").trim().isEmpty(), "Name, phone and address are required");
		Address a = c.p("id").isEmpty() ? new Address() : addressArg(c);
		if (a.id == null) {
			a.id = s.next("address");
			a.user = u;
			a.isDefault = "n";
			s.addresses.add(a);
		}
		a.name = c.p("user_name").trim();
		a.tel = c.p("user_tel").trim();
		a.province = c.p("province");
		a.city = c.p("city");
		a.detail = c.p("detail_address").trim();
		boolean hasDefault = false;
		for (Address x : s.addresses) {
			hasDefault |= x.user == u && x != a && "y".equals(x.isDefault);
		}
		if (c.p("is_default").equals("y") || !hasDefault) {
			makeDefault(a);
		} else {
			a.isDefault = "n";
		}
		return ok("Saved", address(a));
	}

	public JSONObject changeDefaultAddress(Call c) {
		makeDefault(addressArg(c));
		return ok("Saved", null);
	}

	public JSONObject delAddress(Call c) {
		s.addresses.remove(addressArg(c));
		return ok("Deleted", null);
	}

	public JSONObject getCityByProvince(Call c) {
		JSONArray cities = new JSONArray();
		JSONArray provinces = s.seed.getJSONArray("provinces");
		for (int i = 0; i < provinces.size(); i++) {
			JSONObject p = provinces.getJSONObject(i);
			if (p.getString("id").equals(c.p("province_id"))) {
				JSONArray list = p.getJSONArray("cities");
				for (int j = 0; j < list.size(); j++) {
					cities.add(obj("id", list.getJSONObject(j).getString("id"), "name",
							list.getJSONObject(j).getString("name"), "province_id", p.getString("id")));
				}
			}
		}
		return ok(obj("cityList", cities));
	}

	// ---- the rest

	public JSONObject saveSuggest(Call c) {
		need(!c.p("content").trim().isEmpty(), "The content is empty");
		s.suggests.add(obj("user_id", c.session == null ? "" : c.session.id, "contact", c.p("contact"), "content",
				c.p("content").trim(), "create_time", Store.time(s.now())));
		return ok("Thanks for your feedback", null);
	}

	public JSONObject getStaticData(Call c) {
		return ok(obj("service_tel", s.seed.getString("service_tel"), "tel", s.seed.getString("service_tel")));
	}

	/** isNew is "y" when the version the app sends is the current one. */
	public JSONObject getNewVersion(Call c) {
		JSONObject v = s.seed.getJSONObject("app_version");
		return ok(obj("isNew", v.getString("version").equals(c.p("version")) ? "y" : "n", "version",
				v.getString("version"), "app_desc", v.getString("app_desc"), "download_href",
				c.url(v.getString("download_href"))));
	}

	/** The request body is the image (JPEG or PNG); data is its URL. */
	public JSONObject uploadImg(Call c) {
		userArg(c);
		need(c.body != null && c.body.length > 0, "No image sent");
		boolean png = c.body.length > 4 && c.body[1] == 'P' && c.body[2] == 'N' && c.body[3] == 'G';
		String name = s.next("upload") + (png ? ".png" : ".jpg");
		s.uploads.put(name, c.body);
		return ok("Uploaded", c.url("/upload/" + name));
	}
}
