/*
 * Drives the login screen through its form, its remember-password and auto-login boxes, its
 * register button and its QQ and Weibo buttons. It checks the toasts, the user held in
 * NetUtil.sys_user and what is kept in the "user_set" preferences. The private login helper builds
 * a fresh screen, fills it and presses login. A second screen built afterwards shows what the
 * first one saved. Server answers arrive through worker threads, so each outcome is awaited with
 * waitFor before it is asserted.
 */
package com.seldevo.zshy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.act.main.LoginActivity;
import com.seldevo.zshy.frame.util.NetUtil;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Every call builds a new activity, so the screen it returns is the one a test can wait on or
	 * read boxes from. The empty-field checks answer at once, which is why the empty-field test
	 * asserts without waiting.
	 */
	private LoginActivity login(String name, String pwd, boolean remember, boolean auto) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		((CheckBox) login.findViewById(R.id.cb_ji_pwd)).setChecked(remember);
		((CheckBox) login.findViewById(R.id.cb_zi_login)).setChecked(auto);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	/**
	 * The preferences the login screen keeps its choices in; they are read directly to see what a
	 * login left behind.
	 */
	private SharedPreferences saved() {
		return app.getSharedPreferences("user_set", Context.MODE_PRIVATE);
	}

	@Test
	public void emptyUserNameOrPasswordIsRefused() {
		// The name is checked before the password: with both empty only the name toast appears,
		// and only a filled name reaches the password check.
		login("", "", false, false);
		assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
		login("zhangsan", "", false, false);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void successStoresTheUserAndClosesAndTheFormOpensAsKept() {
		// Both boxes are ticked, so after success a new screen must come up with both boxes ticked
		// and both fields filled.
		LoginActivity login = login("zhangsan", "123456", true, true);
		waitFor(login::isFinishing);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", NetUtil.sys_user.getUser_nick());
		assertTrue(saved().getBoolean("isZiLogin", false));
		// A brand-new activity reads the saved preferences during setup, so this proves the
		// choices were written and not just held by the first screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_ji_pwd)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_zi_login)).isChecked());
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void wrongPasswordSaysSoAndClearsAutoLogin() {
		// Only auto-login is ticked; the failure must untick it both on screen and in the
		// preferences, and the reopened form must show no password.
		LoginActivity login = login("zhangsan", "000000", false, true);
		waitFor(() -> "用户名和密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((CheckBox) login.findViewById(R.id.cb_zi_login)).isChecked());
		assertFalse(saved().getBoolean("isZiLogin", true));
		assertEquals(null, NetUtil.sys_user);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void unreachableServerIsReportedAndLeavesNobodyLoggedIn() {
		// With the server stopped before the click the request cannot connect, which the screen
		// reports with its network toast.
		server.stop();
		login("zhangsan", "123456", false, false);
		waitFor(() -> "登录失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		// neither remember-password nor auto-login: the password is not kept
		assertNull(saved().getString("pwd", null));
		// Clears the earlier toast so that the next wait can only be met by the QQ attempt's own
		// failure toast.
		ShadowToast.reset();
		// Gives the QQ button an account, so the click gets as far as the server, which is down.
		Tencent.setAccount("qq-openid-7", "QQ小明", "");
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.qqlogin).performClick();
		waitFor(() -> "登录失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(NetUtil.sys_user);
	}

	@Test
	public void registerOpensTheRegistrationPage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_reg).performClick();
		Intent reg = shadowOf(app).getNextStartedActivity();
		// Registration opens WebActivity with LoginActivity.REG_URL in its "url" extra, and the
		// login screen closes itself.
		assertEquals(WebActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals(LoginActivity.REG_URL, reg.getStringExtra("url"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void qqAccountLogsInAsAThirdPartyUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no account set, the click must not log in; waitFor(() -> true) runs the main looper
		// once so that any posted work happens before the check.
		Tencent.setAccount(null, null, null);
		login.findViewById(R.id.qqlogin).performClick();
		waitFor(() -> true);
		assertFalse(login.isFinishing());
		Tencent.setAccount("qq-openid-7", "QQ小明", "");
		login.findViewById(R.id.qqlogin).performClick();
		waitFor(login::isFinishing);
		assertEquals("QQ小明", NetUtil.sys_user.getUser_nick());
		// On the server, the user made for the QQ login holds the openid as its sys_pwd, and no
		// password is kept on the device.
		assertEquals("qq-openid-7", server.user("qq-openid-7").get("sys_pwd").getAsString());
		assertNull(saved().getString("pwd", null));
	}

	@Test
	public void weiboAccountLogsInAsAThirdPartyUserAndItsTokenIsKept() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WeiboAuth.setAccount(1001L, "微博小红", "");
		login.findViewById(R.id.sinalogin).performClick();
		waitFor(login::isFinishing);
		assertEquals("微博小红", NetUtil.sys_user.getUser_nick());
		// The long uid 1001L is kept as the string "1001" in the Weibo preferences.
		assertEquals("1001", app.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).getString("uid", null));
	}
}
