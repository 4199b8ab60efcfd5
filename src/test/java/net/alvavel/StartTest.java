/*
 * Checks that the launcher starts with three tabs and prints the first screen's visible text. It
 * also checks that the action tab's selector icon changes colour with selection. A second test
 * builds every screen with the app's own package removed. That test expects each screen to still
 * complete onCreate, show the failure in a dialog, and finish when OK is pressed.
 */
package net.alvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.alvavel.util.PrefUtil;
import net.calnotix.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The launcher starts with its three tabs; README's start command runs this and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	@Test
	public void launcherShowsProfileAndHostsTheActionTab() throws Exception {
		// Turns the game on before launch.
		PrefUtil.setGameEnabled(RuntimeEnvironment.getApplication(), true);
		// Launches through the manifest's launcher intent, as Android would.
		TabBarActivity tabs = TestSupport.launch();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertTrue(tabs.getCurrentActivity() instanceof PersonalInfo);
		for (int i = 0; i < 3; i++) {
			// Each tab icon must resolve to a drawable with a positive width.
			assertTrue(tabIcon(tabs, i).getDrawable().getIntrinsicWidth() > 0);
		}
		System.out.println("First screen: " + tabs.getCurrentActivity().getClass().getSimpleName());
		// Prints every visible non-empty text of the first screen.
		print(tabs.getCurrentActivity().getWindow().getDecorView(), "  ");

		tabs.getTabHost().setCurrentTab(2);
		assertTrue(tabs.getCurrentActivity() instanceof GameActionActivity);
		// The tab screen's parent is the launcher itself.
		assertSame(tabs, tabs.getCurrentActivity().getParent());
		Drawable selector = tabIcon(tabs, 2).getDrawable();
		assertEquals(R.drawable.game_selector, shadowOf(selector).getCreatedFromResId());
		assertTrue(selector.getIntrinsicWidth() > 0);
		// The selected and unselected states must pick gradients of different colours.
		selector.setState(new int[] { android.R.attr.state_selected });
		int selected = ((GradientDrawable) selector.getCurrent()).getColor().getDefaultColor();
		selector.setState(new int[0]);
		assertTrue(selector.getCurrent().getIntrinsicWidth() > 0);
		assertNotEquals(selected, ((GradientDrawable) selector.getCurrent()).getColor().getDefaultColor());
	}

	/** A screen whose start-up check fails is still created, shows the check's error, and OK closes it. */
	@Test
	public void aFailedStartUpCheckShowsItsErrorAndOkClosesTheScreen() {
		// Each screen gets its own fresh controller, so every screen is tried in turn.
		for (Class<? extends Activity> screen : Arrays.asList(PersonalInfo.class, ModifyNameActivity.class,
				RecommendAppActivity.class, GameActionActivity.class, MineGameActivity.class, ComitAdviceActivity.class,
				CommitAdviceActivity.class, CropImageActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen);
			// The package is removed after building but before create, so onCreate runs with the
			// check failing.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("net.alvavel");
			Activity activity = controller.create().get();
			// Android itself throws when onCreate skips super.onCreate; Robolectric leaves it to this flag.
			assertTrue(screen.getSimpleName(), ReflectionHelpers.<Boolean>getField(activity, "mCalled"));
			// The error dialog appears once the screen is visible, and its message is the package
			// name.
			controller.start().resume().visible();
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("net.alvavel", shadowOf(error).getMessage().toString());
			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(activity.isFinishing());
			// Full teardown, so the next screen's dialog is the latest one.
			controller.pause().stop().destroy();
		}
	}

	private static ImageView tabIcon(TabBarActivity tabs, int index) {
		return (ImageView) tabs.getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.icon);
	}

	private static void print(View view, String indent) {
		// An invisible view stops the walk, so its whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Children are printed with the same indent; the tree depth is not shown.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
