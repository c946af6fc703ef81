/*
 * Shows the forum list page in the shared WebView layout, loading the address built from the url
 * string resource plus a fixed forum path.
 */
package com.seldevo.zshy.act.main;

import android.os.Bundle;
import android.webkit.WebView;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.act.FrameActivity;

/**
 * 论坛，页面中的链接作为论坛页面打开
 */
public class BBSActivity extends FrameActivity {

	public static final String bbsUrl = "forum/getForumList.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		view = (WebView) this.findViewById(R.id.indexView);
		super.init();
		// No separator is added, so the url resource must end with a slash for the two parts to
		// join correctly.
		url = getString(R.string.url) + bbsUrl;
		view.loadUrl(url);
	}
}
