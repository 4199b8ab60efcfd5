/*
 * Answers whether the user may take part in the current action.
 */
package net.alvavel;

public class SessionManager {
	/** Signed in and joined to the current action. */
	public static boolean hasJoined() {
		return AppData.loginState.isLoggedIn() && AppData.actionInfo.getJoin() == 1;
	}
}
