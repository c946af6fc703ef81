/*
 * Runs the login screen, which signs a user in by typed username and password, by QQ or by Weibo.
 * Each path ends in NetUtil.login on a worker thread, and results come back as message codes on
 * the static mhandler. The QQ and Weibo paths take two steps: an SDK callback first posts
 * LOGIN_FOR_QQ or LOGIN_FOR_SINA, then the handler fetches the user's profile before logging in.
 * The handler shows toasts, writes the checkbox choices and credentials to the "user_set"
 * preferences, and closes the screen on success.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.frame.util.JsonUtils;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.frame.util.OtherApplicationUtil;
import com.seldevo.zshy.frame.util.Utils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

//登录界面
public class LoginActivity extends Activity implements View.OnClickListener {
	private Button bt_login;
	private Button bt_reg;
	private CheckBox cb_ji_pwd;
	private CheckBox cb_zi_login;
	private EditText et_username;
	private EditText et_pwd;
	/**
	 * Static and reassigned in iniUI on every onCreate, so posters always reach the newest
	 * instance's handler; the callbacks in this class post the constants below to it.
	 */
	public static Handler mhandler;// 用于得到异步操作的参数
	public static final int LOGIN_SUCESS = 0;// 登录成功
	public static final int LOGIN_USER_PWD_ERR = 1;// 用户名或密码错误
	public static final int SERVER_ERR = 2;// 服务器错误
	public static final int LOGIN_FOR_QQ = 3;// qq 登方法成功
	private static final int LOGIN_FOR_SINA = 4;// 新浪微博授权成功
	public static final String REG_URL = "http://203.0.113.10/zshy/site/index/regist.jsp";
	private OtherApplicationUtil otherApplicationUtil;
	private ImageView ivqqlogin;

	/** 认证后的信息，如 AccessToken */
	private Oauth2AccessToken mAccessToken;

	/** 用户信息接口 */

	private UsersAPI mUsersAPI;
	/** 微博认证对象 */
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	private ImageView sinalogin;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		otherApplicationUtil = new OtherApplicationUtil();
		// The Tencent instance is kept on otherApplicationUtil so the QQ login in onClick and the
		// user-info request in the handler use the same session.
		otherApplicationUtil.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// The third argument is the authorization redirect address and the fourth is the
		// comma-separated list of permission scopes requested from Weibo.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		iniUI();
	}

	/**
	 * 初始化UI
	 */
	private void iniUI() {
		cb_ji_pwd = (CheckBox) findViewById(R.id.cb_ji_pwd);
		cb_zi_login = (CheckBox) findViewById(R.id.cb_zi_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		// 按保存的设置勾选，记住密码时填入保存的账号和密码
		SharedPreferences saved = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
		cb_ji_pwd.setChecked(saved.getBoolean("isJiPwd", false));
		cb_zi_login.setChecked(saved.getBoolean("isZiLogin", false));
		// Saved credentials are filled in only when remember-password was saved as on; with
		// auto-login alone a password may be stored but the fields stay empty.
		if (cb_ji_pwd.isChecked()) {
			et_username.setText(saved.getString("username", ""));
			et_pwd.setText(saved.getString("pwd", ""));
		}
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_reg = (Button) findViewById(R.id.bt_reg);
		ivqqlogin = (ImageView) findViewById(R.id.qqlogin);
		sinalogin = (ImageView) findViewById(R.id.sinalogin);
		sinalogin.setOnClickListener(this);
		ivqqlogin.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_reg.setOnClickListener(this);
		// Runs on the main thread and turns worker-thread and SDK results into UI changes,
		// preference writes and the second step of the QQ and Weibo logins.
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Every message first closes the wait dialog opened by the request; the QQ and
				// Weibo cases then open a new one for their profile lookup.
				Utils.cloaseDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				case LoginActivity.LOGIN_SUCESS:
					toHomeActivity();
					break;
				case LoginActivity.LOGIN_USER_PWD_ERR:
					Toast.makeText(LoginActivity.this, "用户名和密码错误！", Toast.LENGTH_SHORT).show();
					// Unchecking auto-login and saving isZiLogin as false means the stored flag is
					// off after any rejected login.
					cb_zi_login.setChecked(false);
					SharedPreferences preferences = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("isZiLogin", false);
					edit.commit();
					break;
				case SERVER_ERR:
					Toast.makeText(LoginActivity.this, "登录失败，请检查网络！", Toast.LENGTH_SHORT).show();
					break;
				case LOGIN_FOR_QQ:
					Utils.showWaitDialog(LoginActivity.this, "QQ授权登陆中...");
					// Second QQ step: the profile is requested with the token obtained in the
					// first step, and MyIUlistner(1) turns the reply into the actual server login.
					UserInfo userInfo = new UserInfo(LoginActivity.this, otherApplicationUtil.mTencent.getQQToken());
					userInfo.getUserInfo(new MyIUlistner(1));
					break;
				case LOGIN_FOR_SINA:
					Utils.showWaitDialog(LoginActivity.this, "新浪微博授权登陆中...");
					mUsersAPI = new UsersAPI(mAccessToken);
					// Second Weibo step: the uid string from the token is parsed as a long, and
					// the profile reply goes to mListener.
					mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), mListener);
				default:
					break;
				}
			}

			// Saves settings from NetUtil.sys_user rather than the text fields, so after a QQ or
			// Weibo login the stored username is the one that user object holds.
			private void toHomeActivity() {
				Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
				SharedPreferences preferences = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("isJiPwd", cb_ji_pwd.isChecked());
				edit.putBoolean("isZiLogin", cb_zi_login.isChecked());
				edit.putString("username", NetUtil.sys_user.getSys_name());
				// 只有记住密码或自动登录时才保存密码
				if (cb_ji_pwd.isChecked() || cb_zi_login.isChecked()) {
					edit.putString("pwd", NetUtil.sys_user.getSys_pwd());
				} else {
					edit.remove("pwd");
				}
				edit.commit();
				// Only this screen is closed; no other activity is started here.
				finish();
			}
		};

	}

	/**
	 * 登录按钮等的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			login();
			break;
		case R.id.bt_reg:
			reg();
			break;
		case R.id.qqlogin:
			// "all" asks for every scope; MyIUlistner(0) handles the token that comes back.
			otherApplicationUtil.mTencent.login(this, "all", new MyIUlistner(0));
			break;
		case R.id.sinalogin:

			// SSO 授权
			mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
			// The result comes back through onActivityResult, which hands it to authorizeCallBack
			// and then to AuthListener.
			mSsoHandler.authorize(new AuthListener());
			Log.i("test", "新浪用户登录");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mSsoHandler != null) {
			// mSsoHandler stays null until a Weibo login has been started, so other activity
			// results are ignored.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/** 前往注册页面的跳转事件 **/
	private void reg() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", REG_URL);
		startActivity(intent);
		// Closing the login screen means pressing back on the registration page does not return
		// here.
		finish();
	}

	// 登录
	private void login() {
		// Network availability is checked before the fields are validated, so with no connection
		// an empty form gets only the network toast.
		boolean isConnection = NetUtil.checkNetConnection(this);
		if (!isConnection) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final String username = et_username.getText().toString();
		final String pwd = et_pwd.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入用户名!", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Preferences are written before the server answers, so a failed login still keeps the
			// typed username; toHomeActivity writes them again on success.
			SharedPreferences preferences = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("isJiPwd", cb_ji_pwd.isChecked());
			edit.putBoolean("isZiLogin", cb_zi_login.isChecked());
			edit.putString("username", username);
			if (cb_ji_pwd.isChecked() || cb_zi_login.isChecked()) {
				edit.putString("pwd", pwd);
			} else {
				edit.remove("pwd");
			}
			edit.commit();
			Utils.showWaitDialog(this, "登陆中...");
			// The network call runs off the main thread; its outcome is expected to reach mhandler
			// as one of the codes above.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This path passes "0" with null nickname and avatar, while the QQ and Weibo
					// paths pass "1" with profile data.
					NetUtil.login(LoginActivity.this, username, pwd, "normal", "0", null, null);
				}
			}).start();

		}

	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle values) {
			Log.i("test", "111");
			// When the parsed token is not valid, only the presence of a code is logged and the
			// login goes no further.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
				// Posting to the handler moves the profile lookup and its wait dialog onto the
				// main thread.
				mhandler.sendEmptyMessage(LOGIN_FOR_SINA);
			} else {
				// 授权未成功时返回 Code，只记录是否收到，不记录其值
				String code = values.getString("code");
				Log.i("test", TextUtils.isEmpty(code) ? "no code" : "code received");
			}

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("test", "111onWeiboException" + e.getLocalizedMessage());

		}

	}

	/** 微博 OpenAPI 回调接口。 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			Log.i("test", "获取用户信息");
			if (!TextUtils.isEmpty(response)) {
				final User user = User.parse(response);
				Log.i("test", "用户昵称" + user.screen_name + ",字符串型的用户 UID=" + user.idstr + ",=" + user.id + "," + user.avatar_large);
				new Thread(new Runnable() {
					public void run() {
						// The Weibo user id string is sent as both username and password, together
						// with the nickname and large avatar address.
						NetUtil.login(LoginActivity.this, user.idstr, user.idstr, "normal", "1", user.screen_name, user.avatar_large);
					}
				}).start();
			}

		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			// Any failure of the profile request is shown as the network error toast.
			mhandler.sendEmptyMessage(SERVER_ERR);
		}
	};

	private class MyIUlistner implements IUiListener {
		/**
		 * 0 handles the QQ token reply and 1 handles the profile reply; other values do nothing.
		 */
		int type;

		public MyIUlistner(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object result) {
			try {
				JSONObject response = (JSONObject) result;
				switch (type) {
				case 0:
					// Stored in static fields so the profile step and the login thread can read
					// the openid later.
					OtherApplicationUtil.access_token = response.getString("access_token");
					OtherApplicationUtil.openid = response.getString("openid");
					OtherApplicationUtil.expires_in = response.getLong("expires_in");
					mhandler.sendEmptyMessage(LOGIN_FOR_QQ);
					break;
				case 1:
					NetUtil.sys_user = JsonUtils.getUserForQQ(response);
					// The QQ session is logged out once the profile is read; the server login
					// continues with the openid as both username and password.
					otherApplicationUtil.mTencent.logout(LoginActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							NetUtil.login(LoginActivity.this, OtherApplicationUtil.openid, OtherApplicationUtil.openid, "normal", "1", NetUtil.sys_user.getUser_nick(), NetUtil.sys_user.getImage_url());

						}
					}).start();
					break;

				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or mistyped key in either reply ends the flow with the network error
				// toast.
				mhandler.sendEmptyMessage(SERVER_ERR);
			}

		}

		@Override
		public void onError(UiError arg0) {
			mhandler.sendEmptyMessage(SERVER_ERR);
		}
	}
}
