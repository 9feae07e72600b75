// Replaces the maker's base library class com.zalvolin.android.http.BaseResp.
package com.zalvolin.android.http;

import com.alibaba.fastjson.JSONObject;

/**
 * A server reply {"status":"0","desc":"..","msg":"..","data":{..}}.
 */
public class BaseResp {

	private final String httpResult;
	private final JSONObject json;

	/**
	 * @param httpResult the raw reply body; must be a JSON object
	 */
	public BaseResp(String httpResult) {
		this.httpResult = httpResult;
		this.json = JSONObject.parseObject(httpResult);
		if (json == null) {
			throw new IllegalArgumentException("empty reply");
		}
	}

	public String getStatus() {
		return json.getString("status");
	}

	public String getDesc() {
		return json.getString("desc");
	}

	public String getMsg() {
		return json.getString("msg");
	}

	/** JSON text of the reply's "data" value, null if absent. */
	public String getData() {
		return json.getString("data");
	}

	public String getHttpResult() {
		return httpResult;
	}

	public String getFb_pay() {
		return json.getString("fb_pay");
	}

	public boolean isSuccess() {
		return "0".equals(getStatus());
	}
}
