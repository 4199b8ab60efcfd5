/*
 * Tests the profile tab, the nickname screen and the phone binding screen against the local
 * backend. launch builds TabBarActivity and takes its first tab as the PersonalInfo profile.
 * comeBack pauses and resumes it, and the tests rely on resume re-reading UserSession.current into
 * the views. Server-side changes are made directly through HttpUtil with the signed-in key.
 * Screens that the profile starts are then built from the recorded intent by started().
 */
package net.alvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile (tab 0 of the launcher), the nickname and the phone binding screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Kept so comeBack can pause and resume the same activity.
	 */
	private ActivityController<TabBarActivity> tabs;
	private PersonalInfo profile;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	private void launch() {
		tabs = Robolectric.buildActivity(TabBarActivity.class).setup();
		// Tab 0 of the launcher is the profile.
		profile = (PersonalInfo) tabs.get().getCurrentActivity();
	}

	/**
	 * Pause then resume, so the views show whatever the session holds now.
	 */
	private void comeBack() {
		tabs.pause().resume();
	}

	private String text(int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	/** The screen that the profile started last, created as Android would. */
	private static <T extends Activity> T started(Class<T> screen) {
		// Takes the last intent the application started and fails if it names a different class.
		// It then builds that activity with the same intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String message() {
		// Validation errors on these screens show as alert dialogs; this reads the newest one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void profileShowsPlaceholdersThenTheUserAndRefreshesThePhone() throws Exception {
		// Before sign-in the profile shows placeholders and the drawable "is" as the avatar.
		launch();
		assertEquals(View.GONE, profile.findViewById(R.id.un).getVisibility());
		assertEquals("未设置昵称", text(R.id.uj));
		assertEquals("not bind yet", text(R.id.ul));
		assertEquals(R.drawable.is, shadowOf(profile.avatarView.getDrawable()).getCreatedFromResId());

		// Phone and nickname are set on the server directly; only the nickname response is copied
		// into the session.
		TestSupport.signIn("frank");
		String key = UserSession.current.getUserKey();
		HttpUtil.get(ApiUrls.BIND_PHONE_URL, "key", key, "phone", "13512345678");
		UserSession.current.fill(HttpUtil.get(ApiUrls.NICKNAME_URL, "key", key, "name", "小方"));
		comeBack();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.un).getVisibility());
		assertEquals(UserSession.current.getUserId(), text(R.id.uo));
		assertEquals("小方", text(R.id.uj));
		assertEquals("13512345678", text(R.id.ul));

		// The server's phone changes behind the app. Clicking R.id.um shows the wait dialog, and
		// once that closes R.id.ul holds the new number.
		HttpUtil.get(ApiUrls.BIND_PHONE_URL, "key", key, "phone", "13812345678");
		profile.findViewById(R.id.um).performClick();
		assertTrue(profile.waitDialog.isShowing());
		TestSupport.waitFor(() -> !profile.waitDialog.isShowing());
		assertEquals("13812345678", text(R.id.ul));
	}

	@Test
	public void aNewNicknameIsSavedAndShown() throws Exception {
		TestSupport.signIn("gina");
		launch();
		profile.findViewById(R.id.uk).performClick();
		final ModifyNameActivity screen = started(ModifyNameActivity.class);
		// The profile starts the nickname screen with request code 0x203.
		assertEquals(0x203, screen.requestCode);
		((EditText) screen.findViewById(R.id.ox)).setText(" 金娜 ");
		// The surrounding spaces are trimmed before saving, so the server stores the name without
		// them.
		screen.findViewById(R.id.title_right).performClick();
		// Saving runs in the background; the screen finishes only when it is done.
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("金娜", HttpUtil.get(ApiUrls.USER_URL, "key", UserSession.current.getUserKey()).getString("nickname"));

		// The screen was built by its own controller, so its result is handed to the profile by
		// hand.
		profile.onActivityResult(0x203, Activity.RESULT_OK, null);
		comeBack();
		assertEquals("金娜", text(R.id.uj));
	}

	@Test
	public void nicknameRulesRefuseEmptyAndLongNamesAndSkipAnUnchangedOne() throws Exception {
		TestSupport.signIn("hank");
		// Stores a nickname first, so the screen opens with it filled in.
		UserSession.current.fill(HttpUtil.get(ApiUrls.NICKNAME_URL, "key", UserSession.current.getUserKey(), "name", "老韩"));
		ModifyNameActivity screen = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.ox);
		assertEquals("老韩", name.getText().toString());
		// Only spaces count as empty.
		name.setText("   ");
		screen.findViewById(R.id.title_right).performClick();
		assertEquals("昵称不能为空", message());
		// Twenty-one characters, one over the limit of 20.
		name.setText("一二三四五六七八九十一二三四五六七八九十一");
		screen.findViewById(R.id.title_right).performClick();
		assertEquals("昵称不能超过20个字", message());
		assertFalse(screen.isFinishing());
		// An unchanged name closes the screen at once, without showing the wait dialog.
		name.setText("老韩");
		screen.findViewById(R.id.title_right).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(screen.waitDialog.isShowing());
	}

	@Test
	public void aValidPhoneIsBoundAndShown() throws Exception {
		TestSupport.signIn("iris");
		launch();
		((View) profile.findViewById(R.id.ul).getParent()).performClick();
		// The click on the row that holds R.id.ul started BindPhoneNum.
		final BindPhoneNum screen = started(BindPhoneNum.class);
		// Five digits fail the format check, and the screen stays open.
		screen.phoneInput.setText("12345");
		screen.findViewById(R.id.title_right).performClick();
		assertEquals("手机号码格式不正确", message());
		// A valid eleven-digit number is sent to the server, and the screen finishes once the
		// server accepts it.
		screen.phoneInput.setText("13912345678");
		screen.findViewById(R.id.title_right).performClick();
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("13912345678", UserSession.current.getPhone());
		assertEquals("13912345678", HttpUtil.get(ApiUrls.USER_URL, "key", UserSession.current.getUserKey()).getString("phone"));

		comeBack();
		assertEquals("13912345678", text(R.id.ul));
		// Once a phone is bound, clicking the same row starts nothing.
		assertTrue(profile.phoneBound);
		((View) profile.findViewById(R.id.ul).getParent()).performClick();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
