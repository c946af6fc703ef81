/*
 * Base activity that hosts a WebView page and links it to native screens. A subclass assigns view
 * and sets a layout holding the pb progress bar and a title TextView, then calls init(). init()
 * installs viewClient, chromeClient and the androidForZSHY JavaScript object into the WebView.
 * Page scripts call the bridge methods on a WebView thread, and each method posts its work to
 * mhandler so that dialogs and activity starts run on the UI thread. Login state lives in static
 * NetUtil fields, which the bridge, onActivityResult and the exit dialog read or clear. Navigation
 * requests go through the Baidu engine listener and come back into mhandler as message 100.
 */
package com.seldevo.zshy.frame.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.act.main.BBSReplyActivity;
import com.seldevo.zshy.act.main.LoginActivity;
import com.seldevo.zshy.act.main.NavigationActivity;
import com.seldevo.zshy.frame.act.domain.Share;
import com.seldevo.zshy.frame.util.JsonUtils;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.frame.util.ShareUtils;
import com.seldevo.zshy.frame.util.Utils;
import com.seldevo.zshy.frame.util.WebViewUtil;
import com.seldevo.zshy.listener.MySnsPostListener;
import com.seldevo.zshy.service.LocationService;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

public class FrameActivity extends Activity {
	/**
	 * 声明一些常量
	 */
	public final int CLOSE_THIS = 13;
	/**
	 * Optional button set by subclasses; when it is non-null, link clicks and touGao from the page
	 * act as a click on it instead of opening a new screen.
	 */
	protected Button bt_Message;
	/**
	 * 声明一个WebView对象
	 */
	protected WebView view = null;
	protected ProgressBar pb;
	/**
	 * Destination coordinates from the page's navigation call, kept as strings until message 100
	 * parses them with Double.valueOf, so they must hold numeric text.
	 */
	private String latitude;
	private String lontitude;
	protected String url;
	/**
	 * -1 means no area; any other value is appended as areaId to URLs from selectMessageByAreaId
	 * and is passed on to WebActivity.
	 */
	protected int areaid = -1;
	/**
	 * Static, so once the navigation engine has started in any instance, later instances skip
	 * initEngine and navigate at once.
	 */
	private static boolean mIsEngineInitSuccess = false;
	/**
	 * 声明一个handler
	 */
	protected Handler mhandler = new Handler() {
		// Runs on the thread that created the activity, so bridge callbacks and background threads
		// use it to reach the UI.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_THIS:
				finish();
				break;
			case 11:
				// Loads the URL carried in msg.obj and then finishes this activity.
				view.loadUrl(msg.obj.toString());
				Log.i("test", msg.obj.toString());
				finish();
				break;
			case 10:
				Toast.makeText(FrameActivity.this, "服务器异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 100:
				// The stored strings are parsed here; this runs both after a fresh engine start
				// and when the engine was already up.
				launchNavigator(Double.valueOf(latitude),
						Double.valueOf(lontitude));
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any setContentView in a subclass, since window features cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// view stays null if a subclass never assigns it, so the check keeps destroy from being
		// called on null.
		if (view != null)
			view.destroy();
	}

	/**
	 * Precondition: the subclass has set a layout with R.id.pb and assigned view. viewClient and
	 * chromeClient are read at call time, so a subclass that replaced them beforehand gets its own
	 * versions installed.
	 */
	public void init() {
		/*
		 * 实例化   ProgressBar对象为菊花转圈等待
		 */
		pb = (ProgressBar) findViewById(R.id.pb); 
		pb.setMax(100);
		/*
		 * 对webview进行设置
		 */
		WebViewUtil.initWebView(view, this);
		view.setWebViewClient(viewClient);
		view.setWebChromeClient(chromeClient);
		// Exposes the bridge to page scripts as the global object androidForZSHY.
		view.addJavascriptInterface(new JavaScriptInterface(), "androidForZSHY");

	}

	/**
	 * JavaScript交互类
	 * 
	 */

	private final class JavaScriptInterface {
		/**
		 * 回调类toString方法
		 */
		@JavascriptInterface
		public String toString() {
			return "androidForZSHY";
		}

		/**
		 * 系统论坛回复
		 */
		@JavascriptInterface
		public void bbsReply(final String json) {
			// Bridge methods run on a WebView thread, not the UI thread, so each one posts its
			// work to mhandler before it touches dialogs or starts activities.
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("test", "js返回的json:" + json);
					// A null sessionId means the user is not logged in; the login screen is
					// started without a request code here, so returning from it does not reload
					// the page.
					if (NetUtil.sessionId == null) {
						new AlertDialog.Builder(FrameActivity.this)
								.setTitle("温馨提示")
								.setNegativeButton("取消", null)
								.setMessage("您未登录，确认要登录吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														FrameActivity.this,
														LoginActivity.class);
												startActivity(intent);

											}
										}).show();
					} else {
						Intent intent = new Intent(FrameActivity.this,
								BBSReplyActivity.class);
						intent.putExtra("info", json);
						// type tells the shared BBSReplyActivity that this is a reply (1) rather
						// than a new post (0, from newBBS); request code 1 makes onActivityResult
						// reload url afterwards if a user is logged in.
						intent.putExtra("type", 1);
						startActivityForResult(intent, 1);
					}
				}

			});
		}

		/**
		 * 系统论坛发帖(回调)
		 */
		@JavascriptInterface
		public void newBBS(final String json) {
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("test", "js返回的json:" + json);
					if (NetUtil.sessionId == null) {
						new AlertDialog.Builder(FrameActivity.this)
								.setTitle("温馨提示")
								.setNegativeButton("取消", null)
								.setMessage("您未登录，确认要登录吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														FrameActivity.this,
														LoginActivity.class);
												startActivity(intent);

											}
										}).show();
					} else {
						Intent intent = new Intent(FrameActivity.this,
								BBSReplyActivity.class);
						intent.putExtra("info", json);
						// Same flow as bbsReply, but with type 0, so BBSReplyActivity opens for a
						// new post.
						intent.putExtra("type", 0);
						startActivityForResult(intent, 1);
					}

				}
			});
		}

		/**
		 * 社会化分享设置数据的
		 * 
		 * @param json
		 */
		@JavascriptInterface
		public void shareNews(final String json) {
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					// Parses the page's JSON into a Share and removes RenRen, Douban and Tencent
					// from the shared controller. It then sets Sina SSO, fills in the share data
					// and opens the share panel; the Sina SSO result comes back through
					// onActivityResult.
					Share share = JsonUtils.getShare(json);
					UMSocialService mcontroller = ShareUtils.mController;
					mcontroller.getConfig()
							.removePlatform(SHARE_MEDIA.RENREN,
									SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
					mcontroller.getConfig().setSsoHandler(
							new SinaSsoHandler());
					ShareUtils.iniPingTai(FrameActivity.this);
					ShareUtils.iniShareData(FrameActivity.this, share);
					mcontroller.openShare(FrameActivity.this,
							new MySnsPostListener(FrameActivity.this));
				}
			});
		}

		/**
		 * 从外部启动投稿页面的
		 */
		@JavascriptInterface
		public void touGao() {
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("test", "我要发布资讯");
					// Does nothing on screens that have no bt_Message.
					if (bt_Message != null)
						bt_Message.performClick();
				}
			});
		}

		/**
		 * 
		 * 导航
		 * 
		 * @param latitude
		 * @param lontitude
		 */
		@JavascriptInterface
		public void navigation(final String latitude, final String lontitude) {
			mhandler.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(FrameActivity.this)
							.setNegativeButton("确定导航吗?",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The coordinates are stored on the activity only when
											// the user confirms, because message 100 reads them
											// from these fields rather than from the message.
											FrameActivity.this.latitude = latitude;
											FrameActivity.this.lontitude = lontitude;
											// If the engine is not yet up, initEngine starts it
											// and engineInitSuccess sends message 100 later; if it
											// is already up, the message is sent on the next line.
											iniNavigation();// 初始化导航
											if (mIsEngineInitSuccess)
												mhandler.sendEmptyMessage(100);// 开始导航
											Log.i("test", "导航开始了");
										}
									}).setPositiveButton("取消", null).show();

				}
			});
		}

		/**
		 * 按地区打开信息列表
		 * 
		 * @param uri
		 */
		@JavascriptInterface
		public void selectMessageByAreaId(final String uri) {
			mhandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("test", "js返回的url:" + uri);
					String newUri = uri;
					if (areaid != -1) {
						// Example: uri "list.action?type=2" with areaid 7 becomes
						// "list.action?type=2&areaId=7", and then &lon= and &lat= with the
						// LocationService values are added; only '&' is ever added, so uri must
						// already carry a query string.
						newUri = newUri + "&areaId=" + areaid;
					}
					Log.i("test", "拼接后的url:" + newUri);
					Intent intent = new Intent(FrameActivity.this,
							WebActivity.class);
					intent.putExtra("url",
							newUri + "&lon=" + LocationService.lontitude
									+ "&lat=" + LocationService.latitude);
					intent.putExtra("areaid", areaid);
					// WebActivity receives the raw uri and areaid as well as the combined url.
					intent.putExtra("uri", uri);
					intent.putExtra("action", WebActivity.ACTION_LOOK_MESSAGE);
					startActivity(intent);
					// Shown while the next screen opens; onPause hides it again once this activity
					// leaves the foreground.
					pb.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * 是否登录
		 */
		@JavascriptInterface
		public void isCheckLogin(final String funcation) {
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("test", funcation + "-----" + funcation);
					// Checks sys_user here, not sessionId as bbsReply does. When a user is logged
					// in, it calls the page function by name, so funcation "reload" runs
					// javascript:reload(). Request code 1 means a successful login reloads url.
					if (NetUtil.sys_user == null)
						showToLogin("您未登录，确认要登录吗？", 1);
					else
						view.loadUrl("javascript:" + funcation + "()");
				}
			});
		}

		/**
		 * 关闭Activity
		 * 
		 * @param username
		 *            账号
		 * @param pwd
		 *            密码
		 */
		@JavascriptInterface
		public void closeWindow(final String username, final String pwd) {
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					// NetUtil.login does network work, so it runs on a plain thread. CLOSE_THIS is
					// then sent whatever the login outcome, and mhandler finishes the activity on
					// the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							NetUtil.login(FrameActivity.this, username, pwd,
									"no_normal", "0", null, null);
							mhandler.sendEmptyMessage(CLOSE_THIS);

						}
					}).start();
				}

			});
		}

		/**
		 * 登录超时
		 */
		@JavascriptInterface
		public void sessionIdOut() {
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("test", "登录超时,请重新登录");
					// Code 1 means that returning from a successful login reloads url in
					// onActivityResult.
					showToLogin("登录超时,请重新登录", 1);
				}
			});
		}
	}

	protected void onPause() {
		// pb is created in init(), so init() must have run before the activity pauses.
		pb.setVisibility(View.GONE);
		super.onPause();
	}

	private String getSdcardDir() {
		// Returns null when external storage isn't mounted, and that null goes straight to
		// initEngine.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 初始化导航引擎
	 */
	private void iniNavigation() {
		// Skips initialization once the static flag is set. Success is reported through
		// mNaviEngineInitListener, while the auth listener only logs the key check result.
		if (!mIsEngineInitSuccess)
			BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
					mNaviEngineInitListener, new LBSAuthManagerListener() {

						@Override
						public void onAuthResult(int status, String msg) {
							String str = null;
							if (0 == status) {
								str = "key校验成功!";
							} else {
								str = "key校验失败, " + msg;
							}
							Log.i("test", "状态:" + str);
						}
					});
	}

	private void launchNavigator(double latitude, double lontitude) {
		// The route starts at the static LocationService position and ends at the given
		// coordinates. When the engine is ready to show the navigator, onJumpToNavigator forwards
		// its bundle to NavigationActivity.
		BaiduNaviManager.getInstance().launchNavigator(this,
				LocationService.latitude,
				LocationService.lontitude, "",
				latitude, lontitude, "",
				2, true,
				1,
				new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
							@Override
							public void onJumpToNavigator(Bundle configParams) {
								Intent intent = new Intent(FrameActivity.this,
										NavigationActivity.class);
								intent.putExtras(configParams);
								startActivity(intent);
							}

							@Override
							public void onJumpToDownloader() {
							}
						});
	}

	/**
	 * engineInitSuccess sets the static flag and sends message 100, so navigation still starts
	 * when the user confirmed before the engine was ready.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
			mhandler.sendEmptyMessage(100);// 开始导航
		}

		@Override
		public void engineInitStart() {
			Log.i("test", "engineInitStart");
		}

		@Override
		public void engineInitFail() {
			Log.i("test", "engineInitFail");
		}
	};

	/**
	 * WebViewClient类
	 */
	protected WebViewClient viewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("test", "123567890--086567890");
			if(bt_Message != null)
			{
				bt_Message.performClick();
			}else{
					Intent intent = new Intent(FrameActivity.this,WebActivity.class);
					intent.putExtra("url", url);
					Log.i("test", "我要改论坛了 哈   哇哈哈"+url);
					if(url.contains("/zshy/site/forum"))
					{
						intent.putExtra("action", 2);
					}else if(url.contains("site/activity/getActivityListByType.action"))
					{
						intent.putExtra("action", 3);
					}
					startActivity(intent);
					pb.setVisibility(View.VISIBLE);
			}
		
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(getApplicationContext(), "服务器异常，请稍后在试",
					Toast.LENGTH_SHORT).show();
			// Replaces the failed page with a bundled local HTML page.
			view.loadUrl("file:///android_asset/Untitled-1.html");
		}

	};

	/**
	 * WebChromeClient类
	 */
	protected WebChromeClient chromeClient = new WebChromeClient() {
		public boolean reg() {
			return false;
		};

		/**
		 * 用原生对话框显示网页的alert
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(FrameActivity.this);
			b.setTitle("提示");
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			// Not cancelable, so the dialog closes only through OK, which confirms the JsResult;
			// returning true tells the WebView the alert was handled natively.
			b.setCancelable(false);
			Log.i("test", "alert来自网址为:" + url + ",message=" + message);
			b.create();
			b.show();
			return true;
		}

		/**
		 * 显示当前进度
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			/*
			 * 实时更新进度条
			 */
			pb.setProgress(newProgress);
			/*
			 * 当进度100时，将进度条不显示
			 */
			if (newProgress == 100) {
				// pb stays hidden until selectMessageByAreaId or a link click shows it again.
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * 更新WebView头标题
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			setTitle(title);
			// Requires the layout to contain a TextView with id title.
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(title);
			super.onReceivedTitle(view, title);

		}

	};

	/**
	 * 
	 * 回调监听
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the BBS screens and showToLogin. The page is reloaded only if
		// a user is now logged in, with cookies synced first so that the reload carries the
		// session.
		if (requestCode == 1 && NetUtil.sys_user != null) {
			Utils.synCookies(this, url);
			view.loadUrl(url);
		}

		// The result may also belong to a share SSO login; the handler registered for this request
		// code, if any, receives it.
		UMSsoHandler ssoHandler = ShareUtils.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back asks before exiting; confirming logs out on a background thread, clears the static
		// login fields, then finishes through CLOSE_THIS.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			b = true;
			new AlertDialog.Builder(this).setTitle("您是否要退出？")
					.setIcon(R.drawable.app).setMessage("您确定要退出,不在看看了吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									NetUtil.outLogin(FrameActivity.this);
									NetUtil.sys_user = null;
									NetUtil.sessionId = null;
									mhandler.sendEmptyMessage(CLOSE_THIS);
								}
							}).start();
						}
					}).setNegativeButton("取消", null).show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu is consumed and does nothing; any other key returns false without calling
			// super.
			b = true;
		}
		return b;
	}

	/**
	 * 提示登录的
	 * 
	 * @param msg
	 *            消息
	 */

	public void showToLogin(String msg, final int code) {
		// code becomes the request code for LoginActivity so that onActivityResult can act when
		// login returns; cancel leaves the page as it is.
		new AlertDialog.Builder(this).setTitle("温馨提示").setNegativeButton("取消", null)
				.setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(FrameActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, code);
					}
				}).show();
	}

}
