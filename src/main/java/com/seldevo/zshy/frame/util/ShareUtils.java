/*
 * Configures the social-share controller: iniPingTai fixes the order of platforms on the share
 * panel, and iniShareData sets the text and image from a Share.
 */
package com.seldevo.zshy.frame.util;

import android.app.Activity;

import com.seldevo.zshy.frame.act.domain.Share;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 社会化分享
 */
public class ShareUtils {
	/**
	 * One static controller serves the whole app, so each iniShareData call replaces content set
	 * by an earlier screen.
	 */
	public static final UMSocialService mController = new UMSocialService();

	/**
	 * 分享面板上的平台及顺序
	 */
	public static void iniPingTai(Activity activity) {
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	/**
	 * 分享的文字(标题、内容、链接)和图片
	 */
	public static void iniShareData(Activity activity, Share share) {
		// Example: title A, text B and link C give "A\nB\nC"; a null field shows as the text
		// "null".
		mController.setShareContent(share.getTitle() + "\n" + share.getText() + "\n" + share.getLink());
		mController.setShareImage(share.getImage());
	}
}
