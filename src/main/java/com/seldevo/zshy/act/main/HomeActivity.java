/*
 * Shows the server's index page in a WebView that refreshes when pulled down, with the device
 * position in the query string. The view and url fields come from FrameActivity, and the WebView
 * is swapped for the refreshable one before super.init() runs. A pull reloads the page with a
 * fresh position and also sends a POST to the same address on a background thread. The outcome
 * reaches handler as message 1 or 2, and either one ends the refresh indicator.
 */
package com.seldevo.zshy.act.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.act.FrameActivity;
import com.seldevo.zshy.lib.PullToRefreshBase;
import com.seldevo.zshy.lib.PullToRefreshWebView;
import com.seldevo.zshy.service.LocationService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeActivity extends FrameActivity {
	/**
	 * Read when the screen is created, with the position of that moment. onRefresh builds the
	 * address again from the current position.
	 */
	String indexUrl = "index/getIndexContent.action?lon=" + LocationService.lontitude + "&lat=" + LocationService.latitude;
	private PullToRefreshWebView mPullRefreshWebView;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		view = (WebView) this.findViewById(R.id.indexView);
		// The pull-to-refresh layout is inflated with the original WebView as its parent. view
		// then points at the refreshable WebView inside it, so init and every later loadUrl use
		// that one.
		mPullRefreshWebView = (PullToRefreshWebView) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_webview, view).findViewById(R.id.pull_webview);
		view = mPullRefreshWebView.getRefreshableView();
		super.init();
		// The base URL comes from the string resource, and indexUrl is a relative path appended to
		// it.
		url = getString(R.string.url) + indexUrl;
		view.loadUrl(url);
		Log.i("test", getString(R.string.url) + indexUrl);
		mPullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = con.getActiveNetworkInfo();

				// With no active network the indicator is stopped at once and no request is made.
				if (info == null) {
					mPullRefreshWebView.onRefreshComplete();
					Toast.makeText(HomeActivity.this, "刷新失败,请检查网络", 1000).show();
				} else {
					// The address is rebuilt from the current position, so a refresh after the
					// location changes sends the new coordinates.
					url = getString(R.string.url) + "index/getIndexContent.action?lon=" + LocationService.lontitude + "&lat="
							+ LocationService.latitude;
					view.loadUrl(url);
					// Separate POST to the index URL. An HTTP 200 posts message 1, any other status
					// or an exception message 2; both end the refresh indicator.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HttpClient httpClient = new DefaultHttpClient();
								HttpPost request = new HttpPost(url);
								HttpResponse response = httpClient.execute(request);
								if (response.getStatusLine().getStatusCode() == 200) {
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(2);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("test", "刷新失败" + e.getMessage());
								handler.sendEmptyMessage(2);
							}
						}
					}).start();

				}
			}
		});

		// Both messages stop the refresh indicator; only the toast text differs.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					mPullRefreshWebView.onRefreshComplete();
					Toast.makeText(HomeActivity.this, "刷新成功", 1000).show();
					break;
				case 2:
					mPullRefreshWebView.onRefreshComplete();
					Toast.makeText(HomeActivity.this, "刷新失败,请检查网络", 1000).show();
					break;
				}
			}
		};
	}
}
