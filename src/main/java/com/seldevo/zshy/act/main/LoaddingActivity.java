/*
 * Acts as the splash screen: it initializes the Baidu map SDK, starts the location service when a
 * network is available, and tries an automatic login in the background if the user chose it. After
 * two seconds a second thread calls set(), which either opens the advert screen GuangGao or lets
 * the thread go on to MainActivity. The two threads are independent, so the login may still be
 * running when the next screen opens.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.seldevo.zshy.MainActivity;
import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.act.domain.SetInfo;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.service.LoadImageService;
import com.seldevo.zshy.service.LocationService;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.List;

// 加载页面
public class LoaddingActivity extends Activity {
	ImageView iv_loadding;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loadding_layout);

		// The location service is started only after this SDK set-up.
		SDKInitializer.initialize(getApplicationContext());
		// 检测网络,开启定位服务,初始化百度地图,获取经纬度
		if (NetUtil.checkNetConnection(this)) {
			Intent intent = new Intent(this, LocationService.class);
			startService(intent);
		}

		iv_loadding = (ImageView) findViewById(R.id.iv_loadding);
		final SharedPreferences preferences = getSharedPreferences("user_set", MODE_PRIVATE);
		boolean isZiLogin = preferences.getBoolean("isZiLogin", false);
		// 如果是自动登录,执行自动登录代码
		if (isZiLogin) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Auto-login needs both saved values; if either is missing, the thread ends
					// quietly.
					String username = preferences.getString("username", null);
					String pwd = preferences.getString("pwd", null);
					if (username == null || pwd == null) {
						return;
					}
					Log.i("test", "自动登录中.......");
					NetUtil.login(LoaddingActivity.this, username, pwd, "no_normal", "0", null, null);
				}
			}).start();
		}

		// 两秒后跳转
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt skips set() and goes straight to MainActivity.
					Thread.sleep(2000);
					// true means set() has already started GuangGao and finished this screen, so
					// MainActivity must not be started as well.
					if (set())
						return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(LoaddingActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}).start();

	}

	public boolean set() {
		SharedPreferences ps = getSharedPreferences("set", MODE_PRIVATE);
		// With no saved advert list it starts LoadImageService and returns false, so the caller
		// opens MainActivity.
		if (ps == null || ps.getString("edit", null) == null) {
			Intent intent = new Intent(LoaddingActivity.this, LoadImageService.class);
			startService(intent);
			return false;
		} else {
			String editJson = ps.getString("edit", null);
			Gson gson = new Gson();
			List<SetInfo> info = gson.fromJson(editJson, new TypeToken<List<SetInfo>>() {
			}.getType());

			// Needs at least three entries in the list. All three files must exist for the adverts
			// to show; otherwise LoadImageService is started and false is returned. Example: with
			// two of the three files present, the service starts and MainActivity opens.
			File file0 = new File(info.get(0).getSdcard());
			File file1 = new File(info.get(1).getSdcard());
			File file2 = new File(info.get(2).getSdcard());

			if (file0.exists() && file1.exists() && file2.exists()) {
				Intent intent = new Intent(LoaddingActivity.this, GuangGao.class);
				startActivity(intent);
				finish();
				return true;
			}
			Intent intent = new Intent(LoaddingActivity.this, LoadImageService.class);
			startService(intent);
		}
		return false;
	}

}
