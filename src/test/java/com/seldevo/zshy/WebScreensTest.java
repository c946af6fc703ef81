/*
 * Checks the tab screens that wrap a web view: home, news, messages, forum and the mall screen.
 * Each is built with Robolectric and judged by the URL its web view last loaded, the activity a
 * link starts, or the toast a pull-to-refresh leaves. Home and the message list links add the
 * static position from LocationService to their URLs, all of which start from the R.string.url
 * resource.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Spinner;

import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.act.main.BBSActivity;
import com.seldevo.zshy.act.main.HomeActivity;
import com.seldevo.zshy.act.main.MessageActivity;
import com.seldevo.zshy.act.main.NewsActivity;
import com.seldevo.zshy.frame.act.NoneActivity;
import com.seldevo.zshy.frame.act.domain.TianJianArea;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class WebScreensTest extends AppTestBase {

	@Test
	public void homeLoadsTheIndexWithThePositionAndRefreshes() {
		// Worked example: lon 112.6 and lat 26.9 give index followed by 112.6&lat=26.9, longitude
		// first.
		String index = app.getString(R.string.url) + "index/getIndexContent.action?lon=";
		LocationService.latitude = 26.5;
		LocationService.lontitude = 112.1;
		// A first home screen is built with another position, showing that the second one reads
		// the current position rather than an earlier value.
		Robolectric.buildActivity(HomeActivity.class).setup();
		LocationService.latitude = 26.9;
		LocationService.lontitude = 112.6;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(index + "112.6&lat=26.9", shadowOf(page(home)).getLastLoadedUrl());
		// Refresh reads the position again: only the latitude changes, to 27.5, and the reloaded
		// URL follows it.
		LocationService.latitude = 27.5;
		pullToRefresh(home);
		assertEquals(index + "112.6&lat=27.5", shadowOf(page(home)).getLastLoadedUrl());
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, the refresh ends in the failure toast, which is polled for.
		server.stop();
		pullToRefresh(home);
		waitFor(() -> "刷新失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeRefreshWithoutNetworkFails() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With no active network, the refresh fails at once, so the toast is checked without
		// waiting.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pullToRefresh(home);
		assertEquals("刷新失败,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsLoadsTheChannelPageAndRefreshes() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// News loads the base URL joined with the screen's static channel path.
		assertEquals(app.getString(R.string.url) + NewsActivity.newsUrl, shadowOf(page(news)).getLastLoadedUrl());
		pullToRefresh(news);
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		server.stop();
		pullToRefresh(news);
		waitFor(() -> "刷新失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void messagesOfferTheServersAreasAndTheChosenOneFiltersThePage() throws Exception {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		WebView view = (WebView) messages.findViewById(R.id.indexView);
		assertEquals(app.getString(R.string.url) + messages.messageUrl, shadowOf(view).getLastLoadedUrl());
		Spinner areas = (Spinner) messages.findViewById(R.id.sp_area);
		// The areas come from the server with 全部 placed first, so four entries mean three server
		// areas.
		waitFor(() -> areas.getCount() == 4);
		assertEquals("全部", areas.getItemAtPosition(0));
		areas.setSelection(3);
		waitFor(() -> true);
		// Page script asks the screen to open a list. The chosen area 3 and the position are
		// appended, and the list opens as action 0.
		script(view, "selectMessageByAreaId", "http://203.0.113.10:80/zshy/site/information/list.action?x=1");
		Intent list = shadowOf(app).getNextStartedActivity();
		assertTrue(list.getStringExtra("url").startsWith("http://203.0.113.10:80/zshy/site/information/list.action?x=1&areaId=3&lon="));
		assertEquals(0, list.getIntExtra("action", -1));
		// a server with no areas leaves only 全部
		MessageActivity.mhandler.obtainMessage(2, new ArrayList<TianJianArea>()).sendToTarget();
		waitFor(() -> areas.getCount() == 1);
		assertEquals("全部", areas.getSelectedItem());
	}

	@Test
	public void forumLinksOpenAsForumPages() {
		BBSActivity bbs = Robolectric.buildActivity(BBSActivity.class).setup().get();
		WebView view = (WebView) bbs.findViewById(R.id.indexView);
		assertEquals(app.getString(R.string.url) + BBSActivity.bbsUrl, shadowOf(view).getLastLoadedUrl());
		String post = app.getString(R.string.url) + "forum/getTopic.action?id=7";
		// Forum links open a WebActivity with action 2, the forum layout, and the link as its url.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, post);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(post, opened.getStringExtra("url"));
		assertEquals(2, opened.getIntExtra("action", -1));
	}

	@Test
	public void mallBackAsksThenLogsOutAndCloses() {
		login("zhangsan", "123456");
		NoneActivity mall = Robolectric.buildActivity(NoneActivity.class).setup().get();
		// Back asks first. The positive button clears both the user and the session, then closes
		// the mall screen.
		mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(mall::isFinishing);
		assertNull(NetUtil.sys_user);
		assertNull(NetUtil.sessionId);
	}
}
