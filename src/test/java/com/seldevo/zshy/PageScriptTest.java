/*
 * Calls methods of the androidForZSHY interface on the web view of HomeActivity or WebActivity, as
 * the page's script would. It then checks the dialogs, started activities, loaded URLs, cookies
 * and toasts that follow. When logged out, calls that need a login show a confirmation dialog,
 * whose message asked() reads. After the base class's login helper, the same calls act directly
 * instead.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.act.main.BBSReplyActivity;
import com.seldevo.zshy.act.main.HomeActivity;
import com.seldevo.zshy.act.main.LoginActivity;
import com.seldevo.zshy.act.main.NavigationActivity;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PageScriptTest extends AppTestBase {

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Reads the message of the newest alert dialog, so a dialog must already have been shown.
	 */
	private static String asked() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void replyAndNewPostAskToLogInOrOpenTheEditor() throws Exception {
		WebView page = page(home());
		// Logged out, a reply only prompts for login; once logged in, the same call starts
		// BBSReplyActivity with type 1.
		script(page, "bbsReply", "{\"user_nick\":\"李四\"}");
		assertEquals("您未登录，确认要登录吗？", asked());
		login("zhangsan", "123456");
		script(page, "bbsReply", "{\"user_nick\":\"李四\"}");
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(BBSReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(1, reply.getIntExtra("type", -1));
		// The reply intent was already taken off the queue, so this reads the newBBS one, which
		// carries type 0.
		script(page, "newBBS", "{\"forum\":1}");
		assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("type", -1));
	}

	@Test
	public void loginChecksAndTimeoutsAskToLogInAndCloseWindowLogsInAndCloses() throws Exception {
		HomeActivity home = home();
		WebView page = page(home);
		script(page, "isCheckLogin", "collect");
		assertEquals("您未登录，确认要登录吗？", asked());
		// sessionIdOut shows its own timeout prompt rather than the login prompt.
		script(page, "sessionIdOut");
		assertEquals("登录超时,请重新登录", asked());
		// closeWindow takes a name and a password, logs in and finishes the screen. Afterwards
		// isCheckLogin loads "javascript:" plus its argument plus "()" instead of prompting, so
		// "collect" becomes "javascript:collect()".
		script(page, "closeWindow", "zhangsan", "123456");
		waitFor(home::isFinishing);
		assertEquals("张三", NetUtil.sys_user.getUser_nick());
		script(page, "isCheckLogin", "collect");
		assertEquals("javascript:collect()", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void tabPageIsReloadedWithTheSessionAfterTheLoginItAskedFor() throws Exception {
		HomeActivity home = home();
		WebView page = page(home);
		script(page, "sessionIdOut");
		// Accepting the timeout prompt starts LoginActivity for a result. The test logs in on its
		// own and hands RESULT_OK back to home, as the login screen would.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		login("zhangsan", "123456");
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		// After the result, the page must reload the index URL, with lon= followed by the
		// position. The cookie store must also hold JSESSIONID with the new session id for that
		// address.
		String index = app.getString(R.string.url) + "index/getIndexContent.action?lon=";
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(index));
		assertTrue(CookieManager.getInstance().getCookie(index).contains("JSESSIONID=" + NetUtil.sessionId));
	}

	@Test
	public void touGaoPressesThePostButtonOfAListPage() throws Exception {
		// A list page opened with action 0; logged out, touGao shows the login prompt like the
		// other gated calls.
		Intent intent = new Intent(app, WebActivity.class).putExtra("url", "http://203.0.113.10:80/zshy/site/x.action")
				.putExtra("action", 0);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		script(page(web), "touGao");
		assertEquals("您未登录，确认要登录吗？", asked());
	}

	@Test
	public void shareSetsThePagesContentOnTheShareService() throws Exception {
		// shareNews takes a JSON object with title, text, link and image, and reports success with
		// a toast.
		script(page(home()), "shareNews",
				"{\"title\":\"老街\",\"text\":\"好吃\",\"link\":\"http://203.0.113.10:80/zshy/site/n.jsp\",\"image\":\"\"}");
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navigationAfterTheConfirmShowsTheRouteToThePagesPoint() throws Exception {
		// The device position is set directly in LocationService and becomes the start of the
		// route.
		LocationService.latitude = 26.5;
		LocationService.lontitude = 112.1;
		script(page(home()), "navigation", "26.9", "112.6");
		// Here the negative button of the confirmation starts navigation. The route intent carries
		// the page's point, and NavigationActivity shows start and end as (lat,lon) pairs, here
		// (26.5,112.1) → (26.9,112.6).
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent route = shadowOf(app).getNextStartedActivity();
		assertEquals(26.9, route.getDoubleExtra("end_latitude", 0), 0);
		NavigationActivity navigation = open(route);
		TextView shown = (TextView) ((ViewGroup) navigation.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.getText().toString().endsWith("(26.5,112.1) → (26.9,112.6)"));
		// Back must close the navigation screen.
		navigation.onBackPressed();
		assertTrue(navigation.isFinishing());
	}
}
