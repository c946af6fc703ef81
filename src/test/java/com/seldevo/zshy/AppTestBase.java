package com.seldevo.zshy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.seldevo.zshy.frame.util.FileUtil;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.lib.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Each test runs the app against a fresh content server stand-in, logged out, with the app's folders.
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
		// the folders that MainActivity makes when the app starts
		FileUtil.createFiles(app);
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

	/** A small picture saved as a PNG file under the given name. */
	protected File picture(String name) throws IOException {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The device's gallery: the address of a picked file, whose DATA column answers its path. */
	protected static Uri gallery(String path) {
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { uri.getQueryParameter("path") });
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return "image/png";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("path", path).build();
	}
}
