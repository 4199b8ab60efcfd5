/*
 * Holds two process-wide singletons that screens and background tasks read and write from
 * different threads, hence the volatile fields. LoginState answers whether a user is signed in,
 * judged by UserSession's key, and whether a remembered account exists. ActionInfo keeps the
 * server's current action and is refreshed by load or set directly.
 */
package net.alvavel;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;

import org.json.JSONObject;

import java.io.IOException;

/** The app's shared state: the sign-in and the server's current action. */
public class AppData {
	public static final LoginState loginState = new LoginState();
	public static final ActionInfo actionInfo = new ActionInfo();

	public static class LoginState {
		/** The remembered account, "" when there is none. */
		public volatile String account = "";

		public boolean isLoggedIn() {
			// Signed in means UserSession holds a non-empty key; a remembered account alone is not
			// enough.
			return UserSession.current.getUserKey().length() > 0;
		}

		public boolean canAutoLogin() {
			return account.length() > 0;
		}
	}

	/** The current action: id, status (0 not open, 1 open, 2 not started, 3 over), join 0/1. */
	public static class ActionInfo {
		private volatile int id;
		private volatile int status;
		private volatile int join;

		public int getId() {
			return id;
		}

		public int getStatus() {
			return status;
		}

		public int getJoin() {
			return join;
		}

		public void set(int id, int status, int join) {
			this.id = id;
			this.status = status;
			this.join = join;
		}

		/** Reads the current action from the server, with the join flag of the user with that key. */
		public void load(String userKey) throws IOException {
			// On a refused or failed call HttpUtil throws, so set is skipped and the old values
			// stay; on success optInt reads a missing field as 0, so a reply without "join" means
			// not joined.
			JSONObject json = HttpUtil.get(ApiUrls.ACTION_URL, "key", userKey);
			set(json.optInt("id"), json.optInt("status"), json.optInt("join"));
		}
	}
}
