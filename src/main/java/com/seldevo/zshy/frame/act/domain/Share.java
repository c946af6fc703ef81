/*
 * Share content sent by a web page, filled by Gson from the JSON keys title, text, link and image
 * in JsonUtils.getShare.
 */
package com.seldevo.zshy.frame.act.domain;

/**
 * 网页传来的分享内容
 */
public class Share {
	private String title;
	private String text;
	private String link;
	private String image;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getLink() {
		return link;
	}

	public String getImage() {
		return image;
	}
}
