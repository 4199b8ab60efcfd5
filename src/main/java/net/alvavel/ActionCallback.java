/*
 * A single callback that CheckLoginTask runs once sign-in and the action load both succeed.
 */
package net.alvavel;

/** What runs once the user is signed in. */
public interface ActionCallback {
	void onLoggedIn();
}
