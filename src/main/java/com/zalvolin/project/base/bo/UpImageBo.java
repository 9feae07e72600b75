/*
 * Compresses one bitmap to JPEG on a new thread, posts it as the raw body of the uploadImg call,
 * and reports through the caller's Handler, so the result is handled on that Handler's thread. A
 * single message is sent, at the end of the thread.
 */
package com.zalvolin.project.base.bo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.project.base.common.Config;

/**
 * Uploads an image to the server. The handler gets what=1 and obj = the reply body (its "data" is the
 * image's URL) on success, what=0 on failure.
 */
public class UpImageBo {

	private UpImageBo() {
	}

	public static UpImageBo newInstance(Context context) {
		return new UpImageBo();
	}

	public void uploadImg(final String userId, final Handler handler, final Bitmap bitmap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				// Counts as failure until a 2xx reply with JSON status "0" sets what to 1.
				msg.what = 0;
				try {
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					// Quality is 90 of 100; the whole JPEG is held in memory before connecting.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
					URL url = new URL(Config.URL_API + "uploadImg?user_id=" + URLEncoder.encode(userId, "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Content-Type", "image/jpeg");
					OutputStream out = conn.getOutputStream();
					out.write(jpeg.toByteArray());
					out.close();
					// Integer division accepts 200 to 299: 201 / 100 = 2 passes, while 302 / 100 =
					// 3 counts as failure.
					if (conn.getResponseCode() / 100 == 2) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							body.write(buf, 0, n);
						}
						in.close();
						String reply = body.toString("UTF-8");
						JSONObject json = JSONObject.parseObject(reply);
						if (json != null && "0".equals(json.getString("status"))) {
							msg.what = 1;
							msg.obj = reply;
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					// Any exception, such as a timeout after 15 s connecting or 30 s reading, ends
					// as what=0.
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
