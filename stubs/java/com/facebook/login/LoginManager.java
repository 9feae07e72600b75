// Plain stand-in for the Facebook SDK class com.facebook.login.LoginManager.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Signs in without Facebook: the user id comes from the Java system property "facebook.user_id".
 * logInWithReadPermissions answers the registered callback on the main looper: onSuccess with
 * that id, or onCancel when the property is unset or empty.
 */
public class LoginManager {

	/** The system property holding the Facebook user id to sign in as. */
	public static final String USER_ID_PROPERTY = "facebook.user_id";

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		if (target == null) {
			return;
		}
		final String userId = System.getProperty(USER_ID_PROPERTY);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId == null || userId.length() == 0) {
					target.onCancel();
				} else {
					target.onSuccess(new LoginResult(new AccessToken(userId)));
				}
			}
		});
	}
}
