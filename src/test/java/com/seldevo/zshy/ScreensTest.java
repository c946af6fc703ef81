/*
 * Drives the settings screen, the shopping cart, the location service and two registered screens
 * through Robolectric. It checks what each one leaves behind: saved preferences, window
 * brightness, a deleted cache file, cart totals and toasts, static coordinates, and intents that
 * resolve and open. Each test builds its component, clicks views by id, and reads results from the
 * `us` preferences file, shadow toasts, dialogs and started intents. The `app` context, `open` and
 * `waitFor` come from `AppTestBase`.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevo.zshy.act.main.ShoppingCarActivity;
import com.seldevo.zshy.act.main.advertActivity;
import com.seldevo.zshy.service.LocationService;
import com.seldevo.zshy.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ScreensTest extends AppTestBase {

	@Test
	public void settingsAreKeptOnBackAndTheCacheIsClearedAfterAsking() throws Exception {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// One click toggles each of the four boxes. The later preference checks expect this to
		// leave check, reminds and No_notices on, and to raise the window brightness to 1 through
		// the model box.
		int[] boxes = { R.id.loading, R.id.remind, R.id.model, R.id.No_notice };
		for (int id : boxes) {
			setup.findViewById(id).performClick();
		}
		assertEquals(1f, setup.getWindow().getAttributes().screenBrightness, 0);
		// A second click on model drops the brightness back to 0.5, which is why models is saved
		// as false after Back.
		setup.findViewById(R.id.model).performClick();
		assertEquals(0.5f, setup.getWindow().getAttributes().screenBrightness, 0);
		// A file is planted under cache/WebView so the clear-cache action has something to delete.
		// mkdirs creates that folder if it is absent.
		File cached = new File(new File(app.getCacheDir(), "WebView"), "page.html");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		setup.findViewById(R.id.clean_cache).performClick();
		// The cache is cleared from the dialog's negative button, not the positive one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertFalse(cached.exists());
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		// Back is sent through onKeyDown directly, and the checks below show that this path writes
		// the flags to the us file.
		setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SharedPreferences us = app.getSharedPreferences("us", Context.MODE_PRIVATE);
		assertTrue(us.getBoolean("check", false) && us.getBoolean("reminds", false) && us.getBoolean("No_notices", false));
		assertFalse(us.getBoolean("models", true));
		// A fresh screen reads the saved flags back, so the loading box returns checked.
		SetupActivity again = Robolectric.buildActivity(SetupActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.loading)).isChecked());
		// remind is switched off here and Back is never pressed on this screen, so only the about
		// link can have saved reminds as false.
		again.findViewById(R.id.remind).performClick();
		again.findViewById(R.id.tv_aboutMe).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/index/about2.jsp"));
		// leaving by the about link keeps the settings too
		assertFalse(us.getBoolean("reminds", true));
	}

	@Test
	public void cartKeepsQuantitiesBetweenOneAndFiveAndTotalsTheSelectedRows() {
		ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		ListView rows = (ListView) cart.findViewById(R.id.lv_produce);
		shadowOf(rows).populateItems();
		// Once populateItems has built the rows, the list holds seven products.
		assertEquals(7, rows.getCount());
		TextView total = (TextView) cart.findViewById(R.id.tv_totals);
		View first = rows.getChildAt(0);
		// Only the first row is selected. A total of 30.03 fits three units at 10.01 each.
		first.findViewById(R.id.cb_item).performClick();
		waitFor(() -> true);
		assertEquals("￥30.03", total.getText().toString());
		// From three units, two presses reach five, the cap, and the third press is refused with
		// the stock toast.
		first.findViewById(R.id.iv_jia).performClick();
		first.findViewById(R.id.iv_jia).performClick();
		first.findViewById(R.id.iv_jia).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		// Five presses take five down to one, and the fifth press is refused. The total then falls
		// to one unit's price and is checked by prefix only.
		for (int i = 0; i < 5; i++) {
			first.findViewById(R.id.iv_jian).performClick();
		}
		assertEquals("此商品数量为1，不能再减了", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertTrue(total.getText().toString().startsWith("￥10.0"));
		// Select all adds every row to the total; only its leading digits are compared.
		cart.findViewById(R.id.cb_selectAll).performClick();
		waitFor(() -> true);
		assertTrue(total.getText().toString().startsWith("￥130.1"));
		// The pay toast carries the same total that the label shows.
		cart.findViewById(R.id.bt_pay).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("付钱啦，去付钱吧 130.1"));
		// Deleting the first row, still at one unit, takes the list from seven rows to six and
		// removes that row's amount from the total.
		first.findViewById(R.id.iv_delete).performClick();
		waitFor(() -> true);
		assertEquals(6, rows.getCount());
		assertTrue(total.getText().toString().startsWith("￥120.1"));
		// A second select-all click clears every selection, so pay finds nothing to charge and
		// refuses.
		cart.findViewById(R.id.cb_selectAll).performClick();
		cart.findViewById(R.id.bt_pay).performClick();
		assertEquals("没选中付钱商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationServiceKeepsTheDevicesPosition() {
		// Creating the service is enough for it to start listening for location updates.
		Robolectric.buildService(LocationService.class).create();
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(26.89);
		position.setLongitude(112.57);
		// The shadow LocationManager delivers a GPS fix. The service stores it in the static
		// latitude and lontitude fields, which may only be set after this call returns, hence the
		// wait.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
		waitFor(() -> LocationService.latitude == 26.89);
		assertEquals(112.57, LocationService.lontitude, 0);
	}

	@Test
	public void advertAndWeChatCallbackAreRegisteredAndOpen() {
		// Each screen must be declared in the manifest for the package manager to resolve it, and
		// open must return an activity for it.
		for (Class<?> screen : new Class<?>[] { advertActivity.class, WXEntryActivity.class }) {
			Intent intent = new Intent(app, screen);
			assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
			assertNotNull(open(intent));
		}
	}
}
