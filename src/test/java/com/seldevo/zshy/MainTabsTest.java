/*
 * Checks MainActivity's six-tab host, its back-key confirmation and its update check against the
 * content server. The four arrays are parallel and indexed by tab position 0 to 5: title, screen
 * class, clicked icon and normal icon. Reordering the tabs therefore means reordering all four
 * arrays. Icons are compared by the resource id each drawable was created from.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.seldevo.zshy.act.main.BBSActivity;
import com.seldevo.zshy.act.main.HomeActivity;
import com.seldevo.zshy.act.main.MessageActivity;
import com.seldevo.zshy.act.main.NewsActivity;
import com.seldevo.zshy.act.main.UserActivity;
import com.seldevo.zshy.frame.act.NoneActivity;
import com.seldevo.zshy.frame.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class MainTabsTest extends AppTestBase {
	private static final String[] TITLES = { "首页", "资讯", "文学", "论坛", "商城", "我" };
	private static final Class<?>[] SCREENS = { HomeActivity.class, MessageActivity.class, NewsActivity.class,
			BBSActivity.class, NoneActivity.class, UserActivity.class };
	private static final int[] CLICKED = { R.drawable.index_click, R.drawable.news_click, R.drawable.message_click,
			R.drawable.bbs_click, R.drawable.mall_click, R.drawable.me_click };
	private static final int[] NORMAL = { R.drawable.index_mouseout, R.drawable.news_mouseout,
			R.drawable.message_mouseout, R.drawable.bbs_mouseout, R.drawable.mall_mouseout, R.drawable.me_mouseout };

	/**
	 * Robolectric's drawable shadow reports the resource id that the icon of tab i was built from.
	 * Each tab view must hold a view with the id icon.
	 */
	private static int icon(TabWidget tabs, int i) {
		ImageView icon = (ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachTabOpensItsScreenAndOnlyTheChosenShowsItsClickedIcon() {
		// Removes the camera folder first, so the later isDirectory check shows that MainActivity
		// made it again at startup.
		new File(FileUtil.CAMERA_FILEPARH).delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.getTabWidget();
		// Tab 0's width is the reference, and it must be positive, which shows layout has run. The
		// other tabs may differ by one pixel because the shared width need not divide evenly.
		int width = tabs.getChildTabViewAt(0).getWidth();
		assertTrue(width > 0);
		// Starts at 1 because tab 0 is the reference; before any switch, tabs 1 to 5 show their
		// normal icons.
		for (int i = 1; i < 6; i++) {
			assertEquals(NORMAL[i], icon(tabs, i));
			// the bar's width less its dividers is shared equally, to the pixel
			assertEquals(width, tabs.getChildTabViewAt(i).getWidth(), 1);
		}
		for (int i = 0; i < 6; i++) {
			// After each switch, only tab j == i may show its clicked icon and every other tab its
			// normal one. For example, on tab 2 only message_click appears.
			main.getTabHost().setCurrentTab(i);
			assertEquals(TITLES[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText());
			assertTrue(SCREENS[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
			for (int j = 0; j < 6; j++) {
				assertEquals(i == j ? CLICKED[j] : NORMAL[j], icon(tabs, j));
			}
		}
		assertTrue(new File(FileUtil.CAMERA_FILEPARH).isDirectory());
		// A plain menu filled by onCreateOptionsMenu must contain the settings item.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown returning true means the back key was used up, and the screen stays open until
		// the dialog's positive button is pressed.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		// No activity handle is kept: the update check starts by itself during setup, and the test
		// waits for its dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title carries the version name "1.1" that the server answers with.
		assertEquals("发现新版本1.1", shadowOf(offer).getTitle());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs off the main thread, so the test polls until an installer intent
		// appears; peek leaves it queued for getNextStartedActivity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path is the downloaded file; its name must match the apkFileName
		// string and it must not be empty.
		File apk = new File(install.getData().getPath());
		assertEquals(app.getString(R.string.apkFileName), apk.getName());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// Sets the installed versionCode to 2 before setup; the test name takes that to equal the
		// server's version, so no offer may appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(MainActivity.class).setup();
		// An absence cannot be awaited, so the looper is run again and again for 1.5 s, giving
		// worker threads time to answer, before asserting that no dialog appeared.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			Thread.sleep(50);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
