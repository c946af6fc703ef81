// Stand-in for the QQ SDK's token.
package com.tencent.connect.auth;

public class QQToken {
	public final String openid;
	public final String accessToken;

	public QQToken(String openid, String accessToken) {
		this.openid = openid;
		this.accessToken = accessToken;
	}
}
