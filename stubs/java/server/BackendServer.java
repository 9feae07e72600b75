// Stand-in for the app's backend that can't be had here: the HTTP server (JDK com.sun.net.httpserver).
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's backend, standing in: state in memory, seeded from /server/seed.json.
 * <ul>
 * <li>/api/&lt;name&gt;: the calls of AppBo / UpImageBo (see {@link Api}); form or query parameters; the
 * login calls set the cookie SID, and calls without a user argument act for that session's user.</li>
 * <li>/page/&lt;name&gt;: the web pages (see {@link Pages}); /img/...: placeholder PNGs; /upload/...: uploaded images.</li>
 * </ul>
 * Settings (system properties): server.port (default 8088; args[0] wins), server.host (default 127.0.0.1),
 * server.countdown.ms (the countdown of a full period before its draw, default 60000).
 */
public class BackendServer {

	private final HttpServer http;
	private final Store store;
	private final Api api;

	private BackendServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		this.api = new Api(store);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8088);
		BackendServer server = start(port);
		System.out.println("Stand-in backend listening on http://" + System.getProperty("server.host", "127.0.0.1")
				+ ":" + server.getPort());
	}

	/** Starts a server with fresh state on a port (0 = a free one). */
	public static BackendServer start(int port) throws IOException {
		Store store = new Store(Long.getLong("server.countdown.ms", 60000L));
		HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("server.host", "127.0.0.1"), port), 0);
		final BackendServer server = new BackendServer(http, store);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.handle(ex);
			}
		});
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		store.stop();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/api/")) {
				api(ex, path.substring(5), params, body);
			} else if (path.startsWith("/page/")) {
				String html;
				synchronized (store) {
					store.revealDue();
					html = Pages.html(store, path.substring(6), params);
				}
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? Pages.page("Not found", "") : html).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				boolean wide = path.startsWith("/img/advert/");
				send(ex, 200, "image/png", Pages.png(path, wide ? 640 : 300, 300));
			} else if (path.startsWith("/upload/")) {
				byte[] img;
				synchronized (store) {
					img = store.uploads.get(path.substring(8));
				}
				if (img == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Runs /api/&lt;name&gt;: the Api method of that name, under the store's lock. */
	private void api(HttpExchange ex, String name, Map<String, String> params, byte[] body) throws IOException {
		Method method;
		try {
			method = Api.class.getMethod(name, Call.class);
		} catch (NoSuchMethodException e) {
			send(ex, 404, "application/json; charset=utf-8", JSON.toJSONString(Api.failReply("Unknown call: " + name))
					.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!name.equals("uploadImg")) {
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
		JSONObject reply;
		Call call;
		synchronized (store) {
			store.revealDue();
			call = new Call(store, params, base, ex.getRemoteAddress().getAddress().getHostAddress(),
					store.sessions.get(cookie(ex, "SID")));
			call.body = body;
			try {
				reply = (JSONObject) method.invoke(api, call);
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				reply = Api.failReply(t instanceof Call.Fail ? t.getMessage() : "Server error: " + t);
			} catch (IllegalAccessException e) {
				reply = Api.failReply("Server error: " + e);
			}
		}
		if (call.newCookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", call.newCookie);
		}
		send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static String cookie(HttpExchange ex, String name) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	/** Parses "a=1&b=2" (URL-encoded, UTF-8). */
	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				if (!kv[0].isEmpty()) {
					m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
