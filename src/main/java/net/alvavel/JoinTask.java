/*
 * Sends the user's key and the current action id to the join endpoint while a wait dialog is
 * shown, then updates the local state.
 */
package net.alvavel;


import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.util.DialogUtil;
import net.alvavel.util.PrefUtil;

/** Joins the current action, then refreshes the join button and shows the requested tab. */
public class JoinTask extends ServerTask<Void> {
	private final GameActionActivity activity;

	public JoinTask(GameActionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.waitingDialog.show();
	}

	@Override
	protected void call(Void[] params) throws Exception {
		// The reply is not read; HttpUtil throws when the server refuses.
		HttpUtil.get(ApiUrls.JOIN_URL, "key", UserSession.current.getUserKey(), "aid", AppData.actionInfo.getId());
	}

	@Override
	protected void onPostExecute(String error) {
		activity.waitingDialog.dismiss();
		if (error != null) {
			DialogUtil.showToast(activity, error, false);
			return;
		}
		AppData.ActionInfo action = AppData.actionInfo;
		// Marks the user as joined locally, keeping id and status, instead of reloading the
		// action; from here SessionManager.hasJoined holds while the user stays signed in.
		action.set(action.getId(), action.getStatus(), 1);
		// Saves the game as enabled before the button and tab are redrawn.
		PrefUtil.setGameEnabled(activity, true);
		activity.refreshJoinButton();
		activity.applyCurrentTab();
	}
}
