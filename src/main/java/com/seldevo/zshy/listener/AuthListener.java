/*
 * Abstract Weibo authorization callback that ignores cancellation and logs Weibo exceptions under
 * the "test" tag, leaving the remaining callbacks to subclasses.
 */
package com.seldevo.zshy.listener;

import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博分享回调的类
 */
public abstract class AuthListener implements WeiboAuthListener {

	@Override
	public void onCancel() {

	}

	@Override
	public void onWeiboException(WeiboException e) {
		Log.i("test", "111onWeiboException" + e.getLocalizedMessage());

	}
}
