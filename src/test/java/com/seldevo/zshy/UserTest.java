/*
 * Checks the user centre screen for a guest and for a logged-in user: what it shows, which pages
 * its entries open, and how logging out clears the static user and session in NetUtil. Tests that
 * need a user call login before building UserActivity, because the screen reads that state when it
 * is created. opened turns a click into the class name of the activity that click started.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.zshy.act.main.LoginActivity;
import com.seldevo.zshy.act.main.UserActivity;
import com.seldevo.zshy.act.main.individualActivity;
import com.seldevo.zshy.frame.util.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTestBase {

	/**
	 * Takes the next started intent off the shadow's queue, so each call must follow exactly one
	 * activity start.
	 */
	private String opened(UserActivity user, int id) {
		user.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guestSeesTheLoginAndIsAskedToLogInFirst() {
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		// A guest sees the login prompt block and the default avatar drawable.
		assertEquals(View.VISIBLE, user.findViewById(R.id.ll_no_login).getVisibility());
		assertEquals(R.drawable.tximg,
				shadowOf(((ImageView) user.findViewById(R.id.tv_user_icon)).getDrawable()).getCreatedFromResId());
		// For a guest, the collection and personal entries answer with a toast instead of starting
		// a screen.
		user.findViewById(R.id.tv_my_collect).performClick();
		assertEquals("请先登录！再查看我的收藏", ShadowToast.getTextOfLatestToast());
		user.findViewById(R.id.personal).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), opened(user, R.id.bt_toLogin));
	}

	@Test
	public void loggedInUserSeesTheirDataAndPagesAndLogsOut() {
		login("zhangsan", "123456");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertEquals("张三", ((TextView) user.findViewById(R.id.tv_username)).getText());
		assertEquals("LV2-->会员", ((TextView) user.findViewById(R.id.tv_user_levelname)).getText());
		assertEquals("积分:120", ((TextView) user.findViewById(R.id.tv_user_score)).getText());
		TextView collected = (TextView) user.findViewById(R.id.my_collectNumber);
		// The collection count arrives from the server after creation, and the view is made
		// visible only then. That is why visibility is awaited before the text 2 is read.
		waitFor(() -> collected.getVisibility() == View.VISIBLE);
		assertEquals("2", collected.getText());
		user.findViewById(R.id.tv_my_product_collect).performClick();
		// The product collection entry opens a web page whose url extra is the full
		// collection-list address.
		assertEquals("http://203.0.113.10:80/zshy/forAndroid/getMallCollectionList.action",
				shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		user.findViewById(R.id.tv_suggest).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/index/feedback.jsp"));
		assertEquals(individualActivity.class.getName(), opened(user, R.id.personal));
		assertEquals(SetupActivity.class.getName(), opened(user, R.id.set_up));
		// Logout finishes asynchronously. Once its toast appears, sys_user is null and the guest
		// block is shown again.
		user.findViewById(R.id.tv_out_login).performClick();
		waitFor(() -> "注销成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(NetUtil.sys_user);
		assertEquals(View.VISIBLE, user.findViewById(R.id.ll_no_login).getVisibility());
	}

	@Test
	public void collectionCountWithoutASessionIsRefused() {
		login("zhangsan", "123456");
		// Only the session id is dropped while the user stays logged in. The collection-count
		// request then ends in the network error toast.
		NetUtil.sessionId = null;
		Robolectric.buildActivity(UserActivity.class).setup();
		waitFor(() -> "网络异常!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backAsksThenLogsOutAndCloses() {
		login("zhangsan", "123456");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		// Back asks before doing anything. The positive button clears sessionId and finishes the
		// screen.
		user.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(user::isFinishing);
		assertNull(NetUtil.sessionId);
	}
}
