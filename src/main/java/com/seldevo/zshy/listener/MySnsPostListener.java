/*
 * Umeng share callback that logs when a share starts and which platform it targets, then shows a
 * long toast reporting success or failure.
 */
package com.seldevo.zshy.listener;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class MySnsPostListener implements SocializeListeners.SnsPostListener {

	private Context context;

	/**
	 * The context is kept for showing toasts in onComplete.
	 */
	public MySnsPostListener(Context context) {

		this.context = context;
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {

		Log.i("test", "分享的平台为:" + platform.name());
		// Only status code 200 counts as success; any other code, including other 2xx values,
		// shows the failure toast.
		if (eCode == 200) {
			Toast.makeText(context, "分享成功!", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "分享失败!", Toast.LENGTH_LONG).show();
		}
	}

	// 在调用分享操作之后，首先会回调该函数
	@Override
	public void onStart() {
		Log.i("test", "开始分享。。。。");
	}

}
