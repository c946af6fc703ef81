/*
 * Exercises WebActivity, a web page screen whose extras decide what it loads and which buttons it
 * shows. url is the page and action picks the layout: 0 for list pages with the area spinner and
 * post button, 1 for news and plain pages, 2 for the forum with my posts, 3 for the activity list.
 * uri and areaid drive the area filter. The tests cover the session cookie and image blocking on
 * load, how an area choice rewrites the URL, the post button and member-info form by user type,
 * and how the web view's clients handle links, errors, titles, progress and alerts. Logins go
 * through the base class, and server both answers requests and records what it received.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.act.main.TouGaoActivity;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class WebActivityTest extends AppTestBase {
	/**
	 * Base of every page URL here; the session cookie is also looked up against it.
	 */
	private static final String SITE = "http://203.0.113.10:80/zshy/site/";

	/**
	 * Builds and fully starts the screen for one url and action, with no uri or areaid extras.
	 */
	private WebActivity web(String url, int action) {
		Intent intent = new Intent(app, WebActivity.class).putExtra("url", url).putExtra("action", action);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Presses a button on whichever alert dialog was shown last, then calls waitFor with a
	 * condition that is already true.
	 */
	private static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true);
	}

	/** Logs in and opens the member-info form from a list page's post button. */
	private AlertDialog memberInfoForm() {
		// zhangsan is asked before the form opens, unlike lisi, who goes straight to
		// TouGaoActivity. The form also needs all four areas, so the spinner count is awaited
		// before post is pressed.
		login("zhangsan", "123456");
		WebActivity web = web(SITE + "information/list.action", 0);
		waitFor(() -> ((Spinner) web.findViewById(R.id.sp_area)).getCount() == 4);
		web.findViewById(R.id.bt_tougao).performClick();
		// The first dialog is a confirmation; its positive button brings up the form, which is
		// returned as the latest dialog.
		click(DialogInterface.BUTTON_POSITIVE);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void loadsTheUrlWithTheSessionCookieAndRefreshes() {
		login("zhangsan", "123456");
		WebActivity web = web(SITE + "news/getNewsContent.action?id=1", 1);
		assertEquals(SITE + "news/getNewsContent.action?id=1", shadowOf(page(web)).getLastLoadedUrl());
		// The page must be loaded with a JSESSIONID cookie for the site equal to the current
		// NetUtil session id.
		assertTrue(CookieManager.getInstance().getCookie(SITE).contains("JSESSIONID=" + NetUtil.sessionId));
		assertFalse(page(web).getSettings().getBlockNetworkImage());
		pullToRefresh(web);
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		web.findViewById(R.id.back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void imagesLoadOnlyOnWifiWhenTheSettingIsOn() {
		// check in the us file is the flag the settings screen saves from its loading box; with it
		// on, images depend on the network type.
		app.getSharedPreferences("us", Context.MODE_PRIVATE).edit().putBoolean("check", true).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// On Wi-Fi, network images stay enabled.
		assertFalse(page(web(SITE + "a.jsp", 1)).getSettings().getBlockNetworkImage());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		WebActivity mobile = web(SITE + "a.jsp", 1);
		// On mobile data, images are blocked but the page itself still loads.
		assertTrue(page(mobile).getSettings().getBlockNetworkImage());
		assertEquals(SITE + "a.jsp", shadowOf(page(mobile)).getLastLoadedUrl());
	}

	@Test
	public void areaChosenOnAListPageReloadsItWithTheAreaAndPosition() {
		// Worked example: areaid 2 preselects spinner position 2. Choosing position 1 then reloads
		// uri plus &areaId=1&lon=112.6&lat=26.9, longitude before latitude.
		LocationService.latitude = 26.9;
		LocationService.lontitude = 112.6;
		String uri = SITE + "information/list.action?type=1";
		Intent intent = new Intent(app, WebActivity.class).putExtra("url", uri).putExtra("uri", uri)
				.putExtra("areaid", 2).putExtra("action", 0);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		Spinner areas = (Spinner) web.findViewById(R.id.sp_area);
		waitFor(() -> areas.getCount() == 4 && areas.getSelectedItemPosition() == 2);
		areas.setSelection(1);
		waitFor(() -> shadowOf(page(web)).getLastLoadedUrl().contains("areaId=1"));
		assertEquals(uri + "&areaId=1&lon=112.6&lat=26.9", shadowOf(page(web)).getLastLoadedUrl());
	}

	@Test
	public void allAreasAfterAnAreaOpensTheListWithoutOne() throws Exception {
		String uri = SITE + "information/list.action?type=1";
		Intent intent = new Intent(app, WebActivity.class).putExtra("url", uri).putExtra("uri", uri).putExtra("action", 0);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		Spinner areas = (Spinner) web.findViewById(R.id.sp_area);
		waitFor(() -> areas.getCount() == 4);
		// After area 3, choosing position 0 (all areas) must drop areaId from the reloaded URL
		// rather than keep the last one.
		areas.setSelection(3);
		waitFor(() -> shadowOf(page(web)).getLastLoadedUrl().contains("areaId=3"));
		areas.setSelection(0);
		waitFor(() -> !shadowOf(page(web)).getLastLoadedUrl().contains("areaId"));
		// A list link opened from page script after all areas carries the position but no areaId:
		// ?x=1 becomes ?x=1&lon=… with nothing in between.
		script(page(web), "selectMessageByAreaId", SITE + "information/list.action?x=1");
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").startsWith(SITE + "information/list.action?x=1&lon="));
	}

	@Test
	public void postButtonFollowsTheUsersType() {
		WebActivity web = web(SITE + "information/list.action", 0);
		View post = web.findViewById(R.id.bt_tougao);
		// A guest is asked whether to log in.
		post.performClick();
		assertEquals("您未登录，确认要登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		login("lisi", "654321");
		// lisi goes straight to the post screen.
		post.performClick();
		assertEquals(TouGaoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With type 4, the value the member form sets, posting is refused with the
		// already-submitted toast.
		NetUtil.sys_user.setUserTypeId(4);
		post.performClick();
		assertEquals("您已经提交了 会员采集信息，管理员审核中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberInfoFormRefusesEmptyFieldsThenSendsAndMarksTheUserUnderReview() {
		AlertDialog form = memberInfoForm();
		assertEquals("会员信息采集", shadowOf(form).getTitle());
		// The fields are checked in this order. Each pass presses OK with the next field still
		// empty, expects that field's refusal with the form still showing, then fills it.
		String[] fields = { "老街小吃", "王五", "13800000000", "中山路1号" };
		int[] ids = { R.id.et_shang_name, R.id.et_shang_username, R.id.et_shang_phone, R.id.et_shang_content };
		String[] refusals = { "请输入商家信息", "请输入负责人姓名", "请输入联系方式", "请输入商家详细地址" };
		for (int i = 0; i < 4; i++) {
			form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> true);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			assertTrue(form.isShowing());
			((EditText) form.findViewById(ids[i])).setText(fields[i]);
		}
		// With all four filled, OK sends the form. Success shows when the local user's type
		// becomes 4; the server also stored that type for zhangsan and received the shop name in
		// the request.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> NetUtil.sys_user.getUserTypeId() == 4);
		assertEquals("会员信息采集成功!请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.user("zhangsan").get("userTypeId").getAsInt());
		assertEquals("老街小吃", server.received.get("MemberInfo.action").get(0).get("shang_name").get(0));
		// Confirming the next dialog leads to one whose message starts with the contact-details
		// text.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("我们的联系方式"));
	}

	@Test
	public void memberInfoNotSentClosesTheWaitAndSaysSo() {
		AlertDialog form = memberInfoForm();
		for (int id : new int[] { R.id.et_shang_name, R.id.et_shang_username, R.id.et_shang_phone, R.id.et_shang_content }) {
			((EditText) form.findViewById(id)).setText("1");
		}
		// The server is stopped only after the form is open, so it is the send itself that fails.
		// The wait dialog must then be dismissed as well as the failure toast shown.
		server.stop();
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "会员信息采集失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void memberInfoFormWaitsForTheAreas() {
		login("zhangsan", "123456");
		// Stopping the server before the screen loads leaves no areas, so confirming shows the
		// no-area toast instead of the form.
		server.stop();
		web(SITE + "information/list.action", 0).findViewById(R.id.bt_tougao).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("未获取到地区信息，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myPostsAskToLogInOrLoadTheUsersFirstPage() {
		// Action 2 shows the my-posts button.
		WebActivity web = web(SITE + "forum/list.action", 2);
		View mine = web.findViewById(R.id.bt_my_tie);
		assertEquals(View.VISIBLE, mine.getVisibility());
		mine.performClick();
		assertEquals("您未登录，确认要登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		login("zhangsan", "123456");
		mine.performClick();
		// Once the user is logged in, the same button loads that user's topics, page 1, for user
		// id 1, in this view.
		assertEquals(SITE + "/index/getZhuti.action?user.user_id=1&currentPage=1", shadowOf(page(web)).getLastLoadedUrl());
	}

	@Test
	public void activityListShowsItsButton() {
		// Action 3 shows the activity button, which only toasts.
		WebActivity web = web(SITE + "activity/getActivityListByType.action", 3);
		web.findViewById(R.id.bt_activity).performClick();
		assertEquals("活动列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenPagesOrLoadListsInPlaceAndPageEventsShow() {
		login("zhangsan", "123456");
		WebActivity web = web(SITE + "news/getNewsList.action", 1);
		WebView view = page(web);
		String list = SITE + "news/getNewsList.action?page=2";
		// getNewsList links load in the same view instead of opening a new screen.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, list);
		assertEquals(list, shadowOf(view).getLastLoadedUrl());
		// another site's list loads in place too, without the session
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/getNewsList.action");
		assertNull(CookieManager.getInstance().getCookie("http://other.example/getNewsList.action"));
		// Other links on the site open a new WebActivity with the link as its url.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, SITE + "news/detail.jsp");
		assertEquals(SITE + "news/detail.jsp", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		// A load error switches the view to the bundled error page in assets and shows the
		// server-error toast.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "down", list);
		assertEquals("file:///android_asset/Untitled-1.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("服务器异常，请稍后在试", ShadowToast.getTextOfLatestToast());
		// The page title becomes the text of the title view.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "新闻");
		assertEquals("新闻", ((TextView) web.findViewById(R.id.title)).getText());
		ProgressBar progress = (ProgressBar) web.findViewById(R.id.pb);
		// At 100 percent the progress bar is hidden.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// Page script alerts are shown as native alert dialogs carrying the same message.
		shadowOf(view).getWebChromeClient().onJsAlert(view, list, "已收藏", null);
		assertEquals("已收藏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNotNull(app.getAssets());
	}
}
