/*
 * Shows a web page in a pull-to-refresh WebView and, depending on the intent's "action" extra,
 * adds an area filter and a post button (0), a my-posts button (2) or an activity button (3).
 * Pages are loaded through loadContextByUrlandNetworktype, which blocks network images on non-wifi
 * connections when the "check" preference is on. Background threads post their results to the
 * static mhandler, which fills the area spinner, finishes refreshes and reports the outcome of the
 * member-info form. The position field links the header area spinner to the form's preselected
 * area.
 */
package com.seldevo.zshy.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.act.main.LoginActivity;
import com.seldevo.zshy.act.main.TouGaoActivity;
import com.seldevo.zshy.frame.act.WebViewActivity;
import com.seldevo.zshy.frame.act.domain.Sys_user;
import com.seldevo.zshy.frame.act.domain.TianJianArea;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.frame.util.Utils;
import com.seldevo.zshy.lib.PullToRefreshBase;
import com.seldevo.zshy.lib.PullToRefreshWebView;
import com.seldevo.zshy.service.LocationService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

public class WebActivity extends WebViewActivity
{
	private EditText et_shang_name;
	private EditText et_shang_content;
	private EditText et_shang_username;
	private EditText et_shang_phone;
	private Spinner sp_collect_area;
	private String[] collect_area_data;
	private ArrayAdapter<String> collect_area;
	private List<TianJianArea> areas;
	public static final int COLLECT_SUCCESS = 12;
	public static final int COLLECT_ERR = 13;
	/**
	 * Public and static, so it can be reached without an instance; each onCreate replaces it with
	 * a handler bound to the newest activity.
	 */
	public static Handler mhandler;
	private Spinner sp_area;
	private ArrayAdapter<String> ad_area;
	/**
	 * Placeholder shown until case 2 of mhandler rebuilds it with "全部" at index 0 followed by one
	 * entry per area.
	 */
	private String [] messageType_area_Data= {"加载中..."};
	public static final int ACTION_LOOK_MESSAGE = 0;
	public static final int ACTION_LOOK_NEWS = 1;
	private Button bt_tougao;
	private Button bt_my_tie;
	private Button bt_activity;
	private int messageAreaId;//查看资讯  需要传入这个areaId  onCreat获取这个数字 第一次加载这个的时候  然后handler获取区域信息
	//这个数字主要是为了看资讯的时候 传过来 区域id
	private String uri;//这个是最原始的url   要是需要传入区域id 地理位置的话需要在这个数字后面拼接
	private String html;
	private PullToRefreshWebView mPullRefreshWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		view = (WebView) findViewById(R.id.indexView);
		// Inflating with the WebView as root attaches the pull-to-refresh layout to it; the field
		// is then pointed at the inner refreshable WebView, so every later load goes there.
		mPullRefreshWebView = (PullToRefreshWebView) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_webview , view).findViewById(R.id.pull_webview);
		view = mPullRefreshWebView.getRefreshableView();
		// Must come before iniLookMesageUI, whose area thread and the refresh listener both post
		// to mhandler.
		iniHandler();
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		Utils.synCookies(this, url);
		// -1 means no action extra; action 1 only logs, so it gets no extra UI.
		int action = intent.getIntExtra("action" , -1);
		if(action!=-1&&action ==ACTION_LOOK_MESSAGE){
		Log.i("test", "初始化看资讯页面布局");	
		messageAreaId =  intent.getIntExtra("areaid", -1);
		uri = intent.getStringExtra("uri");
		iniLookMesageUI();	
}
		else if(action ==ACTION_LOOK_NEWS){
			Log.i("test", "获取url的html网页");
		}else if(action == 2){
			iniForum();
		}else if(action==3){
			iniLookActivity();
		}
	
		init();
		loadContextByUrlandNetworktype(url);
		mPullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	//判断网络情况 来看网页是否回调
            	ConnectivityManager con=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            	NetworkInfo info = con.getActiveNetworkInfo() ;
            	if(info==null){
            	//刷新失败 当前没有网络
            		 mPullRefreshWebView.onRefreshComplete();
            		 Toast.makeText(WebActivity.this, "刷新失败,请检查网络", Toast.LENGTH_SHORT).show();
            	}else{
            		// Reloads the original url rather than an area-filtered address, and sends 200
            		// straight away, so the spinner stops as soon as the load is started rather
            		// than when the page finishes.
            		loadContextByUrlandNetworktype(url);
            		 mhandler.sendEmptyMessage(200);
            	}
            }
        });
	
		//返回按钮监听
				LinearLayout	 back = (LinearLayout) findViewById(R.id.back);
				back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}
	/**
	 * 初始化 看活动
	 */
	 private void iniLookActivity(){
		 // Shown only for action 3; the click just shows a toast.
		 bt_activity = (Button) findViewById(R.id.bt_activity);
		 bt_activity.setVisibility(View.VISIBLE);
		 bt_activity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(WebActivity.this, "活动列表", Toast.LENGTH_SHORT).show();
					}
			});
	 }
	 /**
	  * 初始化论坛界面
	  */
	 private void iniForum(){
		 bt_my_tie = (Button) findViewById(R.id.bt_my_tie);
		 bt_my_tie.setVisibility(View.VISIBLE);
		 bt_my_tie.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//这里有两种可能  一种是未登录
					//一种是   已登录
					if(NetUtil.sys_user == null){
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(WebActivity.this)
				        .setTitle("温馨提示")
				        .setNegativeButton("取消", null)
				        .setMessage("您未登录，确认要登录吗？")
				        .setPositiveButton("确定", new DialogInterface.OnClickListener()
				        {
				            public void onClick(DialogInterface dialog, int which)
				            {
				            	Intent intent = new Intent(WebActivity.this,LoginActivity.class);
				    			startActivity(intent);
				            }
				        });
				        mBuilder.show().setCanceledOnTouchOutside(false);
				        
					}else{
						// Loads page 1 of the current user's posts into the same WebView,
						// replacing the current page.
						String uri =getResources().getString(R.string.url)+"/index/getZhuti.action?user.user_id="+NetUtil.sys_user.getUser_id()+"&currentPage=1";
						view.loadUrl(uri);
						Log.i("test", "加载我的帖子");
					}
					}
			});
	 }
	 /**
	  * 根据当前是否是wifi下来加载网页
	  */
	public void loadContextByUrlandNetworktype(String url){
		// The "check" flag in preferences "us" turns on the wifi-only image rule; when it is
		// missing it counts as off, so images always load.
		SharedPreferences sh = getSharedPreferences("us", Context.MODE_PRIVATE);
		boolean check = sh.getBoolean("check", false);
		ConnectivityManager con=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getActiveNetworkInfo() ;
		// Cleared first so a block set by an earlier mobile-network load does not carry over to
		// this one.
		view.getSettings().setBlockNetworkImage(false);
		// Outcomes: check off loads images; check on with wifi loads images; check on with no
		// network loads as usual; check on with any other active network blocks images.
		if(check && (info!=null)&&(info.getType()==ConnectivityManager.TYPE_WIFI) ){//设置默认在wifi情况下才浏览图片资讯
			view.loadUrl(url);
		}else if(!check){
			view.loadUrl(url);//设置默认任何情况下 都浏览图片资讯
		}else if(check&&info==null){
			//没有网络时直接加载网页
			view.loadUrl(url);
		}else{
			// Set back to false above on the next load that is not on a metered network.
			view.getSettings().setBlockNetworkImage(true);
			view.loadUrl(url);//非wifi情况下不加载网络图片
		}
	}
	/**
	 * 显示联系方式
	 */
	public void showAboutMe(){
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
        .setTitle("温馨提示")
        .setNegativeButton("取消", null)
        .setMessage("我们的联系方式：\nQQ/微信：10000001\nQQ群：100000002\n电子邮箱：contact@example.com\n联系电话：10000000003")
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	
            }
        });
        mBuilder.show();
	}
	/**
	 * 用户上传信息成功弹窗提示
	 */
	public void showPromptDialog(){
		// Cancel just closes; OK goes on to the contact-details dialog.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
        .setTitle("温馨提示")
        .setNegativeButton("取消", null)
        .setMessage("我们已经收到信息，请等待工作人员与您联系。\n您可以提前准备一些资料供我们收录，包括：\n1、100*100 LOGO；\n2、400*300幻灯展示图片；\n3、100字以内简介\n4、详细的文字介绍资料；\n5、您希望在资讯详细页面展示的图片；\n我们的工作人员将协助您完成资料准备。")
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	showAboutMe();
            }
        });
        mBuilder.show().setCanceledOnTouchOutside(false);
	}
	/**
	 * 初始化信息采集窗体
	 */
	public void iniDialogUI(View inflate){
		// Must run on each newly inflated form, since the form fields are replaced every time
		// showInputInfoDialog is called.
		et_shang_name = (EditText) inflate.findViewById(R.id.et_shang_name);
		et_shang_content = (EditText) inflate.findViewById(R.id.et_shang_content);
		et_shang_username = (EditText) inflate.findViewById(R.id.et_shang_username);
		et_shang_phone = (EditText) inflate.findViewById(R.id.et_shang_phone);
		sp_collect_area = (Spinner) inflate.findViewById(R.id.sp_collect_area);
	}
	/**
	 * 信息采集
	 */
	public void showInputInfoDialog(){
		LayoutInflater flater = LayoutInflater.from(this);
		final View inflate = flater.inflate(R.layout.activity_info_collect, null);
		iniDialogUI(inflate);
		// areas is only set by handler case 2; until the area list has arrived the form can't open.
		if(areas==null){
			Toast.makeText(this, "未获取到地区信息，请稍后再试！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Area names are listed without the "全部" entry, so form index i matches areas.get(i).
		collect_area_data = new String [areas.size()];
		for(int i=0;i<areas.size();i++){
		collect_area_data[i]=areas.get(i).getArea_name();
		}
		collect_area = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,collect_area_data);
		collect_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_collect_area.setAdapter(collect_area);
		// The header spinner has "全部" at index 0, so its position is one higher than the form's;
		// e.g. header position 3 preselects form index 2, and position 0 keeps the form's default
		// first area.
		if(position!=0){
		sp_collect_area.setSelection(position-1);
		}
		new AlertDialog.Builder(this)
        .setView(inflate)
        .setTitle("会员信息采集")
        .setNegativeButton("取消", null)
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	 String shangName = et_shang_name.getText().toString().trim();
            	 String  username = et_shang_username.getText().toString().trim();
            	 String  phone = et_shang_phone.getText().toString().trim();
            	 String  address = et_shang_content.getText().toString().trim();
            	final int p = sp_collect_area.getSelectedItemPosition();
            	// Read before validation, so the area is fixed even when a later field check
            	// fails.
            	int areaId =  areas.get(p).getArea_id();
            	Field field = null;
				try
				{
					// AlertDialog's superclass is Dialog; setting its "mShowing" to false keeps
					// the dialog open when OK is pressed so the user can correct empty fields.
					field = dialog.getClass()
					         .getSuperclass().getDeclaredField("mShowing"); 
					field.setAccessible(true);
					//将mShowing变量设为false，使点击按钮后对话框不关闭
					field.set(dialog, false);
				} catch (Exception e)
				{
					e.printStackTrace();
				} 
				// Checks run in order name, contact person, phone, address; only the first empty
				// one is reported.
				if(TextUtils.isEmpty(shangName)){
	            	Toast.makeText(WebActivity.this, "请输入商家信息", Toast.LENGTH_SHORT).show();
	            }else if(TextUtils.isEmpty(username)){
	            	Toast.makeText(WebActivity.this, "请输入负责人姓名", Toast.LENGTH_SHORT).show();
	            }else if(TextUtils.isEmpty(phone)){
	            	Toast.makeText(WebActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
	            }else if(TextUtils.isEmpty(address)){
	            	Toast.makeText(WebActivity.this, "请输入商家详细地址", Toast.LENGTH_SHORT).show();
	            }else{
	            	try
					{
						// Restores "mShowing" only when every field is filled, so this press
						// closes the dialog. Without the field the dialog closes as usual.
						if(field!=null){
						field.set(dialog, true);
						}
						//将mShowing变量设为true，使对话框可以关闭
						
					}catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} 
	            	Log.i("test", areas.get(p).getArea_name());
            	try
				{
					// Each value is UTF-8 URL-encoded so spaces, '&' or Chinese text cannot break
					// the query string built below.
					shangName = URLEncoder.encode(shangName, "utf-8");
					address = URLEncoder.encode(address, "utf-8");
					username = URLEncoder.encode(username, "utf-8");
					phone = URLEncoder.encode(phone, "utf-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
            	final String collectUserInfourl="http://203.0.113.10:80/zshy/forAndroid/MemberInfo.action?shang_name="+shangName+"&areaId="+areaId+"&shang_address="+address+"&shang_username="+username+"&shang_phone="+phone;
            	Log.i("url", collectUserInfourl);
            	// The wait dialog is closed by the COLLECT_SUCCESS and COLLECT_ERR cases of mhandler.
            	Utils.showWaitDialog(WebActivity.this, "提交中...");
            	// The network call runs off the main thread; only mhandler may touch the UI with
            	// its result.
            	new Thread(new Runnable()
				{
					
					@Override
					public void run()
					{
						NetUtil.collectUserInfo(collectUserInfourl);
					}
				}).start();
	            }
            	
            }
        })
        .show().setCanceledOnTouchOutside(false);
		
	}
	/**
	 * 初始化看资讯页面头部的ui布局
	 */
	public void iniLookMesageUI(){
		bt_tougao = (Button) findViewById(R.id.bt_tougao);
		bt_tougao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//这里有两种可能  一种是未登录
				//一种是   已登录
				Sys_user sys_user = NetUtil.sys_user;
				// Branches: not logged in leads to the login prompt; type 3 opens the posting
				// screen; type 4 means a submitted form is awaiting review; any other type is
				// offered the member-info form.
				if(sys_user==null){
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(WebActivity.this)
			        .setTitle("温馨提示")
			        .setNegativeButton("取消", null)
			        .setMessage("您未登录，确认要登录吗？")
			        .setPositiveButton("确定", new DialogInterface.OnClickListener()
			        {
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	Intent intent = new Intent(WebActivity.this,LoginActivity.class);
			    			startActivity(intent);
			            }
			        });
			        mBuilder.show().setCanceledOnTouchOutside(false);
					
				}else{
					Log.i("test", "用户类型"+sys_user.getUserTypeId());
					if(sys_user.getUserTypeId()==3){
					//判断用户类型  符合要求才能进该activity
					//表示这个用户已成功完成信息采集
					//这里做跳转
					Intent intent = new Intent(WebActivity.this,TouGaoActivity.class);
					startActivity(intent);
					}else if(sys_user.getUserTypeId()==4){
						Toast.makeText(WebActivity.this, "您已经提交了 会员采集信息，管理员审核中", Toast.LENGTH_LONG).show();
					}else{
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(WebActivity.this)
				        .setTitle("温馨提示")
				        .setNegativeButton("取消", null)
				        .setMessage("您目前是掌上衡阳的普通用户。为了更好的为广大移动互联网用户服务，我们需要您保证所发布的内容真实、合法、有效。我们的工作人员将与您联系并最后确定发布的内容。确认要发布吗？")
				        .setPositiveButton("确定", new DialogInterface.OnClickListener()
				        {
				            public void onClick(DialogInterface dialog, int which)
				            {
				            	showInputInfoDialog();
				            }
				        });
				        mBuilder.show().setCanceledOnTouchOutside(false);
					}
					
				}
				}
			
		});
		// The posting button is also stored in bt_Message for use outside this method.
		bt_Message = bt_tougao;
		sp_area = (Spinner) findViewById(R.id.sp_area);
		sp_area.setVisibility(View.VISIBLE);
		ad_area = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,messageType_area_Data);
		ad_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_area.setAdapter(ad_area);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{	
				// Loads areas in the background; case 2 of mhandler is what fills areas and
				// rebuilds this spinner.
				NetUtil.getAllArea(WebActivity.this,2);
			}
		}).start();
	}

	/**
	 * Index of the selected entry in the header area spinner, counting "全部" as 0; also read by
	 * showInputInfoDialog.
	 */
	int position = 0;
	public void iniHandler()
	{
		// The no-argument Handler uses the looper of the calling thread, here the main thread, so
		// every case may update views.
		mhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:
					// Renders the string html as HTML with a null base URL, so relative links in it
					// do not resolve against any server.
					view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					Log.d("test", "++++++++++++++++++++++++" + html);
					break;
				case 2:
					// Kept in a field so the form and the spinner listener can map an index back
					// to an area id.
					areas = (List<TianJianArea>)msg.obj;
					messageType_area_Data = new String[areas.size()+1];
					messageType_area_Data[0]="全部";
					// Example: area ids [5, 7, 9] with messageAreaId 7 give ["全部", name5, name7,
					// name9] and position 2; with no match position keeps its previous value.
					for(int i=1;i<areas.size()+1;i++){
					if(areas.get(i-1).getArea_id()==messageAreaId){
						position = i;
					}
					messageType_area_Data[i]=areas.get(i-1).getArea_name();
					}
					ad_area = new ArrayAdapter<String>(WebActivity.this,android.R.layout.simple_spinner_item,messageType_area_Data);
					ad_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_area.setAdapter(ad_area);
					// An areaid of -1 from the intent always selects "全部", whatever position held.
					if(messageAreaId==-1){
						position=0;
					}
					// The selection is set before the listener; the spinner still reports it once
					// to the listener, which is the first call that selectCount skips.
					sp_area.setSelection(position);
					sp_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id)
						{
							// Here view is the chosen item's TextView, not the WebView field; it
							// gets a "∨" prefix and white text on each selection.
							TextView tv = (TextView)view;
							tv.setText("∨"+tv.getText());
							tv.setTextColor(Color.WHITE);
							String newUri = uri;
							// the member-info form preselects the area chosen here
							WebActivity.this.position = position;
							String selectArea = messageType_area_Data[position];
							// "全部" loads the plain uri; any other entry appends its area id and
							// the coordinates from LocationService, e.g. uri +
							// "&areaId=7&lon=...&lat=...".
							if(selectArea.equals("全部")){
								messageAreaId =-1;
								areaid =-1;
							}else{
							TianJianArea area = areas.get(position-1);
							areaid =area.getArea_id();
							newUri = newUri+"&areaId="+areaid+"&lon="+LocationService.lontitude+"&lat="+LocationService.latitude;
							}
							Log.i("test", "将要打开"+newUri);
							//首次选中时不重新加载
							if(selectCount!=1){
								loadContextByUrlandNetworktype(newUri);
							}
							selectCount++;
							Log.i("test","-------------------选中了"+selectArea);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
							Log.i("test", "什么都没有选中");
						}
					});
					
					break;
				case COLLECT_SUCCESS:
						// Closes the wait dialog opened in showInputInfoDialog.
						Utils.cloaseDialog();
						// Marking the user as type 4 makes the next post-button tap show the
						// awaiting-review toast instead of the form again.
						NetUtil.sys_user.setUserTypeId(4);
						Toast.makeText(WebActivity.this, "会员信息采集成功!请等待审核", Toast.LENGTH_LONG).show();
						// The prompt's OK button then shows the contact details.
						showPromptDialog();
					break;
				case COLLECT_ERR:
						Utils.cloaseDialog();
						Toast.makeText(WebActivity.this, "会员信息采集失败，请稍后再试！", Toast.LENGTH_LONG).show();
					break;
				case 200:
					// Ends the pull-to-refresh animation started by onRefresh.
					mPullRefreshWebView.onRefreshComplete();
					Toast.makeText(WebActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
	/**
	 * Counts area selections; starting at 1 makes the listener skip only its first call.
	 */
	int selectCount = 1;
}
