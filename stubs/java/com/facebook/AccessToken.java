// Plain stand-in for the Facebook SDK class com.facebook.AccessToken.
package com.facebook;

/**
 * A signed-in Facebook user.
 */
public final class AccessToken {

	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
