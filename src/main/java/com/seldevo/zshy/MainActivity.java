/*
 * Builds the main screen as a six-tab host in which each tab runs its own activity. onCreate
 * prepares files and starts an update check. It then fills list with six indicator views through
 * initialImage and adds the tabs, using list entries 0 to 5 as indicators in that same order. The
 * tab change listener and clearImage rely on this shared index order to swap each icon between its
 * clicked and mouseout drawables. The back key is intercepted to ask before closing.
 */
package com.seldevo.zshy;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.seldevo.zshy.act.main.BBSActivity;
import com.seldevo.zshy.act.main.HomeActivity;
import com.seldevo.zshy.act.main.MessageActivity;
import com.seldevo.zshy.act.main.NewsActivity;
import com.seldevo.zshy.act.main.UserActivity;
import com.seldevo.zshy.frame.act.NoneActivity;
import com.seldevo.zshy.frame.util.FileUtil;
import com.seldevo.zshy.frame.util.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	List<View> list = new ArrayList<View>();
	final static int SELECT_COLOR = 0xccccff;
	final static int DEFAULT_COLOR = 0x000fff;

	/**
	 * Inflates one tab indicator from tab_icon and fills in its title and icon. The tab widget is
	 * passed as parent only so the layout parameters suit it. attachToRoot is false because
	 * setIndicator later hands the view to the host.
	 */
	private View getView(String title, int icId) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_icon, getTabWidget(), false);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(title);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		imageView.setImageResource(icId);
		return view;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		FileUtil.createFiles(this);
		UpdateUtil updateUtil = new UpdateUtil(this);
		updateUtil.checkUpdateInfo();
		// The layout must give the TabHost the framework id android.R.id.tabhost, which
		// TabActivity expects.
		TabHost host = (TabHost) findViewById(android.R.id.tabhost);
	
		// list must hold its six views before the addTab calls below read entries 0 to 5. Each
		// position pairs with the tab added in that order, so reordering tabs means reordering
		// initialImage, clearImage and the listener together.
		initialImage();
		host.addTab(host.newTabSpec("index").setIndicator(list.get(0))
				.setContent(new Intent(this, HomeActivity.class)));
		host.addTab(host.newTabSpec("news").setIndicator(list.get(1))
				.setContent(new Intent(this, MessageActivity.class)));
		host.addTab(host.newTabSpec("message").setIndicator(list.get(2))
				.setContent(new Intent(this, NewsActivity.class)));
		host.addTab(host.newTabSpec("bbs").setIndicator(list.get(3))
				.setContent(new Intent(this, BBSActivity.class)));
		host.addTab(host.newTabSpec("mall").setIndicator(list.get(4))
				.setContent(new Intent(this, NoneActivity.class)));
		host.addTab(host.newTabSpec("me").setIndicator(list.get(5))
				.setContent(new Intent(this, UserActivity.class)));
		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				// Every icon is reset first so that only the tab named by tabId shows its clicked
				// drawable. The tags compared here must equal those given to newTabSpec.
				clearImage();
				if("index".equals(tabId)){
					View view=list.get(0);
					ImageView imageView=(ImageView)view.findViewById(R.id.icon);
					imageView.setImageResource(R.drawable.index_click);
				}
				if("news".equals(tabId)){
					View view=list.get(1);
					ImageView imageView=(ImageView)view.findViewById(R.id.icon);
					imageView.setImageResource(R.drawable.news_click);
				}
				if("message".equals(tabId)){
					View view=list.get(2);
					ImageView imageView=(ImageView)view.findViewById(R.id.icon);
					imageView.setImageResource(R.drawable.message_click);
				}
				if("bbs".equals(tabId)){
					View view=list.get(3);
					ImageView imageView=(ImageView)view.findViewById(R.id.icon);
					imageView.setImageResource(R.drawable.bbs_click);
				}
				if("mall".equals(tabId)){
					View view=list.get(4);
					ImageView imageView=(ImageView)view.findViewById(R.id.icon);
					imageView.setImageResource(R.drawable.mall_click);
				}
				if("me".equals(tabId)){
					View view=list.get(5);
					ImageView imageView=(ImageView)view.findViewById(R.id.icon);
					imageView.setImageResource(R.drawable.me_click);
				}
			}
		});
		// Starts on the index tab. Its highlighted icon was already set in initialImage, so the
		// first screen looks right without the listener having run.
		host.setCurrentTab(0);
	}
	/**
	 * Puts each of the six icons back to its mouseout drawable. It needs list to hold at least six
	 * entries; with fewer, list.get throws IndexOutOfBoundsException.
	 */
	private void clearImage(){
		View view1=list.get(0);
		ImageView imageView1=(ImageView)view1.findViewById(R.id.icon);
		imageView1.setImageResource(R.drawable.index_mouseout);
		
		View view2=list.get(1);
		ImageView imageView2=(ImageView)view2.findViewById(R.id.icon);
		imageView2.setImageResource(R.drawable.news_mouseout);
		
		View view3=list.get(2);
		ImageView imageView3=(ImageView)view3.findViewById(R.id.icon);
		imageView3.setImageResource(R.drawable.message_mouseout);
		
		View view4=list.get(3);
		ImageView imageView4=(ImageView)view4.findViewById(R.id.icon);
		imageView4.setImageResource(R.drawable.bbs_mouseout);
		
		View view5=list.get(4);
		ImageView imageView5=(ImageView)view5.findViewById(R.id.icon);
		imageView5.setImageResource(R.drawable.mall_mouseout);
		
		View view6=list.get(5);
		ImageView imageView6=(ImageView)view6.findViewById(R.id.icon);
		imageView6.setImageResource(R.drawable.me_mouseout);
	}
	/**
	 * Appends the six indicator views in tab order. Only the first one uses its clicked drawable,
	 * so the starting tab appears selected. The loop above touches only views already in the list
	 * before these are added.
	 */
	public void initialImage() {
		for (int i = 0; i < list.size(); i++) {
			View view = list.get(i);
			TextView textView = (TextView) view.findViewById(R.id.title);
			textView.setTextColor(0xffffff);
		}
		list.add(getView("首页", R.drawable.index_click));
		list.add(getView("资讯", R.drawable.news_mouseout));

		list.add(getView("文学", R.drawable.message_mouseout));
		list.add(getView("论坛", R.drawable.bbs_mouseout));
		list.add(getView("商城", R.drawable.mall_mouseout));

		list.add(getView("我", R.drawable.me_mouseout));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	/**
	 * Catches the back key to confirm exiting instead of closing at once.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("您是否要退出？");
			builder.setIcon(R.drawable.app);
			builder.setMessage("您确定要退出,不在看看了吗？");
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// Only the 退出 button closes the activity; the cancel button has no
							// listener, so it just dismisses the dialog.
							finish();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();

			return true;// 不在执行返回值
		}
		// Other keys return false without calling super, so the default Activity key handling does
		// not run for them.
		return false;
	}
}
