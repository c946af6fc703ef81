/*
 * Covers start-up: the launcher path to the main tab screen, auto login with a saved user, the
 * service that refreshes advert images, and the advert pager. Advert records live as a JSON array
 * under key edit in the set preferences file. saveAds writes that array, savedAds reads it back,
 * and LoadImageService is judged only by how it rewrites the value. Started services and
 * activities are read off the application's shadow in the order they were started.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.seldevo.zshy.act.main.GuangGao;
import com.seldevo.zshy.act.main.HomeActivity;
import com.seldevo.zshy.frame.act.domain.SetInfo;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.service.LoadImageService;
import com.seldevo.zshy.service.LocationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

public class StartTest extends AppTestBase {

	/**
	 * Starts from the launcher intent, as tapping the app icon would.
	 */
	private void launch() {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Returns null while no advert list has been saved; the failure test relies on that.
	 */
	private String savedAds() {
		return app.getSharedPreferences("set", Context.MODE_PRIVATE).getString("edit", null);
	}

	/**
	 * Writes one record per file, with ids counting from 1 and version 1. For example, two files
	 * give [{"id":1,"version":1,"sdcard":"<path1>"},{"id":2,"version":1,"sdcard":"<path2>"}].
	 */
	private void saveAds(File... images) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < images.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"version\":1,\"sdcard\":\"")
					.append(images[i].getPath()).append("\"}");
		}
		app.getSharedPreferences("set", Context.MODE_PRIVATE).edit().putString("edit", json + "]").commit();
	}

	/**
	 * Tells which drawable resource an indicator dot shows, using the shadow's record of the
	 * resource id it was created from.
	 */
	private static int icon(View dot) {
		return shadowOf(((ImageView) dot).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensMainWithSixTabsAndHomeInTheFirst() {
		launch();
		// LocationService is started before the next activity is queued, and LoadImageService
		// after it. getNextStartedService takes them off the queue in that order.
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(LoadImageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		MainActivity main = openStarted();
		TabHost host = main.getTabHost();
		assertEquals(6, host.getTabWidget().getTabCount());
		Activity current = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(current instanceof HomeActivity);
	}

	@Test
	public void splashLogsTheSavedUserInAndOpensTheAdsWhenTheirImagesAreSaved() throws Exception {
		// These three values make the splash log in with the saved name and password. The nickname
		// asserted below is what that login returns.
		app.getSharedPreferences("user_set", Context.MODE_PRIVATE).edit().putBoolean("isZiLogin", true)
				.putString("username", "zhangsan").putString("pwd", "123456").commit();
		saveAds(picture("1.png"), picture("2.png"), picture("3.png"));
		launch();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// With ads saved and their image files present, the launch goes to the advert pager.
		assertEquals(GuangGao.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The login completes separately from the screen switch, so the user is polled for on its
		// own.
		waitFor(() -> NetUtil.sys_user != null);
		assertEquals("张三", NetUtil.sys_user.getUser_nick());
	}

	@Test
	public void newAndNewerAdImagesAreDownloadedAndTheListSaved() {
		// These paths need not exist. Entries the service leaves alone keep their path unchanged.
		saveAds(new File("/kept/1.png"), new File("/kept/2.png"), new File("/kept/3.png"));
		String before = savedAds();
		// startCommand runs one download pass. The test then waits until the saved JSON differs
		// from what was written.
		Robolectric.buildService(LoadImageService.class).create().startCommand(0, 1);
		waitFor(() -> !before.equals(savedAds()));
		List<SetInfo> saved = new Gson().fromJson(savedAds(), new TypeToken<List<SetInfo>>() {
		}.getType());
		// The first entry keeps its old path, while the third comes back at version 2 with a
		// non-empty file at its new path.
		assertEquals("/kept/1.png", saved.get(0).getSdcard());
		assertEquals(2, saved.get(2).getVersion());
		assertTrue(new File(saved.get(2).getSdcard()).length() > 0);
	}

	@Test
	public void nothingIsSavedWhenAStepFails() throws Exception {
		// With the server stopped, every request the service makes fails.
		server.stop();
		Robolectric.buildService(LoadImageService.class).create().startCommand(0, 1);
		// There is no change to poll for, so the test simply waits 1.5 seconds in 50 ms steps
		// before checking that no list was written.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNull(savedAds());
	}

	@Test
	public void adPagerDotFollowsThePageAndTheLastPageOpensMain() throws Exception {
		saveAds(picture("1.png"), picture("2.png"), picture("3.png"));
		GuangGao ads = Robolectric.buildActivity(GuangGao.class).setup().get();
		ViewGroup dots = (ViewGroup) ads.findViewById(R.id.ll_dian);
		assertEquals(3, dots.getChildCount());
		// The first of the three dots marks page 0.
		assertEquals(R.drawable.yes, icon(dots.getChildAt(0)));
		ViewPager pager = (ViewPager) ads.findViewById(R.id.viewPager);
		// Moving to the last page, index 2, must move the marked dot with it.
		pager.setCurrentItem(2);
		waitFor(() -> true);
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 2 ? R.drawable.yes : R.drawable.not, icon(dots.getChildAt(i)));
		}
		// onKeyDown returns true, so the pager consumes Back instead of leaving.
		assertTrue(ads.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Only the page whose enter button is visible gets clicked, whichever child of the pager
		// holds it. That click opens MainActivity and finishes the pager.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View enter = pager.getChildAt(i).findViewById(R.id.bt_jin);
			if (enter.getVisibility() == View.VISIBLE) {
				enter.performClick();
			}
		}
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ads.isFinishing());
	}
}
