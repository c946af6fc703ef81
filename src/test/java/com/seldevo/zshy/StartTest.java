package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.seldevo.zshy.act.main.HomeActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensMainWithSixTabsAndHomeInTheFirst() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		MainActivity main = openStarted();
		TabHost host = main.getTabHost();
		assertEquals(6, host.getTabWidget().getTabCount());
		Activity current = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(current instanceof HomeActivity);
	}
}
