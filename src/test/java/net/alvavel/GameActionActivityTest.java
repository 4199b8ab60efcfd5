/*
 * Robolectric tests for the action screen opened as tab 2 of the launcher's tab host, with the
 * backend started before each test. Each test remembers an account, launches, switches tabs and
 * clicks buttons. It idles the main looper so the screen's posted work runs, then checks web
 * pages, dialogs, toasts, saved settings and the shared AppData state. Tests that reach the server
 * wait for a condition, such as a dialog closing, before they check.
 */
package net.alvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import net.alvavel.common.ApiUrls;
import net.alvavel.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The action screen as tab 2 of the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameActionActivityTest {
	/**
	 * Kept so a test can check the host itself, as the back-press test does.
	 */
	private TabBarActivity tabs;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each screen talks to a started backend.
		TestSupport.startBackend();
	}

	private GameActionActivity openActionTab(String rememberedAccount) throws Exception {
		// Saved before the launch, so the screen finds the account when it starts.
		PrefUtil.saveAccount(RuntimeEnvironment.getApplication(), rememberedAccount);
		tabs = TestSupport.launch();
		tabs.getTabHost().setCurrentTab(2);
		// Lets the tab switch create and show the action screen before it is read.
		ShadowLooper.idleMainLooper();
		return (GameActionActivity) tabs.getCurrentActivity();
	}

	private static void click(GameActionActivity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	private static boolean shown(GameActionActivity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body as UTF-8 so a test can look for text in the served page.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void introAndRankPagesLoadFromTheServerAndRefresh() throws Exception {
		GameActionActivity screen = openActionTab("");
		String intro = shadowOf((WebView) screen.findViewById(R.id.action_page)).getLastLoadedUrl();
		String rank = shadowOf((WebView) screen.findViewById(R.id.sort_view)).getLastLoadedUrl();
		// The intro page gets the action id as id and the rank page gets it as aid; both are 1
		// here.
		assertEquals(ApiUrls.ACTION_PAGE_URL + "?id=1", intro);
		assertEquals(ApiUrls.RANK_PAGE_URL + "?aid=1", rank);
		// Fetching the pages shows the server really serves them, not just that the URLs were set.
		assertTrue(fetch(intro).contains("挖红包活动 1"));
		assertTrue(fetch(rank).contains("排行榜"));
		assertTrue(shown(screen, R.id.action_page_layout));

		click(screen, R.id.reflush);
		// The refresh button reloads the rank view exactly once.
		assertEquals(1, shadowOf((WebView) screen.findViewById(R.id.sort_view)).getReloadInvocations());

		// Back on the tab's screen closes the whole tab host.
		screen.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void withoutRememberedAccountTheLoginDialogRemembersOne() throws Exception {
		GameActionActivity screen = openActionTab("");
		// With no remembered account, the game button asks for one.
		click(screen, R.id.GameButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(" alice ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("alice", PrefUtil.getAccount(screen));
		// The account is remembered for automatic sign-in, but no sign-in has run yet.
		assertTrue(AppData.loginState.canAutoLogin());
		assertFalse(AppData.loginState.isLoggedIn());
	}

	@Test
	public void signInWithoutJoiningSaysSoAndStaysOnIntro() throws Exception {
		final GameActionActivity screen = openActionTab("bob");
		click(screen, R.id.GameButton);
		// With a remembered account the click signs in at once, showing the login dialog until the
		// server answers.
		assertTrue(screen.loginDialog.isShowing());
		TestSupport.waitFor(() -> !screen.loginDialog.isShowing());
		assertTrue(AppData.loginState.isLoggedIn());
		// The user is signed in but hasn't joined, so the toast says to join first and the intro
		// stays in place of the game list.
		assertEquals("请先参加活动", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(screen, R.id.action_page_layout));
		assertFalse(shown(screen, R.id.game_data_list));
	}

	@Test
	public void failedSignInSaysSoAndStaysSignedOut() throws Exception {
		final GameActionActivity screen = openActionTab("bad account!");
		click(screen, R.id.sortButton);
		TestSupport.waitFor(() -> !screen.loginDialog.isShowing());
		// A rejected account leaves the user signed out and the rank hidden.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertFalse(AppData.loginState.isLoggedIn());
		assertFalse(shown(screen, R.id.sort_view_layout));
	}

	@Test
	public void joiningOpensTheRankAndGameTabsAndTheGameStartsOnThePickedLevel() throws Exception {
		final GameActionActivity screen = openActionTab("carol");
		Button join = (Button) screen.findViewById(R.id.join);
		click(screen, R.id.join);
		// Waits until the join is recorded and the waiting dialog is gone; the extra idle lets the
		// screen update its views.
		TestSupport.waitFor(() -> AppData.actionInfo.getJoin() == 1 && !screen.waitingDialog.isShowing());
		ShadowLooper.idleMainLooper();
		assertEquals("你已经参加该活动", join.getText().toString());
		// Joining shows the rank and saves the game as enabled.
		assertTrue(shown(screen, R.id.sort_view_layout));
		assertTrue(PrefUtil.isGameEnabled(screen));

		click(screen, R.id.GameButton);
		ListView games = (ListView) screen.findViewById(R.id.game_data_list);
		assertTrue(games.getVisibility() == View.VISIBLE);
		// The list has one row for each registered level.
		assertEquals(LevelRegistry.levels.size(), games.getAdapter().getCount());
		// Picking row 1 saves 1 as the level and starts the game activity.
		games.performItemClick(null, 1, 1);
		assertEquals(1, PrefUtil.getLevelId(screen));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MineGameActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void joinButtonAndStatusMessagesFollowTheActionStatus() throws Exception {
		GameActionActivity screen = openActionTab("dave");
		TestSupport.signIn("dave");
		// Both arrays are indexed by status; index 1 stays null because status 1 isn't tried.
		String[] buttons = { "活动暂未开放", null, "活动还未开始", "活动已过期" };
		String[] toasts = { "对不起,活动暂未开放,请耐心等待", null, "对不起,活动还未开始,请耐心等待", "对不起,活动已过期!!!" };
		Button join = (Button) screen.findViewById(R.id.join);
		for (int status : new int[] { 0, 2, 3 }) {
			// Forces the action's status before each click.
			AppData.actionInfo.set(1, status, 0);
			// Each click disables the button, so it is enabled again before the next status.
			join.setEnabled(true);
			click(screen, R.id.join);
			// For statuses 0, 2 and 3 the click only shows the matching toast, sets the button
			// text and disables the button.
			assertEquals(toasts[status], ShadowToast.getTextOfLatestToast());
			assertEquals(buttons[status], join.getText().toString());
			assertFalse(join.isEnabled());
		}
	}
}
