/*
 * A single shared user record; fill merges a server user object into it field by field.
 */
package net.alvavel;

import org.json.JSONObject;

/** The signed-in user; each field is "" while not known. */
public class UserSession {
	/**
	 * Not final, so it can be replaced; all the code here reads it through this field.
	 */
	public static UserSession current = new UserSession();

	private volatile String userKey = "";
	private volatile String userId = "";
	private volatile String nickname = "";
	private volatile String phone = "";
	private volatile String avatarUrl = "";

	public String getUserKey() {
		return userKey;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhone() {
		return phone;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/** Takes the fields of the server's user object that it has. */
	public void fill(JSONObject user) {
		// optString's fallback keeps the current value when a field is absent: filling
		// {"phone":"x"} changes only the phone and keeps the key.
		userKey = user.optString("key", userKey);
		userId = user.optString("id", userId);
		nickname = user.optString("nickname", nickname);
		phone = user.optString("phone", phone);
		avatarUrl = user.optString("avatar", avatarUrl);
	}
}
