// Stand-in for the Weibo SDK's sign-in service (not rebuilt). It has no account until a test's
// or a run's own call to setAccount gives it one; until then every sign-in is cancelled.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {
	private static long accountUid;
	private static String accountNick;
	private static String accountAvatar;
	private static String issuedToken;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public static void setAccount(long uid, String nick, String avatarUrl) {
		accountUid = uid;
		accountNick = nick;
		accountAvatar = avatarUrl;
	}

	/** A new token for the account as the sign-in answers it, or null when there is no account. */
	public static Bundle issueToken() {
		if (accountNick == null) {
			return null;
		}
		issuedToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(accountUid));
		values.putString("access_token", issuedToken);
		values.putString("expires_in", "86400");
		return values;
	}

	/** The user-info JSON of the account the token was issued for, or null for any other token. */
	public static String userJson(Oauth2AccessToken token) {
		if (issuedToken == null || !issuedToken.equals(token.getToken())) {
			return null;
		}
		return "{\"id\":" + accountUid + ",\"idstr\":\"" + accountUid + "\",\"screen_name\":\"" + accountNick
				+ "\",\"avatar_large\":\"" + accountAvatar + "\"}";
	}
}
