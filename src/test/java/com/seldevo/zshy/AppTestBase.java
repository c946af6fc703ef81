package com.seldevo.zshy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.seldevo.zshy.frame.util.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
