// Replaces the maker's base library class com.zalvolin.android.http.HttpCallBack.
package com.zalvolin.android.http;

/**
 * Answer of one HttpClient request, delivered on the main looper.
 */
public interface HttpCallBack<T> {

	void call(T resp);

	void progress(Object... obj);

	void onNetWorkError();
}
