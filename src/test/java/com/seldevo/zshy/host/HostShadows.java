package com.seldevo.zshy.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.net.ProxySelector;

/**
 * The host as a device is: Robolectric's own shadows fake TabActivity and TabHost, so these empty
 * ones let the framework's real tab code run; a tab's activity is not a sandbox activity; and the
 * Apache HTTP client follows the JVM's proxy setting as Android's own does.
 */
public class HostShadows {
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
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

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
	public static class ProxyFollowingHttpClient {
		@Implementation
		protected HttpRoutePlanner createHttpRoutePlanner() {
			return new SystemDefaultRoutePlanner(ProxySelector.getDefault());
		}
	}
}
