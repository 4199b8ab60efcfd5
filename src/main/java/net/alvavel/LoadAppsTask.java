/*
 * Fetches the app list in the background, sending the device's identifier and model, and collects
 * AppInfo objects in its own list along with the page address. On the UI thread it replaces the
 * activity's list and installs a fresh adapter and empty view. It then shows either an error toast
 * or the page.
 */
package net.alvavel;


import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.json_obj.AppInfo;
import net.alvavel.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Loads the recommended apps and the featured app's page, then fills the screen. */
public class LoadAppsTask extends ServerTask<Void> {
	private final RecommendAppActivity activity;
	private final List<AppInfo> apps = new ArrayList<AppInfo>();
	private String page;

	public LoadAppsTask(RecommendAppActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void call(Void[] params) throws Exception {
		JSONObject json = HttpUtil.get(ApiUrls.APPS_URL, "device", activity.deviceIdentifier, "model",
				activity.deviceModel);
		JSONArray list = json.getJSONArray("apps");
		for (int i = 0; i < list.length(); i++) {
			apps.add(new AppInfo(list.getJSONObject(i)));
		}
		// optString gives "" when the reply has no page.
		page = json.optString("page");
	}

	@Override
	protected void onPostExecute(String error) {
		activity.loadingDialog.dismiss();
		// Runs even on error, so the list shows whatever was parsed before the failure, often
		// nothing, with the empty text.
		activity.apps.clear();
		activity.apps.addAll(apps);
		activity.adapter = new AppListAdapter(activity, activity.apps);
		activity.appListView.setAdapter(activity.adapter);
		activity.appListView.setEmptyView(activity.emptyText);
		if (error != null) {
			DialogUtil.showToast(activity, error, false);
		} else {
			activity.webView.loadUrl(page);
		}
	}
}
