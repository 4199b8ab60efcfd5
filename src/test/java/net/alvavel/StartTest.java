package net.alvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.alvavel.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;

/** J1: the launcher starts with its three tabs; README's start command runs this and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	@Test
	public void launcherShowsProfileAndHostsTheActionTab() throws Exception {
		PrefUtil.setGameEnabled(RuntimeEnvironment.getApplication(), true);
		TabBarActivity tabs = TestSupport.launch();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertTrue(tabs.getCurrentActivity() instanceof PersonalInfo);
		for (int i = 0; i < 3; i++) {
			assertTrue(tabIcon(tabs, i).getDrawable().getIntrinsicWidth() > 0);
		}
		System.out.println("First screen: " + tabs.getCurrentActivity().getClass().getSimpleName());
		print(tabs.getCurrentActivity().getWindow().getDecorView(), "  ");

		tabs.getTabHost().setCurrentTab(2);
		assertTrue(tabs.getCurrentActivity() instanceof GameActionActivity);
		assertSame(tabs, tabs.getCurrentActivity().getParent());
		Drawable selector = tabIcon(tabs, 2).getDrawable();
		assertEquals(R.drawable.game_selector, shadowOf(selector).getCreatedFromResId());
		assertTrue(selector.getIntrinsicWidth() > 0);
		selector.setState(new int[] { android.R.attr.state_selected });
		int selected = ((GradientDrawable) selector.getCurrent()).getColor().getDefaultColor();
		selector.setState(new int[0]);
		assertTrue(selector.getCurrent().getIntrinsicWidth() > 0);
		assertNotEquals(selected, ((GradientDrawable) selector.getCurrent()).getColor().getDefaultColor());
	}

	private static ImageView tabIcon(TabBarActivity tabs, int index) {
		return (ImageView) tabs.getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.icon);
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
