// Stand-in for the Weibo open API's users/show: it answers the signed-in account's data for the
// token that the sign-in issued, and an error for any other token or user id.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(long uid, RequestListener listener) {
		String json = WeiboAuth.userJson(token);
		if (json == null || !String.valueOf(uid).equals(token.getUid())) {
			listener.onWeiboException(new WeiboException("invalid token"));
		} else {
			listener.onComplete(json);
		}
	}
}
