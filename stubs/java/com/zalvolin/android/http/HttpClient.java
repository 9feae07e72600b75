// Replaces the maker's base library class com.zalvolin.android.http.HttpClient.
package com.zalvolin.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form posts on a small thread pool; answers come back on the main looper.
 * The session cookie the server sets is kept and sent with every later request.
 */
public class HttpClient {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final int TIMEOUT = 15000;

	/** Session cookie ("name=value; ...") from the last Set-Cookie, or null. */
	private static volatile String cookie;

	private HttpClient() {
	}

	public static void post(final String url, final Map<String, String> params, final HttpCallBack<BaseResp> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				BaseResp resp = null;
				try {
					resp = new BaseResp(execute(url, params));
				} catch (Exception e) {
					resp = null;
				}
				final BaseResp result = resp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							callBack.onNetWorkError();
						} else {
							callBack.call(result);
						}
					}
				});
			}
		});
	}

	private static String execute(String url, Map<String, String> params) throws IOException {
		byte[] body = encode(params).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			String c = cookie;
			if (c != null) {
				conn.setRequestProperty("Cookie", c);
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			keepCookie(conn.getHeaderFields());
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Keeps the name=value parts of the reply's Set-Cookie headers (any letter case). */
	private static void keepCookie(Map<String, List<String>> headers) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (e.getKey() == null || !e.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String header : e.getValue()) {
				int end = header.indexOf(';');
				String pair = (end < 0 ? header : header.substring(0, end)).trim();
				if (pair.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(pair);
			}
		}
		if (sb.length() > 0) {
			cookie = sb.toString();
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
