/*
 * Uploads the image at the given path as the user's avatar, then fetches the user again so that
 * UserSession holds the new avatar address.
 */
package net.alvavel;


import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.util.DialogUtil;
import net.alvavel.util.ImageLoader;

/** Uploads the cropped avatar; the session and the profile then show it. */
public class UploadAvatarTask extends ServerTask<String> {
	private final PersonalInfo activity;

	public UploadAvatarTask(PersonalInfo activity) {
		this.activity = activity;
	}

	@Override
	protected void call(String[] paths) throws Exception {
		HttpUtil.upload(ApiUrls.AVATAR_URL, paths[0], "key", UserSession.current.getUserKey());
		// A second request is needed because the upload reply is not read; the fresh user object
		// carries the new avatar address.
		UserSession.current.fill(HttpUtil.get(ApiUrls.USER_URL, "key", UserSession.current.getUserKey()));
	}

	@Override
	protected void onPostExecute(String error) {
		activity.waitDialog.dismiss();
		if (error != null) {
			DialogUtil.showToast(activity, error, false);
		} else {
			// Runs only on success, with the address just loaded.
			ImageLoader.load(activity.avatarView, UserSession.current.getAvatarUrl());
		}
	}
}
