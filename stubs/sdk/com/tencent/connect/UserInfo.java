// Stand-in for the QQ SDK's user-info call: the signed-in account's nick and icon for a live
// token, else an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		try {
			JSONObject info = Tencent.userInfo(token);
			if (info == null) {
				listener.onError(new UiError(100030, "token invalid"));
			} else {
				listener.onComplete(info);
			}
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
	}
}
