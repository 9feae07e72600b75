// Stand-in for the app's backend that can't be had here: its in-memory state and the lottery rules.
package server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Everything the server knows, seeded from /server/seed.json, and the lottery: buying shares, the
 * countdown of a full period, the draw and the next period. Callers hold the lock (synchronized on this).
 *
 * The draw: take the period's last 50 records (all if fewer), write each one's buy time as the number
 * HHmmssSSS, add them up; winning number = sum mod need_people + 10000001. Its holder wins.
 */
class Store {

	static final String ONGOING = "进行中";
	static final String COUNTDOWN = "倒计时";
	static final String REVEALED = "已揭晓";
	static final String TO_SHIP = "待发货";
	static final String SHIPPED = "已发货";
	static final int FIRST_NUM = 10000001;
	static final int CALC_RECORDS = 50;

	static class User {
		String id, email = "", password = "", fbId = "", tel = "", nick = "", header, first = "", last = "";
		String paymentId = "", paymentName = "";
		int money;
		long created;
	}

	static class Good {
		String id, typeId, name, desc;
		int price, need, images;
		List<Period> periods = new ArrayList<Period>();
	}

	static class Period {
		String id, winNum;
		Good good;
		int number, now;
		String status = ONGOING;
		long created, lotteryTime, sum;
		Record winRecord;
		List<Record> records = new ArrayList<Record>();
	}

	static class Record {
		String id, ip;
		Period period;
		User user;
		int count;
		long time;
		List<String> nums = new ArrayList<String>();
	}

	static class CartItem {
		String id;
		User user;
		Good good;
		Period period;
		int num;
	}

	static class Ticket {
		String id, name, validDate;
		User user;
		int value, condition;
		boolean used;
	}

	static class Address {
		String id, name, tel, province, city, detail, isDefault;
		User user;
	}

	static class Message {
		String id, title, content;
		User user;
		long time;
	}

	/** A prize won: the order that delivers it. */
	static class Win {
		String id, status = TO_SHIP, isBask = "n", name = "", tel = "", address = "", courier = "", courierId = "";
		Period period;
		User user;
	}

	static class Bask {
		String id, title, content, imgs;
		Period period;
		User user;
		long time;
	}

	/** A payment order made for PayPal / WeChat / Alipay; the stand-in never pays it. */
	static class Order {
		String id, subject, payMoney, allMoney, fightIds, buyNums, status = "unpaid";
		User user;
		long time;
	}

	/** One line of a user's balance: what was added, when and why. */
	static class Credit {
		User user;
		String type;
		int money;
		long time;
	}

	static class Spin {
		User user;
		int value;
		long time;
	}

	final JSONObject seed;
	final long countdownMs;
	final long started = clock();
	final Random random = new Random();
	private final Map<String, Integer> seqs = new HashMap<String, Integer>();
	private long lastTime;
	private final ScheduledExecutorService timer;

	final List<User> users = new ArrayList<User>();
	final List<Good> goods = new ArrayList<Good>();
	final List<Period> periods = new ArrayList<Period>();
	/** Every purchase, oldest first. */
	final List<Record> records = new ArrayList<Record>();
	final List<CartItem> cart = new ArrayList<CartItem>();
	final List<Ticket> tickets = new ArrayList<Ticket>();
	final List<Address> addresses = new ArrayList<Address>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Win> wins = new ArrayList<Win>();
	final List<Bask> basks = new ArrayList<Bask>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Credit> credits = new ArrayList<Credit>();
	final List<Spin> spins = new ArrayList<Spin>();
	final List<JSONObject> suggests = new ArrayList<JSONObject>();
	/** Mails the server "sent" (no mail gateway here); shown at /page/mail?to=... */
	final List<JSONObject> mails = new ArrayList<JSONObject>();
	/** SMS codes issued, by phone number. */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Seeded coupon codes already redeemed: code -> user id. */
	final Map<String, String> redeemed = new HashMap<String, String>();
	final Map<String, User> sessions = new HashMap<String, User>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	Store(long countdownMs) {
		this.countdownMs = countdownMs;
		this.seed = loadSeed();
		timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "server-draw");
				t.setDaemon(true);
				return t;
			}
		});
		JSONArray seedGoods = seed.getJSONArray("goods");
		for (int i = 0; i < seedGoods.size(); i++) {
			JSONObject o = seedGoods.getJSONObject(i);
			Good g = new Good();
			g.id = o.getString("id");
			g.typeId = o.getString("type_id");
			g.name = o.getString("good_name");
			g.desc = o.getString("good_desc");
			g.price = o.getIntValue("good_single_price");
			g.need = o.getIntValue("need_people");
			g.images = o.getIntValue("images");
			goods.add(g);
			openPeriod(g);
		}
	}

	private static JSONObject loadSeed() {
		try {
			InputStream in = Store.class.getResourceAsStream("/server/seed.json");
			if (in == null) {
				throw new IllegalStateException("/server/seed.json is not on the class path");
			}
			try {
				return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	void stop() {
		timer.shutdownNow();
	}

	String next(String kind) {
		Integer n = seqs.get(kind);
		n = n == null ? 1 : n + 1;
		seqs.put(kind, n);
		return String.valueOf(kind.equals("user") ? 10000 + n : n);
	}

	/** The real time in ms (java.time, so a test framework that fakes System.currentTimeMillis leaves it alone). */
	static long clock() {
		return java.time.Instant.now().toEpochMilli();
	}

	/** Now in ms, strictly increasing, so records have distinct buy times. */
	long now() {
		lastTime = Math.max(clock(), lastTime + 1);
		return lastTime;
	}

	static String time(long ms) {
		return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String timeMs(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
	}

	/** A buy time as the number HHmmssSSS, the draw's input. */
	static long hms(long ms) {
		return Long.parseLong(new SimpleDateFormat("HHmmssSSS").format(new Date(ms)));
	}

	// ---- users

	User userById(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	User userBy(String field, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (User u : users) {
			String v = field.equals("email") ? u.email : field.equals("fb") ? u.fbId : u.tel;
			if (value.equalsIgnoreCase(v)) {
				return u;
			}
		}
		return null;
	}

	/** A new user: gets the seed's sign-up coins and a welcome message. */
	User newUser(String nick) {
		User u = new User();
		u.id = next("user");
		u.nick = nick;
		u.created = now();
		u.header = "/img/avatar/" + u.id + ".png";
		users.add(u);
		int gift = seed.getIntValue("signup_money");
		if (gift > 0) {
			credit(u, "Sign-up gift", gift);
		}
		message(u, "Welcome", "Welcome to the lucky shop, " + nick + "! You have " + gift
				+ " coins to start with. Pick a prize, buy shares and wait for the reveal.");
		return u;
	}

	void credit(User u, String type, int money) {
		Credit c = new Credit();
		c.user = u;
		c.type = type;
		c.money = money;
		c.time = now();
		u.money += money;
		credits.add(c);
	}

	void message(User u, String title, String content) {
		Message m = new Message();
		m.id = next("message");
		m.user = u;
		m.title = title;
		m.content = content;
		m.time = now();
		messages.add(m);
	}

	int cartCount(User u) {
		int n = 0;
		for (CartItem c : cart) {
			if (c.user == u) {
				n++;
			}
		}
		return n;
	}

	// ---- goods and periods

	Good good(String id) {
		for (Good g : goods) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	Period period(String id) {
		for (Period p : periods) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The period of a good now selling. */
	Period current(Good g) {
		return g.periods.get(g.periods.size() - 1);
	}

	Period openPeriod(Good g) {
		Period p = new Period();
		p.id = next("period");
		p.good = g;
		p.number = g.periods.size() + 1;
		p.created = now();
		g.periods.add(p);
		periods.add(p);
		return p;
	}

	/** All shares a user holds in a period. */
	static int countIn(Period p, User u) {
		int n = 0;
		for (Record r : p.records) {
			if (r.user == u) {
				n += r.count;
			}
		}
		return n;
	}

	// ---- the lottery

	/** Gives a user n shares of an ongoing period: n lucky numbers in order from 10000001 on. */
	Record buy(User u, Period p, int n, String ip) {
		Record r = new Record();
		r.id = next("record");
		r.period = p;
		r.user = u;
		r.count = n;
		r.ip = ip;
		r.time = now();
		for (int i = 0; i < n; i++) {
			r.nums.add(String.valueOf(FIRST_NUM + p.now + i));
		}
		p.now += n;
		p.records.add(r);
		records.add(r);
		if (p.now >= p.good.need) {
			startCountdown(p, r.time);
		}
		return r;
	}

	/** A full period counts down to its draw; the good's next period opens at once. */
	private void startCountdown(final Period p, long fullTime) {
		p.status = COUNTDOWN;
		p.lotteryTime = fullTime + countdownMs;
		openPeriod(p.good);
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (Store.this) {
					reveal(p);
				}
			}
		}, countdownMs, TimeUnit.MILLISECONDS);
	}

	/** Draws every period whose countdown is over (the timer does it too; this makes it exact). */
	void revealDue() {
		long t = clock();
		for (Period p : new ArrayList<Period>(periods)) {
			if (p.status.equals(COUNTDOWN) && p.lotteryTime <= t) {
				reveal(p);
			}
		}
	}

	/** The records the draw of a period uses: its last 50. */
	static List<Record> calcRecords(Period p) {
		return p.records.subList(Math.max(0, p.records.size() - CALC_RECORDS), p.records.size());
	}

	/** A prize with a consignee ships at once: the courier and a tracking number. */
	void ship(Win w) {
		w.status = SHIPPED;
		w.courier = "Lucky Express";
		w.courierId = "LS" + (100000000 + Integer.parseInt(w.id));
	}

	void reveal(Period p) {
		if (!p.status.equals(COUNTDOWN)) {
			return;
		}
		long sum = 0;
		for (Record r : calcRecords(p)) {
			sum += hms(r.time);
		}
		p.sum = sum;
		p.winNum = String.valueOf(FIRST_NUM + sum % p.good.need);
		for (Record r : p.records) {
			if (r.nums.contains(p.winNum)) {
				p.winRecord = r;
			}
		}
		p.status = REVEALED;
		User winner = p.winRecord.user;
		Win w = new Win();
		w.id = next("order");
		w.period = p;
		w.user = winner;
		for (Address a : addresses) {
			if (a.user == winner && "y".equals(a.isDefault)) {
				w.name = a.name;
				w.tel = a.tel;
				w.address = a.detail;
			}
		}
		if (!w.name.isEmpty()) {
			ship(w);
		}
		wins.add(w);
		message(winner, "You won " + p.good.name, "Congratulations! Your lucky number " + p.winNum + " won period "
				+ p.number + " of " + p.good.name + ". Check the delivery address of the prize in My wins.");
	}
}
