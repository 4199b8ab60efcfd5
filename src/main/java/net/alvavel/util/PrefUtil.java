/*
 * Reads and writes a few values in one private SharedPreferences file. Each setter commits
 * synchronously, so a read right after it sees the new value.
 */
package net.alvavel.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved settings: the picked game, whether the game is enabled, the remembered account. */
public class PrefUtil {
	private static final String GAME_POSITION = "game_position";
	private static final String GAME_ENABLED = "game_enabled";
	private static final String ACCOUNT = "account";

	/**
	 * Every accessor opens the same file, "alvavel", and that is what ties each getter to its
	 * setter.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("alvavel", Context.MODE_PRIVATE);
	}

	/** The level picked in the game list: its position there, an index of LevelRegistry.levels. */
	public static int getLevelId(Context context) {
		// Reads the same key that saveGamePosition writes, and gives 0 when nothing was saved.
		return prefs(context).getInt(GAME_POSITION, 0);
	}

	public static void saveGamePosition(Context context, int position) {
		prefs(context).edit().putInt(GAME_POSITION, position).commit();
	}

	/** True once the user has joined the action. */
	public static boolean isGameEnabled(Context context) {
		// False until setGameEnabled(true) has run.
		return prefs(context).getBoolean(GAME_ENABLED, false);
	}

	public static void setGameEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(GAME_ENABLED, enabled).commit();
	}

	public static String getAccount(Context context) {
		// Empty when no account was saved; DialogUtil.showLoginDialog never saves a blank one.
		return prefs(context).getString(ACCOUNT, "");
	}

	public static void saveAccount(Context context, String account) {
		prefs(context).edit().putString(ACCOUNT, account).commit();
	}
}
