/*
 * Hosts the navigation screen, whose whole view comes from the BNavigator singleton set up with
 * this activity and its launch extras.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.baidu.navisdk.BNavigator;

/**
 * 导航界面，显示导航引擎给出的路线
 */
public class NavigationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(BNavigator.getInstance().init(this, getIntent().getExtras()));
	}
}
