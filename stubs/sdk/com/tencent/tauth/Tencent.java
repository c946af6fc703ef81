// Stand-in for the QQ SDK's sign-in service (not rebuilt). It has no account until a test's or
// a run's own call to setAccount gives it one; until then every login is cancelled. A login
// answers a new token for the account; logout ends it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static String accountOpenid;
	private static String accountNick;
	private static String accountFigureUrl;
	private static QQToken session;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public static void setAccount(String openid, String nick, String figureUrl) {
		accountOpenid = openid;
		accountNick = nick;
		accountFigureUrl = figureUrl;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (accountOpenid == null) {
			listener.onCancel();
			return 0;
		}
		session = new QQToken(accountOpenid, UUID.randomUUID().toString());
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", session.openid)
					.put("access_token", session.accessToken).put("expires_in", 7776000L));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
		return 0;
	}

	public void logout(Context context) {
		session = null;
	}

	public QQToken getQQToken() {
		return session;
	}

	/** The user info of the token's account, or null when the token is not the live one. */
	public static JSONObject userInfo(QQToken token) throws JSONException {
		if (token == null || session != token) {
			return null;
		}
		return new JSONObject().put("ret", 0).put("nickname", accountNick).put("figureurl_qq_2", accountFigureUrl);
	}
}
