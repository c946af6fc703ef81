/*
 * Bare activity that shows the activity_none layout and adds only a back-key exit flow matching
 * FrameActivity's: confirming logs out through NetUtil on a background thread, clears the static
 * user and session fields, and finishes via mhandler.
 */
package com.seldevo.zshy.frame.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.util.NetUtil;

public class NoneActivity extends Activity {
	/**
	 * Close code for this class, handled only by this class's own mhandler.
	 */
	public static final int CLOSE_THIS = 1;
	protected Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_THIS:
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_none);
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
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
									// Logout does network work, so it runs off the UI thread, and
									// the finish is sent back through mhandler.
									NetUtil.outLogin(NoneActivity.this);
									NetUtil.sys_user = null;
									NetUtil.sessionId = null;
									mhandler.sendEmptyMessage(CLOSE_THIS);
								}
							}).start();
						}
					}).setNegativeButton("取消", null).show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu is consumed with no action; other keys return false without reaching super.
			b = true;

		}
		return b;
	}

}
