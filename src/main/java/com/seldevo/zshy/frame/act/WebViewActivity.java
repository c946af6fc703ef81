/*
 * FrameActivity variant that keeps news, collection and forum-topic pages inside its own WebView
 * and sends every other link to WebActivity. The constructor replaces viewClient before init() can
 * install it, and the back key finishes at once instead of showing the parent's exit dialog.
 */
package com.seldevo.zshy.frame.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.seldevo.zshy.act.WebActivity;
import com.seldevo.zshy.frame.util.Utils;

public class WebViewActivity extends FrameActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Other keys go to FrameActivity, where menu is consumed.
		return super.onKeyDown(keyCode, event);
	}

	public WebViewActivity() {
		// Runs after FrameActivity's field initializers, so this client replaces the parent's;
		// init() reads the field later and installs this one.
		viewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs containing any listed fragment load in place after a cookie sync, so the
				// session carries over; both branches return true, so the WebView never follows a
				// link on its own.
				if (url.contains("getNewsList.action")
						|| url.contains("getNewsContent.action")
						|| url.contains("getNewsCollectionList")||
						url.contains("getinformationCollectionList")
						||url.contains("getBBSCollectionList")
						||url.contains("getZhuti")
						||url.contains("getHuitie")) {
					Utils.synCookies(WebViewActivity.this, url);
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(WebViewActivity.this,WebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					pb.setVisibility(View.VISIBLE);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getApplicationContext(), "服务器异常，请稍后在试",
						Toast.LENGTH_SHORT).show();
				view.loadUrl("file:///android_asset/Untitled-1.html");
			}

		};
	}
}
