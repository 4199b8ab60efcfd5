/*
 * Runs in the background for GameActionActivity, with its sign-in dialog shown for the whole run.
 * The login request sends AppData.loginState.account and fills UserSession; only then is the
 * action loaded with the new key. On success it may enable the game, refreshes the join button and
 * calls the callback.
 */
package net.alvavel;

import android.content.Context;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.util.DialogUtil;
import net.alvavel.util.PrefUtil;

/** Signs in with the remembered account, loads the action with the user's join flag, then runs the callback. */
public class CheckLoginTask extends ServerTask<Void> {
	private final Context context;
	private final GameActionActivity activity;
	private final ActionCallback callback;

	public CheckLoginTask(Context context, GameActionActivity activity, ActionCallback callback) {
		this.context = context;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		activity.loginDialog.show();
	}

	@Override
	protected void call(Void[] params) throws Exception {
		UserSession.current.fill(HttpUtil.get(ApiUrls.LOGIN_URL, "account", AppData.loginState.account));
		// Must follow the login, since the key it sends comes from the reply just filled into the
		// session.
		AppData.actionInfo.load(UserSession.current.getUserKey());
	}

	@Override
	protected void onPostExecute(String error) {
		activity.loginDialog.dismiss();
		// On failure a toast names the error and the callback does not run.
		if (error != null) {
			DialogUtil.showToast(context, context.getString(R.string.login_failed) + ": " + error, false);
			return;
		}
		if (AppData.actionInfo.getJoin() == 1) {
			// Only turns the game on; a join of 0 leaves the saved setting as it was.
			PrefUtil.setGameEnabled(context, true);
		}
		activity.refreshJoinButton();
		callback.onLoggedIn();
	}
}
