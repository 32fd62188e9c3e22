/*
 * Robolectric shadows that let the tab classes run as they do on a device. ActivityGroup,
 * TabActivity, TabHost and TabSpec get shadows that override nothing, so their own code runs.
 * Activity.getParent falls back to the framework's parent field whenever Robolectric's shadow has
 * none, and the SDK sandbox check answers false.
 */
package com.dalrador.com;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Lets Robolectric host the tab code as Android does: the tab classes run their real code, and
 * the screens that a LocalActivityManager starts know their parent.
 */
public class HostShadows {

	@Implements(Activity.class)
	public static class EmbeddedActivity extends ShadowActivity {

		@Implementation
		@Override
		protected Activity getParent() {
			// The shadow's own parent is used first; if it is null, the mParent field that
			// LocalActivityManager fills in for screens it starts is read by reflection.
			Activity parent = super.getParent();
			return parent != null ? parent : reflector(ActivityFields.class, realActivity).getParent();
		}
	}

	@ForType(Activity.class)
	interface ActivityFields {
		/**
		 * Reflector accessor for Activity's private mParent field.
		 */
		@Accessor("mParent")
		Activity getParent();
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends EmbeddedActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(SdkSandboxActivityAuthority.class)
	public static class NoSdkSandbox {

		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
