package com.seldevo.zshy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start: the app from its launcher against the content server stand-in, printing the
 * screen it lands on after the splash. Run with mvn test -Dtest=StartApp; the plain test run
 * leaves it out.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		System.out.println("content server stand-in on 127.0.0.1:" + server.port() + " (the HTTP proxy setting)");
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity screen = openStarted();
		System.out.println("screen: " + screen.getClass().getName());
		if (screen instanceof MainActivity) {
			MainActivity main = (MainActivity) screen;
			TabWidget tabs = main.getTabWidget();
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.append(i == 0 ? "" : " | ")
						.append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText());
			}
			System.out.println("tabs: " + titles);
			System.out.println("tab shown: " + main.getLocalActivityManager().getCurrentActivity().getClass().getName());
		}
	}
}
