/*
 * Tests the recommended-apps tab against the local backend. open() switches the launcher to tab 1
 * and waits for the app list to load. The tests then check the list, the featured page, and the
 * featured app's button. That button moves from download to a percentage, then to install, and
 * hands the finished file to the installer; if the app is already installed, it is disabled.
 */
package net.alvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.FileHelper;
import net.alvavel.json_obj.AppInfo;
import net.alvavel.view.ProgressButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The recommended apps (tab 1 of the launcher), the featured app's download and install. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppTest {
	/**
	 * Kept so the back-press check can see the parent finish.
	 */
	private TabBarActivity tabs;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	private RecommendAppActivity open() throws Exception {
		tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
		// The loading dialog shows while the list is fetched; open waits until it closes.
		tabs.getTabHost().setCurrentTab(1);
		final RecommendAppActivity screen = (RecommendAppActivity) tabs.getCurrentActivity();
		assertTrue(screen.loadingDialog.isShowing());
		TestSupport.waitFor(() -> !screen.loadingDialog.isShowing());
		return screen;
	}

	@Test
	public void appsLoadAndTheFeaturedAppDownloadsThenInstalls() throws Exception {
		final RecommendAppActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.pu);
		// The backend lists two apps, the first named 神行者.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("神行者", ((AppInfo) list.getAdapter().getItem(0)).name);
		assertEquals(ApiUrls.BASE + "/featured", shadowOf((WebView) screen.findViewById(R.id.pw)).getLastLoadedUrl());

		ProgressButton button = (ProgressButton) screen.findViewById(R.id.px);
		// Button label before any click.
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The click starts the download, and the label switches to the progress percentage.
		assertEquals("0%", button.getText().toString());
		TestSupport.waitFor(() -> screen.downloadTask.downloaded);
		assertEquals("安装", button.getText().toString());
		assertEquals(100, screen.downloadTask.progress);
		// The downloaded file in the cache is 64 KiB, that is 65536 bytes.
		assertEquals(64 * 1024, new File(FileHelper.getCachePath("ad.apk", screen)).length());

		// Once downloaded, a click opens the installer with the apk's file URI.
		button.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/ad.apk"));

		// Back on a tab screen finishes the parent TabBarActivity.
		screen.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void anInstalledFeaturedAppDisablesTheButton() throws Exception {
		// Installing a package with the featured app's name makes the button show its installed
		// label and turn off.
		PackageInfo featured = new PackageInfo();
		featured.packageName = "net.alvavel.featured";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(featured);
		ProgressButton button = (ProgressButton) open().findViewById(R.id.px);
		assertEquals("已安装", button.getText().toString());
		assertFalse(button.isEnabled());
	}

	@Test
	public void anEmptyListShowsTheEmptyText() throws Exception {
		// BackendServer.apps is static and shared by every test, so it is copied, cleared, and
		// restored in finally even if an assertion fails.
		List<String[]> apps = new ArrayList<String[]>(BackendServer.apps);
		BackendServer.apps.clear();
		try {
			RecommendAppActivity screen = open();
			// With no apps, R.id.pt becomes visible and the adapter holds nothing.
			assertEquals(View.VISIBLE, screen.findViewById(R.id.pt).getVisibility());
			assertEquals(0, ((ListView) screen.findViewById(R.id.pu)).getAdapter().getCount());
		} finally {
			BackendServer.apps.addAll(apps);
		}
	}
}
