/*
 * Shows the news channel page in a pull-to-refresh WebView. A pull checks for an active network,
 * reloads the page, and on a worker thread posts the same address to check its HTTP status. The
 * handler ends the refresh animation and shows success for code 1 or failure for code 2.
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
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.act.FrameActivity;
import com.seldevo.zshy.lib.PullToRefreshBase;
import com.seldevo.zshy.lib.PullToRefreshWebView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class NewsActivity extends FrameActivity {

	public static final String newsUrl = "news/getNewsChannelList.action";

	private PullToRefreshWebView mPullRefreshWebView;
	private Handler handler;
	TextView titleView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		view = (WebView) this.findViewById(R.id.indexView);
		// The pull-to-refresh layout is inflated into the WebView from the layout, and view is
		// then replaced by its inner WebView, so init and loadUrl act on the refreshable one.
		mPullRefreshWebView = (PullToRefreshWebView) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_webview, view).findViewById(R.id.pull_webview);
		view = mPullRefreshWebView.getRefreshableView();
		super.init();
		url = getString(R.string.url) + newsUrl;
		view.loadUrl(url);
		mPullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			public void onRefresh() {
				ConnectivityManager con = (ConnectivityManager) NewsActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = con.getActiveNetworkInfo();
				// With no active network the refresh is ended at once and no request is made.
				if(info==null){
					mPullRefreshWebView.onRefreshComplete();
					Toast.makeText(NewsActivity.this, "刷新失败,请检查网络", 1000).show();
				}else{
					// The page reload and the status check are separate requests; the success
					// toast depends only on the status check.
					view.loadUrl(getString(R.string.url) + newsUrl);
					new Thread(new Runnable(){
						public void run() {
							try {
								HttpClient httpClient = new DefaultHttpClient();
								HttpPost request = new HttpPost(getString(R.string.url) + newsUrl);
								HttpResponse response = httpClient.execute(request);
								// Only status 200 reports success; any other status or an
								// exception reports code 2.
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
						}}).start();
					Log.d("test", "msg");
				}
			}
		});
		// Assigned within onCreate before any pull can fire, so the refresh thread finds it set.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					mPullRefreshWebView.onRefreshComplete();
					Toast.makeText(NewsActivity.this, "刷新成功", 1000)
							.show();
					break;
				case 2:
					mPullRefreshWebView.onRefreshComplete();
					Toast.makeText(NewsActivity.this, "刷新失败,请检查网络", 1000).show();
				default:
					break;
				}
			}
		};

	}

}
