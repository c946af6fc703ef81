/*
 * Shows the account screen and switches between a logged-in view (nick, level, score, avatar,
 * collection count) and a logged-out view, based on the shared NetUtil.sys_user. onCreate binds
 * views and builds the static mhandler through iniUI. onStart then calls iniData each time the
 * screen becomes visible, so the layout follows the current session. Network work such as logout
 * runs on plain threads that report back by posting message codes to mhandler, which closes the
 * wait dialog and updates views on the main thread. Row clicks are routed through onClick by view
 * id.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.SetupActivity;
import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.frame.act.domain.Sys_user;
import com.seldevo.zshy.frame.util.BitMapUtil;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.frame.util.Utils;

public class UserActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so worker threads and other classes can post to the handler created in iniUI; it is
	 * reassigned on every onCreate, so it refers to the most recently created screen.
	 */
	public static  Handler mhandler;
	
	/**
	 * 获取我的收藏信息，成功
	 */
	public static final int GET_MYCOLLECT_NUMBER_SUCCESS=4;
	/**
	 * Message codes dispatched by the switch in mhandler; each value must stay distinct, and the
	 * public ones can be posted from other classes.
	 */
	private static final int LOAD_USER_ICON = 1;
	public static final int OUT_LOGIN_ERR = 2;
	public static final int OUT_LOGIN_SUCCESS = 3;
	public static final int SERVER_ERR = 5;
	public static final int CLOSE_THIS=6;
	private Button bt_toLogin;
	private ImageView tv_user_icon;
	private TextView tv_username;
	private TextView tv_user_score;
	private TextView tv_user_levelname;
	private LinearLayout tv_out_login;
	private LinearLayout tv_si_say;
	private LinearLayout tv_my_collect;
	private LinearLayout tv_my_product_collect;
	private LinearLayout tv_suggest;
	private LinearLayout tv_call_our;
	private LinearLayout tv_myMessage;
	private LinearLayout ll_userInfo;
	private LinearLayout ll_no_login;
	private LinearLayout ll_my_fa_huodong;
	private TextView my_collectNumber;
	private LinearLayout  set_up;

	/**
	 * Back asks for confirmation and, on confirm, logs out and clears the shared session before
	 * finishing; Menu is consumed with no action; any other key returns false so the framework
	 * handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(UserActivity.this)
					.setTitle("您是否要退出？").setIcon(R.drawable.app)
					.setMessage("您确定要退出,不在看看了吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Logout is a network call, so it runs off the main thread. Finishing
							// the screen is then posted back through mhandler with CLOSE_THIS.
							new Thread(new Runnable() {

								@Override
								public void run() {
									NetUtil.outLogin(UserActivity.this);
									// Clearing the shared user and session id makes every screen
									// that reads NetUtil see the logged-out state.
									NetUtil.sys_user = null;
									NetUtil.sessionId = null;
									mhandler.sendEmptyMessage(CLOSE_THIS);
								}
							}).start();
						}

					}).setNegativeButton("取消", null).show();
		} else if(keyCode == KeyEvent.KEYCODE_MENU){
			// 菜单键被消费，不做处理
		}else {
			flag = false;
		}

		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		// iniUI must run after setContentView because it looks up views in that layout, and it
		// creates mhandler, which the later message paths rely on.
		iniUI();
		final LinearLayout personal = (LinearLayout) findViewById(R.id.personal);
		personal.setClickable(true);
		personal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// individualActivity reads NetUtil.sys_user directly, so it is opened only when a
				// user is logged in.
				if(NetUtil.sys_user==null){
					Toast.makeText(UserActivity.this, "请登录", 1000).show();
				}else{
					Intent person=new Intent(UserActivity.this, individualActivity.class);
					startActivity(person);
				}
				
			}
		});
		set_up = (LinearLayout) findViewById(R.id.set_up);
		set_up.setClickable(true);
		set_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i =new Intent(UserActivity.this,SetupActivity.class);
				startActivity(i);
				
			}
		});
		
	}

	/**
	 * 根据登陆情况显示不同的界面
	 */
	private void iniData() {
		// The shared user is read once, and the rest of the method branches on whether a session
		// exists.
		Sys_user user = NetUtil.sys_user;
		if (user != null) {
		    // Nothing in this method closes the wait dialog; mhandler closes it through
		    // Utils.cloaseDialog on GET_MYCOLLECT_NUMBER_SUCCESS, SERVER_ERR and the logout codes.
		    Utils.showWaitDialog(this, "正加载数据..");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					NetUtil.getMyCollectNumber();
					
				}
			}).start();
			
			tv_username.setText(user.getUser_nick());
			tv_user_levelname
					.setText("LV" + user.getLeve_id() + "-->" + user.getLeve_name());
			tv_user_score.setText("积分:" + user.getUser_score());
			ll_userInfo.setVisibility(View.VISIBLE);
			ll_no_login.setVisibility(View.GONE);
			tv_out_login.setVisibility(View.VISIBLE);
			// 设置头像
			if (user.user_icon != null) {
				// Crops the stored icon to a circle at size 100; the LOAD_USER_ICON path uses 70
				// instead.
				tv_user_icon.setImageBitmap(BitMapUtil.createCircleImage(
						user.user_icon, 100));
			}

		} else {
			// The count view is hidden here and made visible again only by
			// GET_MYCOLLECT_NUMBER_SUCCESS, so a count from the previous session is not left on
			// screen.
			my_collectNumber.setVisibility(View.GONE);
			ll_userInfo.setVisibility(View.GONE);
			ll_no_login.setVisibility(View.VISIBLE);
			tv_out_login.setVisibility(View.GONE);
			// 设置默认头像
			tv_user_icon.setImageResource(R.drawable.tximg);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("test", "这是Onstart。。。。。。。。。。。。。。");
		// Running iniData in onStart rather than onCreate refreshes the layout whenever this
		// screen returns to the foreground, for example after LoginActivity or individualActivity
		// finishes.
		iniData();
	}

	/**
	 * Binds every view field, registers this activity as the click listener for the rows that
	 * onClick dispatches, and then creates mhandler.
	 */
	public void iniUI() {
		bt_toLogin = (Button) findViewById(R.id.bt_toLogin);
		tv_user_icon = (ImageView) findViewById(R.id.tv_user_icon);// 头像
		tv_username = (TextView) findViewById(R.id.tv_username);// 用户名
		tv_out_login = (LinearLayout) findViewById(R.id.tv_out_login);// 注销
		my_collectNumber = (TextView) findViewById(R.id.my_collectNumber);
		tv_user_score = (TextView) findViewById(R.id.tv_user_score);// 积分
		tv_user_levelname = (TextView) findViewById(R.id.tv_user_levelname);// 等级说明
		tv_si_say = (LinearLayout) findViewById(R.id.tv_si_say);// 他说
		tv_my_collect = (LinearLayout) findViewById(R.id.tv_my_collect);// 我的收藏
		tv_my_product_collect = (LinearLayout) findViewById(R.id.tv_my_product_collect);// 商品收藏
		tv_suggest = (LinearLayout) findViewById(R.id.tv_suggest);// 意见反馈
		tv_call_our = (LinearLayout) findViewById(R.id.tv_call_our);// 联系我哦(关于我们)
		tv_myMessage = (LinearLayout) findViewById(R.id.tv_myMessage);
		ll_userInfo = (LinearLayout) findViewById(R.id.ll_userInfo);
		ll_no_login = (LinearLayout) findViewById(R.id.ll_no_login);
		ll_my_fa_huodong = (LinearLayout) findViewById(R.id.ll_my_fa_huodong);
		ll_my_fa_huodong.setOnClickListener(this);
		tv_myMessage.setOnClickListener(this);
		bt_toLogin.setOnClickListener(this); // 按钮跳转
		tv_user_icon.setOnClickListener(this);
		tv_out_login.setOnClickListener(this);

		// 他说
		tv_si_say.setOnClickListener(this);
		// 我的收藏
		tv_my_collect.setOnClickListener(this);
		// 商品收藏
		tv_my_product_collect.setOnClickListener(this);
		// 意见反馈
		tv_suggest.setOnClickListener(this);
		// 联系我哦
		tv_call_our.setOnClickListener(this);
		// The no-argument Handler binds to the looper of the thread running iniUI, which is the
		// main thread from onCreate, so every case below may touch views.
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case OUT_LOGIN_ERR:
					Utils.cloaseDialog();
					Toast.makeText(UserActivity.this, "注销失败!", Toast.LENGTH_SHORT)
							.show();
					break;
				// Besides closing the dialog, this case clears the shared session and reruns
				// iniData, which switches the layout to the logged-out view.
				case OUT_LOGIN_SUCCESS:
					Utils.cloaseDialog();
					NetUtil.sys_user = null;
					NetUtil.sessionId = null;
					Log.i("test","用户注销，sys_user清空，sessionId清空");
					iniData();
					Toast.makeText(UserActivity.this, "注销成功!",
							Toast.LENGTH_SHORT).show();
					break;
				case LOAD_USER_ICON:
					// msg.obj must be a Bitmap for this cast to succeed; a null object is ignored
					// and the current image stays.
					Bitmap user = (Bitmap) msg.obj;
					if (user != null) {
						tv_user_icon.setImageBitmap(BitMapUtil
								.createCircleImage(user, 70));
						Log.i("test", "打印——————");
					}
					break;
				case CLOSE_THIS:
					UserActivity.this.finish();
					break;
				// msg.obj carries the count and must be non-null, because its toString is shown
				// directly.
				case GET_MYCOLLECT_NUMBER_SUCCESS:
					Utils.cloaseDialog();
					my_collectNumber
							.setVisibility(View.VISIBLE);
					my_collectNumber
							.setText(msg
									.obj.toString());
					break;
                    case SERVER_ERR:
					Utils.cloaseDialog();
					Toast.makeText(UserActivity.this, "网络异常!",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	private String url = "http://203.0.113.10:80/zshy/forAndroid";

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Both collection rows require a logged-in user and return early
		// with a toast otherwise, while the feedback and about pages open without a check.
		switch (v.getId()) {
		case R.id.bt_toLogin:
			toLogin();
			break;
		case R.id.tv_my_collect:
			// 我的收藏;
			if (NetUtil.sys_user==null) {
				Toast.makeText(this, "请先登录！再查看我的收藏", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent my_collect = new Intent(this, WebActivity.class);
			// The collection list opens as a web page: the url field plus the action path, with
			// ACTION_LOOK_NEWS passed as the action extra.
			my_collect.putExtra("url", url+"/getinformationCollectionList.action");
			my_collect.putExtra("action", WebActivity.ACTION_LOOK_NEWS);
			startActivity(my_collect);
			break;
		case R.id.tv_my_product_collect:
			// 我的收藏;
			if (NetUtil.sys_user==null) {
				Toast.makeText(this, "请先登录！再查看我的收藏", Toast.LENGTH_LONG)
						.show();
				return;
			}
			Intent myproduct_collect = new Intent(this, WebActivity.class);
			myproduct_collect.putExtra("url", url+"/getMallCollectionList.action");
			myproduct_collect.putExtra("action", WebActivity.ACTION_LOOK_NEWS);
			startActivity(myproduct_collect);
			break;
		case R.id.tv_suggest:
			// 建议
			Intent suggest = new Intent(this, WebActivity.class);
			// Feedback and about build their address from the R.string.url resource rather than
			// the url field, and they send no action extra.
			suggest.putExtra(
					"url",
					getResources().getString(R.string.url)
							+ "/index/feedback.jsp");
			startActivity(suggest);
			break;
		case R.id.tv_call_our:
			// call
			Intent call_our = new Intent(this, WebActivity.class);
			call_our.putExtra("url", getResources().getString(R.string.url)
					+ "/index/about.jsp");
			startActivity(call_our);
			break;
		case R.id.tv_out_login:
			// 注销登陆
			outLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户注销
	 */
	private void outLogin() {
		// The dialog shown here is closed in mhandler when OUT_LOGIN_SUCCESS arrives.
		Utils.showWaitDialog(this, "注销中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetUtil.outLogin(UserActivity.this);
				// Posts OUT_LOGIN_SUCCESS once outLogin returns; the handler then clears the
				// shared session and redraws the layout.
				mhandler.sendEmptyMessage(OUT_LOGIN_SUCCESS);
			}
		}).start();
	}

	/**
	 * 跳转到登陆界面；简单处理
	 */
	private void toLogin() {

		Intent intent = new Intent(UserActivity.this, LoginActivity.class);
		// Uses request code 0. onActivityResult only forwards to the superclass, and the logged-in
		// layout appears because onStart runs iniData when this screen returns.
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	

}
