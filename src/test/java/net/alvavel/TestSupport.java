/*
 * Shared helpers for the Robolectric tests. startBackend starts the local server on the port taken
 * from ApiUrls.BASE and resets the static app state, which survives between tests in one JVM.
 * signIn logs an account in through the server and loads its action. launch starts the manifest's
 * launcher and waits for that action. waitFor drives the main looper while background threads
 * finish.
 */
package net.alvavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.alvavel.common.ApiUrls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Starts the backend stand-in, resets the app's state, and waits for background work. */
public class TestSupport {
	public static void startBackend() throws Exception {
		// The port comes from BASE, so the app and the server agree on where to connect.
		BackendServer.start(URI.create(ApiUrls.BASE).getPort());
		// Every static the app keeps is reset here, or one test's sign-in and tabs would leak into
		// the next.
		UserSession.current = new UserSession();
		AppData.loginState.account = "";
		AppData.actionInfo.set(0, 0, 0);
		GameActionActivity.currentTab = 0;
		GameActionActivity.pendingTab = 0;
	}

	/** Runs the main looper, 50 ms of its clock a step, until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// idleFor advances the looper's own clock by 50 ms and runs what is due. The sleep gives
		// background threads real time to finish, for at most 500 rounds.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// Checks the condition once more, so a timeout fails the test.
		assertTrue("timed out", condition.call());
	}

	/** The manifest's launcher as Android starts it, its action loaded. */
	public static TabBarActivity launch() throws Exception {
		// Looks up the launcher activity through the manifest instead of naming it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.alvavel");
		ActivityController<? extends TabBarActivity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(TabBarActivity.class), intent).setup();
		// The launch is only done when the action has loaded and its id is above 0.
		waitFor(() -> AppData.actionInfo.getId() > 0);
		return controller.get();
	}

	/** Signs in through the server as the account, as CheckLoginTask would. */
	public static void signIn(String account) throws Exception {
		AppData.loginState.account = account;
		// The session is filled before the action is loaded, because load needs the session's user
		// key.
		UserSession.current.fill(net.alvavel.common.HttpUtil.get(ApiUrls.LOGIN_URL, "account", account));
		AppData.actionInfo.load(UserSession.current.getUserKey());
	}
}
