/*
 * Reports a win with the user key, level id, action id and whole seconds.
 */
package net.alvavel;


import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.util.DialogUtil;

/** Sends the won game's time in seconds for its level and the current action. */
public class ScoreSubmitTask extends ServerTask<Void> {
	private final MineGameActivity activity;
	private final long seconds;

	public ScoreSubmitTask(MineGameActivity activity) {
		this.activity = activity;
		// Read once at construction and truncated, so 65,900 ms is sent as 65, and later changes
		// to elapsedMillis are ignored.
		this.seconds = activity.elapsedMillis / 1000;
	}

	@Override
	protected void call(Void[] params) throws Exception {
		HttpUtil.get(ApiUrls.SCORE_URL, "key", UserSession.current.getUserKey(), "gid", activity.levelConfig.getId(),
				"aid", AppData.actionInfo.getId(), "time", seconds);
	}

	@Override
	protected void onPostExecute(String error) {
		// A failure only shows a toast; success shows nothing.
		if (error != null) {
			DialogUtil.showToast(activity, "提交成绩失败: " + error, false);
		}
	}
}
