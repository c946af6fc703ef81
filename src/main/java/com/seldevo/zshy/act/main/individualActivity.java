/*
 * Lets a logged-in user edit avatar, nick and remark, all first loaded from NetUtil.sys_user.
 * Tapping the photo row opens the gallery (PHOTOZOOM). A valid image goes to the system crop
 * action (request 5), and the cropped bitmap is saved to the file that save uploads. Tapping the
 * remark opens PersonalActivity (request 0), whose returned text replaces edt. Save calls
 * NetUtil.updatePerson on a worker thread; message 1 on the static handler then shows success and
 * closes the screen.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.util.BitMapUtil;
import com.seldevo.zshy.frame.util.FileUtil;
import com.seldevo.zshy.frame.util.NetUtil;

import java.io.File;

public class individualActivity extends Activity {
	private ImageView imageView;
	/**
	 * Static so other code can reach the current instance's handler; it is replaced on each
	 * onCreate.
	 */
	public static  Handler handler;
	private TextView tv;
	private ImageView baocun;
	/**
	 * Set only after a cropped avatar has been saved; while it is null, save passes no file to
	 * updatePerson.
	 */
	private File file;
	/**
	 * Current remark: filled from the shared user, replaced by the edt extra from
	 * PersonalActivity, and sent on save.
	 */
	private String edt;
	private TextView nick;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.individual);
		tv = (TextView) findViewById(R.id.jianjie);
		tv.setOnClickListener(listener);
		baocun = (ImageView) findViewById(R.id.baocun);
		imageView = (ImageView) findViewById(R.id.imageView1);
		// Requires NetUtil.sys_user to be non-null; UserActivity opens this screen only when it
		// is.
		Bitmap image = BitMapUtil.createCircleImage(NetUtil.sys_user.user_icon,
				100);
		imageView.setImageBitmap(image);
		nick = (TextView) findViewById(R.id.nick);
		nick.setText(NetUtil.sys_user.getUser_nick());
		tv = (TextView) findViewById(R.id.jianjie);
		String remark = NetUtil.sys_user.getRemark();
		if (remark == null) {
			tv.setText("");
		} else {
			edt = NetUtil.sys_user.getRemark();
			tv.setText(edt);
		}
		
		
		final LinearLayout back =(LinearLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				individualActivity.this.finish();
				
			}
		});
		
		final LinearLayout ly = (LinearLayout) findViewById(R.id.photo);
		ly.setClickable(true);
		ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Picks from external images; the answer arrives in onActivityResult with request
				// code PHOTOZOOM.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);

			}
		});
		baocun.setClickable(true);
		baocun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new Thread(){
					@Override
					public void run() {
						// An empty nick is rejected with a toast posted through runOnUiThread,
						// because this code runs on a worker thread.
						String nicks = nick.getText().toString();
						if(nicks.length()==0){
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(individualActivity.this, "用户昵称不能为空", 1000).show();
								}
							});
						}else{
							if(file==null){
								NetUtil.updatePerson(null,nicks,edt);
							}else{
								NetUtil.updatePerson(file,nicks,edt);
							}
								
						}
						
					};
				}.start();
				
			}
		});
		
		
		
		handler  = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Code 1 means the update succeeded; finishing lets UserActivity's onStart rerun
				// iniData.
				case 1:
					Toast.makeText(individualActivity.this, "修改成功", 1000).show();
					individualActivity.this.finish();
					break;
				default:
					break;
				}
				
			}
		};
	}
	
	public View.OnClickListener listener =new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Log.i("test", "调用了方法");
			switch (view.getId()) {
			case R.id.jianjie:
				 // Sends the current remark as the tv extra and waits on request 0, whose edt
				 // extra is read in onActivityResult.
				 Intent intent = new Intent(individualActivity.this,PersonalActivity.class);
				 intent.putExtra("tv", tv.getText().toString());
				
				 individualActivity.this.startActivityForResult(intent, 0);
				
				break;

			default:
				break;
			}
			
		}
	};

	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTOZOOM = 1;
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {

		// Request 5 is the crop result; other request codes go through the remark and gallery
		// handling below.
		if (requestCode == 5) {
			if (data != null) {
				setPicToView(data);
			}
		} else {
			// A canceled remark edit returns no data, so edt keeps its old value and is shown
			// again.
			if (requestCode == 0) {
				if(data!=null){
					edt = data.getStringExtra("edt");
				}
				tv.setText(edt);
				
			}
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Log.i("test", "返回的地址" + uri);
				try {

					// The picked URI is resolved to a file path through the MediaStore DATA
					// column, and that path decides whether cropping starts.
					String[] projection = { MediaStore.Images.Media.DATA };

					Cursor cursor = managedQuery(uri, projection, null, null,
							null);

					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						cursor.moveToFirst();

						String path = cursor.getString(column_index);

						Log.i("test", "添加图片路径为" + path);
						// 判断用户选择的是否是图片
						if (path.toLowerCase().endsWith("jpg")
								|| path.toLowerCase().endsWith("jpeg")
								|| path.toLowerCase().endsWith("png")
								|| path.toLowerCase().endsWith("gif")
								|| path.toLowerCase().endsWith("webp")) {
							// Only paths ending in jpg, jpeg, png, gif or webp, ignoring case, go
							// on to a 100 by 100 crop; for example photo.JPG passes and clip.mp4
							// shows the alert.
							startPhotoZoom(uri, 100, 100);
						} else {
							alert();
						}
					} else {
						alert();
					}
				} catch (Exception e) {
					// 相册返回的图片没有路径
					if (requestCode == PHOTOZOOM) {
						alert();
					}
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片").setPositiveButton("确定", null)
				.create();
		dialog.show();
	}
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The crop activity returns the bitmap itself under data, because startPhotoZoom set
			// return-data to true.
			Bitmap photo = bundle.getParcelable("data");
			// A millisecond timestamp gives each saved avatar its own file name under
			// FileUtil.USER_ICON.
			String savePath = FileUtil.USER_ICON + "/" +
					System.currentTimeMillis() + ".jpg";
			BitMapUtil.saveMyBitmap(savePath, photo);
			imageView.setImageBitmap(photo);
			file = new File(savePath);
		}
	}
	private void startPhotoZoom(Uri uri, int x, int y) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

		intent.putExtra("crop", "true");

		// Equal sizes lock a 1:1 crop and any other pair forces 16:9; the only call passes 100 by
		// 100, so the crop is square.
		if (x == y) {
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else {
			intent.putExtra("aspectX", 16);
			intent.putExtra("aspectY", 9);
		}

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 5);

	}
}
