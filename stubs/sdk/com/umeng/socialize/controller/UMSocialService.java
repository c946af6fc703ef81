// Stand-in for the Umeng share service (a service, not rebuilt): openShare reports the start,
// then completes on the first platform still offered, with 200 when content was set and 40000
// when there is none to share.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private String image;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(String imageUrl) {
		this.image = imageUrl;
	}

	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(config.getPlatforms().get(0), content == null ? 40000 : 200, new SocializeEntity(content));
	}
}
