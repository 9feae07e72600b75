// Stand-in for the app's backend that can't be had here: its web pages and placeholder images.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.alibaba.fastjson.JSONObject;

import server.Store.Good;
import server.Store.Message;
import server.Store.Order;
import server.Store.Period;
import server.Store.Record;
import server.Store.User;

/** The HTML pages under /page/ and the solid-colour PNG placeholders under /img/. */
class Pages {

	static final String RULE = "When every share of a period is sold, take the period's last "
			+ Store.CALC_RECORDS + " purchases (all of them if fewer), write each one's buy time as the number "
			+ "HHmmssSSS (hours, minutes, seconds, milliseconds) and add them up. The winning number is "
			+ "(that sum mod the shares needed) + " + Store.FIRST_NUM + ". Lucky numbers are given out in order "
			+ "from " + Store.FIRST_NUM + ", one per share; the holder of the winning number wins.";

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title><style>"
				+ "body{font-family:sans-serif;margin:16px;color:#333}table{border-collapse:collapse;width:100%}"
				+ "td,th{border:1px solid #ddd;padding:4px;font-size:13px}img{max-width:100%}"
				+ "button{font-size:20px;padding:12px 32px}</style></head><body><h2>" + esc(title) + "</h2>" + body
				+ "</body></html>";
	}

	/** The page /page/&lt;name&gt;, or null when there is none. */
	static String html(Store s, String name, Map<String, String> q) {
		JSONObject fixed = s.seed.getJSONObject("pages").getJSONObject(name);
		if (fixed != null) {
			return page(fixed.getString("title"), fixed.getString("body"));
		}
		if (name.equals("calcul")) {
			return calcul(s.period(q.get("fight_id")));
		}
		if (name.equals("rotary")) {
			return rotary(s, s.userById(q.get("user_id")));
		}
		if (name.equals("invite")) {
			User u = s.userById(q.get("user_id"));
			return page("Invite friends", u == null ? "<p>Please log in first.</p>" : "<p>Tell your friends about the "
					+ "lucky shop and give them your invite id <b>" + esc(u.id) + "</b> (" + esc(u.nick) + ").</p>");
		}
		if (name.equals("goods")) {
			Good g = s.good(q.get("good_id"));
			if (g == null) {
				return null;
			}
			StringBuilder b = new StringBuilder("<p>" + esc(g.desc) + "</p>");
			for (int i = 1; i <= Math.max(1, g.images); i++) {
				b.append("<p><img src=\"/img/goods/").append(g.id).append('/').append(i).append(".png\"></p>");
			}
			return page(g.name, b.toString());
		}
		if (name.equals("message")) {
			for (Message m : s.messages) {
				if (m.id.equals(q.get("id"))) {
					return page(m.title, "<p><small>" + Store.time(m.time) + "</small></p><p>" + esc(m.content) + "</p>");
				}
			}
			return null;
		}
		if (name.equals("mail")) {
			StringBuilder b = new StringBuilder("<p>No mail gateway here: the mails the server sent to "
					+ esc(q.get("to")) + " are shown instead.</p>");
			for (JSONObject m : s.mails) {
				if (m.getString("to").equalsIgnoreCase(String.valueOf(q.get("to")))) {
					b.append("<h3>").append(esc(m.getString("subject"))).append("</h3><p><small>")
							.append(esc(m.getString("time"))).append("</small></p><p>").append(esc(m.getString("body")))
							.append("</p>");
				}
			}
			return page("Mail", b.toString());
		}
		return null;
	}

	/** How a period's winning number is (or will be) computed, with the records used. */
	static String calcul(Period p) {
		StringBuilder b = new StringBuilder("<p>" + esc(RULE) + "</p>");
		if (p == null) {
			return page("How the winner is computed", b.toString());
		}
		b.append("<h3>Period ").append(p.number).append(" of ").append(esc(p.good.name)).append("</h3>");
		if (p.status.equals(Store.ONGOING)) {
			b.append("<p>").append(p.now).append(" of ").append(p.good.need).append(" shares sold; the draw starts when ")
					.append("all are sold.</p>");
			return page("How the winner is computed", b.toString());
		}
		b.append("<table><tr><th>Buy time</th><th>HHmmssSSS</th><th>User</th><th>Shares</th></tr>");
		long sum = 0;
		for (Record r : Store.calcRecords(p)) {
			sum += Store.hms(r.time);
			b.append("<tr><td>").append(Store.timeMs(r.time)).append("</td><td>").append(Store.hms(r.time))
					.append("</td><td>").append(esc(r.user.nick)).append("</td><td>").append(r.count).append("</td></tr>");
		}
		b.append("</table><p>Sum = ").append(sum).append("<br>").append(sum).append(" mod ").append(p.good.need)
				.append(" = ").append(sum % p.good.need).append("<br>");
		if (p.status.equals(Store.REVEALED)) {
			b.append("Winning number = ").append(sum % p.good.need).append(" + ").append(Store.FIRST_NUM).append(" = <b>")
					.append(p.winNum).append("</b>, held by ").append(esc(p.winRecord.user.nick)).append(".</p>");
		} else {
			b.append("The draw is at ").append(Store.time(p.lotteryTime)).append(".</p>");
		}
		return page("How the winner is computed", b.toString());
	}

	/** The rotary game: its button asks /api/spinRotary, which credits the user and records the spin. */
	static String rotary(Store s, User u) {
		if (u == null) {
			return page("Rotary game", "<p>Please log in first.</p>");
		}
		return page("Rotary game", "<p>" + esc(u.nick) + ", your balance: <b id=\"money\">" + u.money + "</b> coins.</p>"
				+ "<p>Spin the wheel to win a few coins.</p><p><button id=\"spin\" onclick=\"spin()\">Spin</button></p>"
				+ "<p id=\"result\"></p><script>function spin(){var x=new XMLHttpRequest();"
				+ "x.open('POST','/api/spinRotary',true);"
				+ "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
				+ "x.onload=function(){var r=JSON.parse(x.responseText);"
				+ "document.getElementById('result').innerHTML=r.desc;"
				+ "if(r.status=='0'){document.getElementById('money').innerHTML=r.data.user_money;}};"
				+ "x.send('user_id=" + u.id + "');}</script>");
	}

	/** The payment page of an order: a billing stand-in that takes no payment, so the order stays unpaid. */
	static String billing(Order o, String sign) {
		return page("Payment", "<p>This is a stand-in for the payment provider; no payment can be made here.</p>"
				+ "<p>Order <b>" + esc(o.id) + "</b> (" + esc(o.subject) + ", " + esc(sign) + esc(o.payMoney)
				+ ") was created.</p><p><b>Status: unpaid.</b> Nothing was charged and nothing was credited.</p>"
				+ "<p>Press back to return to the app.</p>");
	}

	/** A solid-colour PNG; the colour comes from the path, so each picture differs. */
	static byte[] png(String path, int w, int h) {
		int[] palette = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};
		int rgb = palette[Math.abs(path.hashCode() % palette.length)];
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 2, 0, 0, 0});
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
