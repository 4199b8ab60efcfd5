/*
 * Robolectric shadows that replace its defaults for the tab host classes. The four empty ones
 * define no @Implementation methods, so calls reach Android's code. The sandbox shadow answers one
 * framework check directly, and the activity shadow reads the parent from the framework's own
 * field. Launching the tab host in a test needs all of them together.
 */
package net.alvavel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: lets Android's own TabHost, TabActivity and ActivityGroup run under Robolectric
 * in place of its record-only shadows (listed in robolectric.properties).
 */
public class HostShadows {
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/**
	 * TabActivityShadow extends this shadow, just as TabActivity extends ActivityGroup.
	 */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/**
	 * isInAndroidSdk = false because this class isn't in the public SDK; the shadow is matched by
	 * its name.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so no intent a test starts is taken for a sandbox activity.
			return false;
		}
	}

	/** A child of the tab host sees the tab activity as its parent. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		/**
		 * The activity this shadow belongs to.
		 */
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads the framework's mParent field straight from the real activity.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
