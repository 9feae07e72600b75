// Plain stand-in for the Facebook SDK interface com.facebook.FacebookCallback.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
