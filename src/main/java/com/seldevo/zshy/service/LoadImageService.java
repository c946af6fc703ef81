/*
 * Background service that, on each start, fetches a JSON list of image settings from a fixed URL
 * and downloads images that are new or have a newer version than the stored copy. It then saves
 * the merged list as JSON in the "set" preferences under "edit". The work runs on a new thread
 * started from onStart. getJson, parseJson and loadImage append exception messages to the shared
 * error field, and a non-empty error skips the save and is then cleared. Fetched entries are
 * matched to stored ones by list position, not by id.
 */
package com.seldevo.zshy.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;

import com.seldevo.zshy.frame.act.domain.SetInfo;
import com.seldevo.zshy.frame.util.NetWorkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadImageService extends Service {
	private String JSON_URL="http://203.0.113.10:80/zshy/forAndroid/isUpdate.action";
	/**
	 * Collects exception messages during one run; it is reset only after a failed run.
	 */
	private String error="";
	private ImageView imageView;
	private List<SetInfo>list;
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null refuses binding, so the work is driven by onStart.
		return null;
	}
	@Override
	@Deprecated
	public void onStart(final Intent intent, int startId) {
		new Thread(){
			public void run() {
				String json=getJson();
			    List<SetInfo>latest=parseJson(json);
			    SharedPreferences pf=getSharedPreferences("set", MODE_PRIVATE);
			    List<SetInfo>info=null;
			    if(pf!=null){
			    	String set=pf.getString("edit", null);
			    	if(set!=null){
			    		Gson gson=new Gson();
			        	info= gson.fromJson(set,
			      	          new TypeToken<List<SetInfo>>() {
			      	          }.getType());
			    	}
			    }
			    for(int i=0;i<latest.size();i++){
			    	SetInfo latestInfo=latest.get(i);
			    	int version;
			    	// The entry at position i is compared with the stored entry at the same
			    	// position. For example, stored version 3 and fetched version 4 re-downloads
			    	// the image, while fetched version 3 keeps the stored sdcard path. A position
			    	// past the end of the stored list, or no stored list, always downloads.
			    	if(info!=null && i<info.size()){
			    		version=info.get(i).getVersion();
			    		latestInfo.setSdcard(info.get(i).getSdcard());
				    	if(latestInfo.getVersion()>version){
				    		latestInfo.setSdcard(loadImage(latestInfo.getImg_url()));
				    		Log.i("test", latestInfo.getImg_url()+"这张图要更新");
				    	}
			    	}else{
			    		latestInfo.setSdcard(loadImage(latestInfo.getImg_url()));
			    	}
			    	
			    }
			    // Any failure during fetch, parse or download skips saving, so the next run
			    // compares against the old stored list again.
			    if(error.length()>0){
					error="";
				}else{
					SharedPreferences sp=getSharedPreferences("set", MODE_PRIVATE);
		    		SharedPreferences.Editor edit=sp.edit();
			    	Gson gson=new Gson();
			    	String gs= gson.toJson(latest);
			    	edit.putString("edit", gs);
			    	edit.commit();
				}
			}
			
		}.start();
		
		
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	// 下载单张图片，返回sdcard路径
	public String loadImage(String sdcard) {
		String path = "";
		try {
			URL url = new URL(sdcard);
			// 获取连接
			URLConnection conn = url.openConnection();
			// 使用IO流获取数据
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();// 获取输入流
			// Keeps the last path segment with its leading slash, so a URL ending in /img/a.jpg is
			// saved as a.jpg in the external storage root.
			sdcard = sdcard.substring(sdcard.lastIndexOf("/"));
			path = Environment.getExternalStorageDirectory().getAbsolutePath();

			FileOutputStream fs = new FileOutputStream(new File(path
					+ sdcard));

			byte[] by = new byte[1024];
			int leng;
			while ((leng = is.read(by)) != -1) {
				fs.write(by, 0, leng);
			}
			fs.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			error+=e.getMessage();
		}
		
		// If the failure comes before the file name is cut, path is still empty and the whole URL
		// is returned; error records the failure either way.
		return path + sdcard;

	}
	// 获取json数据的方法
		public String getJson() {
			String json = null;
			try {
				json = NetWorkUtil.httpStringGet(JSON_URL, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				error+=e.getMessage();
			}
			// Returns null when the request fails, after adding the message to error.
			return json;

		}
		public List<SetInfo> parseJson(String json) {
			List<SetInfo> li = new ArrayList<SetInfo>();
			try {
				JSONArray ja = new JSONArray(json);
				// A missing or non-integer field throws and ends the loop. Entries parsed before
				// it stay in the returned list, while error records the failure.
				for (int i = 0; i < ja.length(); i++) {
					SetInfo info = new SetInfo();
					JSONObject object = (JSONObject) ja.get(i);
					int id = object.getInt("id");
					int version = object.getInt("version");
					int status = object.getInt("status");
					int index = object.getInt("order_index");
					info.setId(id);
					info.setImg_url(object.getString("img_url"));
					info.setOrder_index(index);
					info.setStatus(status);
					info.setVersion(version);
					li.add(info);
				}

			} catch (Exception e) {
				e.printStackTrace();
				error+=e.getMessage();
			}

			return li;

		}

}
