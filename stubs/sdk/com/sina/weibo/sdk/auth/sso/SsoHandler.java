// Stand-in for the Weibo SDK's single sign-on: with an account set it answers a new token for
// it, else it cancels.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = WeiboAuth.issueToken();
		if (values == null) {
			listener.onCancel();
		} else {
			listener.onComplete(values);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
