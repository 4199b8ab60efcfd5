/*
 * Uploads the file at the given path with the user's key and reads "url" from the reply. Every
 * failure, including a reply without "url", is logged and becomes null.
 */
package net.alvavel;

import android.os.AsyncTask;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.DebugLog;
import net.alvavel.common.HttpUtil;
import net.alvavel.util.DialogUtil;

/** Uploads the win's screenshot; its share page is then sent to WeChat. */
public class ImageUploadTask extends AsyncTask<String, Void, String> {
	private final MineGameActivity activity;

	public ImageUploadTask(MineGameActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... paths) {
		try {
			return HttpUtil.upload(ApiUrls.UPLOAD_IMAGE_URL, paths[0], "key", UserSession.current.getUserKey())
					.getString("url");
		} catch (Exception e) {
			DebugLog.logException(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String url) {
		// On failure this task dismisses uploadDialog; on success it leaves the dialog open, sets
		// shareUrl and then hands over to shareToWeChat.
		if (url == null) {
			activity.uploadDialog.dismiss();
			DialogUtil.showToast(activity, "上传成绩失败", false);
			return;
		}
		activity.shareUrl = url;
		activity.shareToWeChat();
	}
}
