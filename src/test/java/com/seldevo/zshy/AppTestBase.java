package com.seldevo.zshy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.lib.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Each test runs the app against a fresh content server stand-in, logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ContentServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		NetUtil.sys_user = null;
		NetUtil.sessionId = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where the app's worker threads answer, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the activity that the app started last, with the intent it started it with. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T openStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started");
		}
		return (T) open(intent);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs the user in as the splash's auto-login does. */
	protected void login(String name, String pwd) {
		NetUtil.login(app, name, pwd, "no_normal", "0", null, null);
	}

	/** The page's web view inside the screen's pull-to-refresh wrapper. */
	protected static WebView page(Activity activity) {
		return ((PullToRefreshWebView) activity.findViewById(R.id.pull_webview)).getRefreshableView();
	}

	/** Drags the screen's page down from its top and lets go. */
	protected static void pullToRefresh(Activity activity) {
		PullToRefreshWebView pull = (PullToRefreshWebView) activity.findViewById(R.id.pull_webview);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 800, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	/** Calls the page script interface androidForZSHY as the page's script would. */
	protected static void script(WebView view, String name, Object... args) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("androidForZSHY");
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
