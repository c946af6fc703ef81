// Stand-in for the Umeng share SDK's Weibo sign-on: there is no Weibo app to answer, so a
// callback carries nothing to take.
package com.umeng.socialize.sso;

import android.content.Intent;

public class SinaSsoHandler extends UMSsoHandler {
	@Override
	public int getRequestCode() {
		return 5650;
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
