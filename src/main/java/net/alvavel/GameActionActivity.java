/*
 * Shows one of three tabs inside a parent tab-bar activity: 0 an event page in a WebView, 1 a game
 * list, 2 a ranking page in a second WebView. Tabs 1 and 2 open only for a logged-in user who has
 * joined the event; checkLoginThen gates each request and switchTab falls back to tab 0 otherwise.
 * Tab state lives in two static fields shared by every instance; applyCurrentTab switches only
 * when they differ, and each show method sets both to its own tab. The join button's text and
 * enabled state follow the event status and join flag held in AppData.
 */
package net.alvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.DebugLog;
import net.alvavel.util.DialogUtil;
import net.alvavel.util.PrefUtil;

public class GameActionActivity extends Activity implements View.OnClickListener {
	private Button introButton;
	private Button gameButton;

	private Button sortButton;
	private WebView actionWebView;
	private ListView gameListView;
	private ActionListAdapter gameAdapter;
	private LinearLayout actionLayout;
	private WebView sortWebView;
	private LinearLayout sortLayout;
	private Button refreshButton;

	Button joinButton;

	/**
	 * Static, so the values outlive an instance and onResume can replay the tab left by an earlier
	 * visit.
	 */
	static int currentTab = 0;// the tab requested to be shown
	static int pendingTab = 0;// the tab actually shown; -1 forces a refresh
	AlertDialog waitingDialog = null;
	AlertDialog loginDialog = null;

	/**
	 * Must run after setContentView; it also loads both WebViews once, using the event id current
	 * at that moment.
	 */
	private void bindViews() {
		introButton = (Button) findViewById(R.id.introduceButton);
		gameButton = (Button) findViewById(R.id.GameButton);
		sortButton = (Button) findViewById(R.id.sortButton);
		joinButton = (Button) findViewById(R.id.join);

		actionLayout = (LinearLayout) findViewById(R.id.action_page_layout);
		sortLayout = (LinearLayout) findViewById(R.id.sort_view_layout);
		refreshButton = (Button) findViewById(R.id.reflush);

		refreshButton.setOnClickListener(this);
		introButton.setOnClickListener(this);
		gameButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);

		gameListView = (ListView) findViewById(R.id.game_data_list);

		loadActionPage();
		loadSortPage();
		initDialogs();
	}

	/**
	 * Both builders are made non-cancelable before the dialogs are built from them.
	 */
	private void initDialogs() {
		AlertDialog.Builder builder = new com.herily.dialog.e(GameActionActivity.this);
		builder.setCancelable(false);
		waitingDialog = com.herily.dialog.f.a(builder, GameActionActivity.this,
				getString(R.string.waiting), false);
		AlertDialog.Builder loginDialogBuilder = new com.herily.dialog.e(this);
		loginDialogBuilder.setCancelable(false);
		loginDialog = com.herily.dialog.f.a(loginDialogBuilder, this,
				getResources().getString(R.string.logining), false);
	}

	/**
	 * Setting pendingTab to -1 beforehand makes any requested tab count as different, forcing a
	 * switch.
	 */
	final void applyCurrentTab() {
		if (currentTab != pendingTab) {
			switchTab();
		}
	}

	/**
	 * Calls switchTab directly because applyCurrentTab would see two equal zeros and do nothing;
	 * the result is the intro tab.
	 */
	private void resetTab() {
		currentTab = 0;
		pendingTab = 0;
		switchTab();
	}

	/**
	 * Values other than 0, 1 and 2 do nothing. For 1 or 2 when logged in but not joined: a status
	 * toast, then currentTab 0 and pendingTab -1, so applyCurrentTab sees 0 != -1, calls back in
	 * here and showIntro runs.
	 */
	private void switchTab() {
		if (currentTab == 1) {
			checkLoginThen(new ActionCallback() {

				public void onLoggedIn() {
					if (SessionManager.hasJoined()) {
						showGame();
					} else {
						showStatusToast();
						currentTab = 0;
						pendingTab = -1;
						applyCurrentTab();
					}

				}
			});
		} else if (currentTab == 0) {
			showIntro();
		} else if (currentTab == 2) {
			checkLoginThen(new ActionCallback() {

				public void onLoggedIn() {
					if (SessionManager.hasJoined()) {
						showSort();
					} else {
						showStatusToast();
						currentTab = 0;
						pendingTab = -1;
						applyCurrentTab();
					}
				}
			});
		}
	}

	/**
	 * Builds a fresh adapter on each call, and onResume calls this again whenever the user has
	 * joined. The tapped position is saved before the login check, so it is stored even if login
	 * never completes.
	 */
	private void initGameList() {
		gameAdapter = new ActionListAdapter(this, GameActionActivity.this);
		gameListView.setAdapter(gameAdapter);
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// record position
				PrefUtil.saveGamePosition(GameActionActivity.this, position);
				checkLoginThen(new ActionCallback() {
					public void onLoggedIn() {
						Intent intent = new Intent();
						intent.setClass(GameActionActivity.this,
								MineGameActivity.class);
						startActivity(intent);
					}
				});
			}
		});
	}

	/**
	 * Each show method highlights its own button, resets the other two to the title bar colour,
	 * shows only its own view and sets both tab fields to its index, which lets applyCurrentTab
	 * skip a repeat.
	 */
	public void showIntro() {
		ViewGroup gameTopBar = (ViewGroup) introButton.getParent();
		gameTopBar.setBackgroundResource(R.drawable.game_switch_left3);
		introButton.setTextColor(0xFF2CAFF2);
		gameButton.setTextColor(getResources().getColor(R.color.titlebar_text));
		sortButton.setTextColor(getResources().getColor(R.color.titlebar_text));
		gameListView.setVisibility(View.GONE);
		sortLayout.setVisibility(View.GONE);
		actionLayout.setVisibility(View.VISIBLE);
		pendingTab = 0;
		currentTab = 0;
		DebugLog.log("加载活动页面");
	}

	/**
	 * Runs the action at once when logged in; otherwise it hands the action to CheckLoginTask if
	 * auto-login is possible, or shows the login dialog without running the action.
	 */
	public void checkLoginThen(final ActionCallback action) {
		if (AppData.loginState.isLoggedIn()) {
			action.onLoggedIn();
		} else {
			if (AppData.loginState.canAutoLogin()) {
				new CheckLoginTask(GameActionActivity.this, this, action).execute();
			} else {
				DialogUtil.showLoginDialog(this);
			}
		}
	}

	public void showGame() {
		ViewGroup gameTopBar = (ViewGroup) introButton.getParent();
		gameButton.setTextColor(0xFF2CAFF2);
		introButton.setTextColor(getResources().getColor(R.color.titlebar_text));
		sortButton.setTextColor(getResources().getColor(R.color.titlebar_text));
		gameTopBar.setBackgroundResource(R.drawable.game_switch_mid3);
		sortLayout.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
		gameListView.setVisibility(View.VISIBLE);
		pendingTab = 1;
		currentTab = 1;
		DebugLog.log("加载游戏界面");
	}

	public void showSort() {
		ViewGroup gameTopBar = (ViewGroup) introButton.getParent();
		gameTopBar.setBackgroundResource(R.drawable.game_switch_right3);
		sortButton.setTextColor(0xFF2CAFF2);
		introButton.setTextColor(getResources().getColor(R.color.titlebar_text));
		gameButton.setTextColor(getResources().getColor(R.color.titlebar_text));
		actionLayout.setVisibility(View.GONE);
		gameListView.setVisibility(View.GONE);
		sortLayout.setVisibility(View.VISIBLE);
		pendingTab = 2;
		currentTab = 2;
		DebugLog.log("加载排行榜");
	}

	public void loadActionPage() {

		actionWebView = (WebView) findViewById(R.id.action_page);
		// Appending an empty string turns the id into text; an id of 42 gives ACTION_PAGE_URL
		// followed by ?id=42.
		String actionId = AppData.actionInfo.getId() + "";
		actionWebView.loadUrl(ApiUrls.ACTION_PAGE_URL + "?id=" + actionId);
		DebugLog.log("acd=" + actionId);
		actionWebView.getSettings().setJavaScriptEnabled(true); // 设置可支持JavaScript
		actionWebView.setWebViewClient(new SortWebViewClient()); // 设置web内跳转

	}

	public void loadSortPage() {

		sortWebView = (WebView) findViewById(R.id.sort_view);
		String actionId = AppData.actionInfo.getId() + "";
		DebugLog.log("acd=" + actionId);
		// The ranking page takes the same id under the aid parameter, for example ?aid=42.
		sortWebView.loadUrl(ApiUrls.RANK_PAGE_URL + "?aid=" + actionId);
		sortWebView.getSettings().setJavaScriptEnabled(true); // 设置可支持JavaScript
		sortWebView.setWebViewClient(new SortWebViewClient()); // 设置web内跳转
	}

	/**
	 * Posted to the UI thread so any thread may call it. Logged out only sets the text; status 1
	 * defers to updateJoinText; 0, 2 and 3 also disable the button; any other status leaves it as
	 * it was.
	 */
	public void refreshJoinButton() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!AppData.loginState.isLoggedIn()) {
					joinButton.setText("参加活动");
				} else {
					switch (AppData.actionInfo.getStatus()) {
					case 0:
						joinButton.setText("活动暂未开放");
						joinButton.setEnabled(false);
						break;
					case 1:
						updateJoinText();
						break;
					case 2:
						joinButton.setText("活动还未开始");
						joinButton.setEnabled(false);
						break;
					case 3:
						joinButton.setText("活动已过期");
						joinButton.setEnabled(false);
						break;
					}
				}
			}
		});
	}

	public void showStatusToast() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Status 1 toasts only when the join flag is 0; statuses 0, 2 and 3 also disable
				// the join button.
				switch (AppData.actionInfo.getStatus()) {
				case 0:
					DialogUtil.showToast(GameActionActivity.this,
							"对不起,活动暂未开放,请耐心等待", false);
					joinButton.setEnabled(false);
					break;
				case 1:
					if (AppData.actionInfo.getJoin() == 0) {
						DialogUtil.showToast(GameActionActivity.this, "请先参加活动", false);
					}
					break;
				case 2:
					DialogUtil.showToast(GameActionActivity.this,
							"对不起,活动还未开始,请耐心等待", false);
					joinButton.setEnabled(false);
					break;
				case 3:
					DialogUtil.showToast(GameActionActivity.this, "对不起,活动已过期!!!", false);
					joinButton.setEnabled(false);
					break;
				}
			}
		});

	}

	/**
	 * Touches the button directly, so it must run on the UI thread as it does inside
	 * refreshJoinButton; join values other than 0 and 1 leave the text unchanged.
	 */
	public void updateJoinText() {
		switch (AppData.actionInfo.getJoin()) {
		case 0:
			joinButton.setText("参加活动");
			break;
		case 1:
			joinButton.setText("你已经参加该活动");
			break;

		}
	}

	@Override
	public void onBackPressed() {
		DebugLog.logMethod(null);
		// Back is handed to the containing tab activity rather than closing this one.
		getParent().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == introButton.getId()) {
			currentTab = 0;
			// Pressing intro while the intro is shown changes nothing, since both fields are
			// already 0.
			applyCurrentTab();
		} else if (v.getId() == gameButton.getId()) {
			currentTab = 1;
			// The game tab is gated twice: here, and again inside switchTab, which also checks
			// joining.
			checkLoginThen(new ActionCallback() {

				public void onLoggedIn() {
					applyCurrentTab();
				}
			});
		} else if (v.getId() == joinButton.getId()) {
			// Only status 1 allows joining; any other status just shows the status toast.
			if (AppData.actionInfo.getStatus() == 1) {
				currentTab = 2;
				checkLoginThen(new ActionCallback() {

					public void onLoggedIn() {
						if (AppData.actionInfo.getJoin() != 1) {
							new JoinTask(GameActionActivity.this).execute();
						} else {
							pendingTab = 1;
							currentTab = 1;
							// The last assignment wins: currentTab 1 against pendingTab -1 always
							// differs, so an already-joined user is taken to the game tab.
							pendingTab = -1;
							applyCurrentTab();
						}
					}
				});
			} else {
				showStatusToast();
			}
			refreshJoinButton();
		} else if (v.getId() == sortButton.getId()) {
			currentTab = 2;
			checkLoginThen(new ActionCallback() {

				public void onLoggedIn() {
					applyCurrentTab();
				}
			});
		}

		else if (v.getId() == refreshButton.getId()) {
			// Only the ranking WebView reloads; the event page stays as loaded.
			sortWebView.reload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String errorDlgString = ChannelInfo.check(false, this);
		// On failure no view is bound, and onResume checks introButton for null to detect this.
		if (errorDlgString.length() > 0) {
			DialogUtil.showError(GameActionActivity.this, "错误", errorDlgString);
		} else {

			setContentView(R.layout.treasure);
			// Assumes the parent is a TabBarActivity with at least three tabs; index 2 is the
			// third tab's icon.
			if (PrefUtil.isGameEnabled(getApplicationContext())) {
				ImageView iv = (ImageView) ((TabBarActivity) getParent())
						.getTabHost().getTabWidget().getChildTabViewAt(2)
						.findViewById(android.R.id.icon);
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.game_selector));
			}
			// Views must be bound before the list gets its adapter, and resetTab runs last because
			// showIntro touches the buttons and layouts.
			bindViews();
			initDialogs();
			initGameList();
			resetTab();
		}
	}

	@Override
	protected void onPause() {
		DebugLog.logMethod(null);
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
		com.tencent.b.h.b(this);
	}

	@Override
	protected void onResume() {
		DebugLog.logMethod(null);
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		com.tencent.b.h.a(this);
		if (introButton == null) {
			return; // the start-up check failed: only its error dialog shows
		}
		// A joined user gets a freshly built game list; the shown tab is left as it is.
		if (SessionManager.hasJoined()) {
			initGameList();
			gameAdapter.notifyDataSetChanged();
		} else {
			// The shown tab is replayed with pendingTab -1 to force switchTab: pendingTab 2
			// becomes currentTab 2 and switchTab rechecks login and joining. A shown game tab
			// drops to intro instead, since the user has not joined.
			if (pendingTab != 1) {
				currentTab = pendingTab;
				pendingTab = -1;
			} else {
				currentTab = 0;
				pendingTab = -1;
			}
			applyCurrentTab();
		}
		// Runs on every resume, so login or status changes made elsewhere reach the button.
		refreshJoinButton();

	}

}
