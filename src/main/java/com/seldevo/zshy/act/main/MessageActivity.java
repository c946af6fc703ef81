/*
 * Shows the information channel page in a WebView, with a spinner for filtering by area. The
 * spinner starts with only "全部"; a worker thread asks NetUtil for the area list, and the static
 * handler rebuilds the spinner when message 2 brings that list. Choosing an entry sets the
 * inherited areaid: -1 for "全部", otherwise the chosen area's id.
 */
package com.seldevo.zshy.act.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.act.FrameActivity;
import com.seldevo.zshy.frame.act.domain.TianJianArea;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.service.LocationService;

import java.util.List;

public class MessageActivity extends FrameActivity {
	public static Handler mhandler;// 用于得到异步操作的参数
	/**
	 * Built when the instance is created, from LocationService's coordinates at that moment; later
	 * position changes do not alter this address.
	 */
	public final String messageUrl = "information/getInformationChannelList.action?lon=" + LocationService.lontitude + "&lat=" + LocationService.latitude;
	private Spinner sp_area;
	private List<TianJianArea> areas;
	private ArrayAdapter<String> ad_area;
	/**
	 * Index 0 is always "全部" and index n matches areas.get(n - 1), which is the mapping
	 * onItemSelected relies on.
	 */
	private String[] messageType_area_Data = { "全部" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		view = (WebView) this.findViewById(R.id.indexView);
		super.init();
		url = getString(R.string.url) + messageUrl;
		view.loadUrl(url);
		iniUI();
	}

	private void iniUI() {
		sp_area = (Spinner) findViewById(R.id.sp_area);
		sp_area.setVisibility(View.VISIBLE);
		ad_area = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, messageType_area_Data);
		ad_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_area.setAdapter(ad_area);
		/** 下拉选择地区信息事件 */
		AdapterView.OnItemSelectedListener listener_area = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view;
				if (null != tv) {
					// The selected label is redrawn with a "∨" prefix and white text to mark the
					// dropdown on the title bar.
					tv.setText("∨" + tv.getText());
					tv.setTextColor(getResources().getColor(android.R.color.white));
				}
				String selectArea = messageType_area_Data[position];
				if (selectArea.equals("全部")) {
					areaid = -1;
				} else {
					// Example: with areas [A, B] the entries are ["全部", "A", "B"], so position 2
					// reads areas.get(1), which is B.
					TianJianArea area = areas.get(position - 1);
					areaid = area.getArea_id();
				}
				Log.i("test", "选中了" + selectArea);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Log.i("test", "什么都没有选中");
			}
		};
		sp_area.setOnItemSelectedListener(listener_area);
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					// Message 2 must carry a List<TianJianArea> in obj; the array and adapter are
					// replaced rather than updated in place.
					areas = (List<TianJianArea>) msg.obj;
					messageType_area_Data = new String[areas.size()+1];
					messageType_area_Data[0] = "全部";
					for (int i = 1; i < areas.size()+1; i++) {
						messageType_area_Data[i] = areas.get(i - 1).getArea_name();
					}
					ad_area = new ArrayAdapter<String>(MessageActivity.this, android.R.layout.simple_spinner_item, messageType_area_Data);
					ad_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_area.setAdapter(ad_area);
					if (areas.size() > 0) {
						// With at least one area, the first real area is selected instead of "全部";
						// that selection fires onItemSelected and sets areaid.
						sp_area.setSelection(1);
					}
					break;
				default:
					break;
				}
			}
		};
		// The area request runs off the main thread, and its list is handled when it arrives as
		// message 2.
		new Thread(new Runnable() {
			public void run() {
				NetUtil.getAllArea(MessageActivity.this, 0);
			}
		}).start();

	}

}
