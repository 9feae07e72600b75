// Replaces the maker's base library class com.zalvolin.android.tools.JsonUtil.
package com.zalvolin.android.tools;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON text to objects, over fastjson.
 */
public class JsonUtil {

	private JsonUtil() {
	}

	public static <T> T toObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/**
	 * A JSON array text to a modifiable list; e.g. jsonToArray(text, ShopEntity[].class).
	 * Null or empty text gives an empty list.
	 */
	public static <T> List<T> jsonToArray(String json, Class<T[]> clazz) {
		T[] array = JSON.parseObject(json, clazz);
		List<T> list = new ArrayList<T>();
		if (array != null) {
			list.addAll(Arrays.asList(array));
		}
		return list;
	}
}
