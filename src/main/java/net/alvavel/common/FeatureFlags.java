/*
 * A mutable global switch, on by default.
 */
package net.alvavel.common;

public class FeatureFlags {
	/** Lets the profile's phone button refresh the user from the server. */
	public static boolean enabled = true;
}
