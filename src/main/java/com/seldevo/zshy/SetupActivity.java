/*
 * Shows the settings screen: four check boxes backed by boolean flags, an about link and a cache
 * clearing action. onCreate loads each flag from the private preferences file "us" and checks its
 * box. Each box listener then keeps its flag current while the screen is open. The flags are
 * written back only when leaving through the back key or the about link. The model box also sets
 * this window's brightness: full when checked, half when cleared.
 */
package com.seldevo.zshy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.frame.util.WebViewUtil;

public class SetupActivity extends Activity {
	/**
	 * The box found under view id loading is stored under the preference key check, not under its
	 * own name.
	 */
	private CheckBox wifi;
	private CheckBox No_notice;
	private CheckBox model;
	private CheckBox remind;
	private String url = "zshy/site/";
	private TextView tv_aboutMe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		
		tv_aboutMe = (TextView) findViewById(R.id.tv_aboutMe);
		tv_aboutMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetupActivity.this,
						WebActivity.class);
				// The target page is the url string resource with /index/about2.jsp appended,
				// passed to WebActivity as the url extra.
				intent.putExtra("url", getResources().getString(R.string.url)+"/index/about2.jsp");
				startActivity(intent);
				// 离开前和返回键一样保存设置
				getSharedPreferences("us", MODE_PRIVATE).edit().putBoolean("check", ischeck).putBoolean("reminds", reminds)
						.putBoolean("models", models).putBoolean("No_notices", No_notices).commit();
				// finish closes settings, so backing out of the web page returns to the screen
				// beneath settings, not to this one.
				finish();
				}
		});
		
		wifi = (CheckBox) this.findViewById(R.id.loading);
		remind = (CheckBox) this.findViewById(R.id.remind);
		model = (CheckBox) this.findViewById(R.id.model);
		No_notice = (CheckBox) this.findViewById(R.id.No_notice);
		clean_cache = (TextView)this.findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(SetupActivity.this)
				.setMessage("确定清除缓存吗?")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Clearing runs from the 确定 button, which is attached as the negative
						// button. The 取消 label sits on the positive button with no listener, so it
						// only dismisses.
						WebViewUtil.clearWebViewCache(SetupActivity.this);
						Toast.makeText(SetupActivity.this, "清除缓存成功", 2000).show();
					}
				})
				.setPositiveButton("取消", null)
				.show();
			}
		});
		
		// Each flag reads false when its key is absent. The back key path in onKeyDown and the
		// about link write the flags back.
		SharedPreferences ps = getSharedPreferences("us", MODE_PRIVATE);
		ischeck = ps.getBoolean("check", false);
		// setChecked runs before the listener is attached, so loading the stored value does not
		// pass through the listener.
		wifi.setChecked(ischeck);

		wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				ischeck = isChecked;
			}
		});

		reminds = ps.getBoolean("reminds", false);
		remind.setChecked(reminds);

		remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				reminds = isChecked;
			}
		});

		models = ps.getBoolean("models", false);
		model.setChecked(models);
		model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				models = isChecked;
			}
		});

		No_notices = ps.getBoolean("No_notices", false);
		No_notice.setChecked(No_notices);
		
		No_notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				No_notices = isChecked;
			}
		});
 
		// Reapplies full brightness on open when the stored model flag is on. screenBrightness
		// spans 0 to 1 and affects only this window.
		if(model.isChecked()){
			// 调整窗口亮度
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = 1;
			window.setAttributes(lp);
		}
		
		model.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// A click toggles the box before onClick runs, so isChecked already shows the new
			// state: cleared gives 0.5, checked gives 1.
			if(!model.isChecked()){
					// 调整窗口亮度
					Window window = getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.screenBrightness = 0.5f;
					window.setAttributes(lp);
				}else{
					Window window = getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.screenBrightness = 1;
					window.setAttributes(lp);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences preferences = getSharedPreferences("us",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("check", ischeck);
			editor.putBoolean("reminds", reminds);
			editor.putBoolean("models", models);
			editor.putBoolean("No_notices", No_notices);
			// commit writes synchronously, so the values are stored before finish runs.
			editor.commit();
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * These boxed flags are all assigned from preferences in onCreate before any listener or key
	 * event can read them, so unboxing in putBoolean always gets a value.
	 */
	private Boolean ischeck;
	private Boolean reminds;
	private Boolean models;
	private Boolean No_notices;
	private TextView clean_cache;
}
