// Stand-in for the app's backend that can't be had here: one request as the endpoints see it.
package server;

import java.util.Map;
import java.util.UUID;

/** One API request: its parameters, its caller's session and the base URL links are made on. */
class Call {

	/** A refused request: the reply gets status "1" and this text as desc and msg. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String desc) {
			super(desc);
		}
	}

	final Store store;
	final Map<String, String> params;
	/** e.g. http://127.0.0.1:8088, from the request's Host header */
	final String base;
	final String ip;
	/** The image of an uploadImg request. */
	byte[] body;
	Store.User session;
	/** Set-Cookie value when this request logged a user in. */
	String newCookie;

	Call(Store store, Map<String, String> params, String base, String ip, Store.User session) {
		this.store = store;
		this.params = params;
		this.base = base;
		this.ip = ip;
		this.session = session;
	}

	/** A parameter, "" when absent. */
	String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	int num(String name) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			throw new Fail("Invalid " + name + ": " + p(name));
		}
	}

	int page() {
		return p("page").isEmpty() ? 1 : Math.max(1, num("page"));
	}

	/** The logged-in user; refuses the request when there is none. */
	Store.User user() {
		if (session == null) {
			throw new Fail("Please log in first");
		}
		return session;
	}

	void login(Store.User u) {
		String sid = UUID.randomUUID().toString();
		store.sessions.put(sid, u);
		session = u;
		newCookie = "SID=" + sid + "; Path=/";
	}

	/** A server path made absolute; full URLs are kept. */
	String url(String path) {
		return path != null && path.startsWith("/") ? base + path : path;
	}
}
