/*
 * Sends the new name, its only parameter, with the user's key and fills UserSession from the
 * reply. On the UI thread it dismisses the wait dialog. An error stays on screen in a message
 * dialog, while success hides the keyboard and returns RESULT_OK to the caller.
 */
package net.alvavel;

import android.app.Activity;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.util.DialogUtil;

/** Saves the new nickname on the server and in the session, then closes the screen with RESULT_OK. */
public class ModifyNameTask extends ServerTask<String> {
	private final ModifyNameActivity activity;

	public ModifyNameTask(ModifyNameActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void call(String[] names) throws Exception {
		UserSession.current.fill(HttpUtil.get(ApiUrls.NICKNAME_URL, "key", UserSession.current.getUserKey(),
				"name", names[0]));
	}

	@Override
	protected void onPostExecute(String error) {
		activity.waitDialog.dismiss();
		if (error != null) {
			DialogUtil.showMessage(activity, activity.getString(R.string.zq), error);
			return;
		}
		DialogUtil.hideKeyboard(activity, activity.nameInput);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
