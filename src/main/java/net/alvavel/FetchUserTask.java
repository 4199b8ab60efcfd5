/*
 * Takes the user's key as its only parameter and fills UserSession from the server's user object.
 * On the UI thread it dismisses the profile's wait dialog, then shows either an error toast or the
 * phone and avatar.
 */
package net.alvavel;

import android.text.TextUtils;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.util.DialogUtil;
import net.alvavel.util.ImageLoader;

/** Reloads the user with that key from the server into the session and the profile. */
public class FetchUserTask extends ServerTask<String> {
	private final PersonalInfo activity;

	public FetchUserTask(PersonalInfo activity) {
		this.activity = activity;
	}

	@Override
	protected void call(String[] keys) throws Exception {
		UserSession.current.fill(HttpUtil.get(ApiUrls.USER_URL, "key", keys[0]));
	}

	@Override
	protected void onPostExecute(String error) {
		activity.waitDialog.dismiss();
		if (error != null) {
			DialogUtil.showToast(activity, error, false);
			return;
		}
		activity.phoneText.setText(UserSession.current.getPhone());
		// An empty avatar address is skipped, which leaves the current image in place.
		if (!TextUtils.isEmpty(UserSession.current.getAvatarUrl())) {
			ImageLoader.load(activity.avatarView, UserSession.current.getAvatarUrl());
		}
	}
}
