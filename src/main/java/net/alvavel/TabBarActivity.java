/*
 * Sets up the three-tab home screen. Before adding the tabs it restores the remembered account
 * into AppData and starts a background thread that loads the current action with whatever key the
 * session holds. A failed load is only logged and leaves ActionInfo as it was. The tabs are added
 * in a fixed order, so their indices are 0, 1 and 2.
 */
package net.alvavel;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import net.alvavel.common.DebugLog;
import net.alvavel.util.PrefUtil;

/** The launcher: tabs 0 profile, 1 recommended apps, 2 the action. Loads the server's current action. */
public class TabBarActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppData.loginState.account = PrefUtil.getAccount(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs off the UI thread because HttpUtil blocks on the network; ActionInfo's
					// volatile fields let other threads see the result.
					AppData.actionInfo.load(UserSession.current.getUserKey());
				} catch (Exception e) {
					DebugLog.logException(e);
				}
			}
		}).start();
		TabHost host = getTabHost();
		addTab(host, "me", R.string.tab_me, android.R.drawable.ic_menu_myplaces, PersonalInfo.class);
		addTab(host, "apps", R.string.tab_apps, android.R.drawable.ic_menu_gallery, RecommendAppActivity.class);
		addTab(host, "game", R.string.tab_game, R.drawable.tab_game, GameActionActivity.class);
	}

	private void addTab(TabHost host, String tag, int label, int icon, Class<?> screen) {
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label), getResources().getDrawable(icon))
				.setContent(new Intent(this, screen)));
	}
}
