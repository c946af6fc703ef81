/*
 * Collects an article submission: title, body, summary, shop name, a channel and an area from two
 * spinners, a grid of extra images, one logo image, one carousel image and a pair of coordinates.
 * onCreate calls iniUI, which binds the views, seeds the image list with an add-picture tile,
 * installs placeholder spinner adapters, creates the static handler and starts a thread that asks
 * NetUtil for the channel and area lists. The handler swaps in real spinner data when list
 * messages arrive and reacts to submit results. Image picking records its trigger in
 * shuichufadeshijian, which onActivityResult and setPicToView read to choose crop size and target.
 * touGao validates the form, then uploads on a background thread.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.adapter.UpLoadImageAdapter;
import com.seldevo.zshy.frame.act.domain.MessageType;
import com.seldevo.zshy.frame.act.domain.TianJianArea;
import com.seldevo.zshy.frame.act.domain.UpLoadImage;
import com.seldevo.zshy.frame.util.BitMapUtil;
import com.seldevo.zshy.frame.util.FileUtil;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.frame.util.Utils;
import com.seldevo.zshy.service.LocationService;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @describe 这是图文混排文章投稿的Activity。
 * @class_name: TouGaoActivity.java
 */
public class TouGaoActivity extends Activity implements View.OnClickListener {

	/**
	 * Message what codes handled by mhandler: channel list loaded, server error, area list loaded
	 * and submission accepted.
	 */
	public static final int SELECT_MESSAGE_TYPE_SUCCESS = 0;
	public static final int SERVER_ERR = 1;
	public static final int SELECT_AREA_SUCCESS = 2;
	public static final int TOUGAO_SUCCESS = 3;

	/**
	 * Request codes for startActivityForResult. The two SHOULD_CUT codes lead to a crop request,
	 * and PHOTO_REQUEST_CUT carries the crop result for both the logo and the carousel image.
	 */
	public static final int PHOTO_REQUEST_GALLERY = 11;
	public static final int PHOTO_REQUEST_TAKEPHOTO = 10;
	public static final int PHOTO_REQUEST_CUT = 12;
	public static final int PHOTO_REQUEST_SHOULD_CUT = 13;
	public static final int TAKEPHOTO_REQUEST_SHOULD_CUT = 14;
	public static final int TAKEPHOTO_REQUEST_CUT = 15;

	/**
	 * The first three values are stored in shuichufadeshijian to record which control started
	 * picking. CUT and NOMARL are modes for showChoice: CUT sends the picked image through
	 * cropping, and NOMARL adds it straight to the grid.
	 */
	public static final int GRIDVIEWACTION = 100;
	public static final int BTLOGO = 101;
	public static final int BTLUNBO = 102;
	public static final int CUT = 8;
	public static final int NOMARL = 9;
	private ImageView iv_save;
	private Spinner sp_type;
	private EditText et_title, et_content, et_shang_jianJie, et_shangpu_name, et_shangpu_address, et_location;
	private LinearLayout ll_back;
	private GridView gv_upLoad_image;
	private List<MessageType> mts;
	private UpLoadImageAdapter imageAdapter;
	private LinkedList<UpLoadImage> ulis;
	private String tilte, content, jianjie, shangpu_name, location;
	private int typeid;
	/**
	 * Single placeholder entry shown by the channel spinner until the handler replaces the
	 * adapter.
	 */
	private String[] messageTypeData = { "加载中..." };
	private ArrayAdapter<String> ad;
	/**
	 * Static so that code outside this instance can post to it; each iniUI call replaces it with a
	 * handler bound to the newest activity.
	 */
	public static Handler mhandler;
	private Button bt_logo, bt_lunbo;
	/**
	 * The control that started the current pick: GRIDVIEWACTION, BTLOGO or BTLUNBO. Any value
	 * other than BTLOGO is treated as the carousel case, with a 160x90 crop and the result stored
	 * in lubboImage.
	 */
	int shuichufadeshijian;
	/**
	 * Cropped logo and carousel files written by setPicToView. They stay null until a crop result
	 * arrives, and touGao refuses to submit while either is null.
	 */
	public File logoImage;
	public File lubboImage;
	private ImageView iv_lunbo;
	private ImageView iv_logo;
	/**
	 * The file of the latest camera capture. Each capture started from this screen gets a new one,
	 * written through EXTRA_OUTPUT, so earlier captures keep their files.
	 */
	File tempFile = new File(FileUtil.CAMERA_FILEPARH, getPhotoFileName());// 照相保存下来的图

	private List<TianJianArea> areas;
	private String[] messageType_area_Data = { "加载中..." };
	private ArrayAdapter<String> ad_area;
	private Spinner sp_type_area;
	private int areaid;
	private Button bt_getAddressLocation;
	/**
	 * Coordinates sent with the submission, filled in by the geocode button or the
	 * current-location button; they stay 0.0 until one of those runs.
	 */
	double longitude, latitude;
	private Button bt_getMyLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taogao_activity);
		iniUI();
	}

	/**
	 * The list starts with one tile holding the add-picture bitmap and no upload file. New images
	 * go in with addFirst, so this tile always stays last, which the grid click test depends on.
	 */
	private void iniData() {
		ulis = new LinkedList<UpLoadImage>();
		UpLoadImage u;
		// 只需要加载一个图片上去
		u = new UpLoadImage();
		BitmapDrawable bm = (BitmapDrawable) getResources().getDrawable(R.drawable.bbs_sendpost_addpic_passed);
		Bitmap bitmap = bm.getBitmap();
		u.setUliSuoLueTu(bitmap);
		ulis.addFirst(u);
	}

	private void iniUI() {
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_shang_content);
		et_shang_jianJie = (EditText) findViewById(R.id.et_shang_jianJie);
		et_shangpu_name = (EditText) findViewById(R.id.et_shangpu_name);
		et_shangpu_address = (EditText) findViewById(R.id.et_shangpu_address);
		et_location = (EditText) findViewById(R.id.et_location);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		// 地区二级分类
		sp_type_area = (Spinner) findViewById(R.id.sp_type_area);
		ll_back = (LinearLayout) findViewById(R.id.back);
		gv_upLoad_image = (GridView) findViewById(R.id.gv_upLoad_image);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_lunbo = (ImageView) findViewById(R.id.iv_lunbo);
		bt_logo = (Button) findViewById(R.id.bt_logo);
		bt_lunbo = (Button) findViewById(R.id.bt_lunbo);
		bt_getAddressLocation = (Button) findViewById(R.id.bt_getAddressLocation);
		bt_getMyLocation = (Button) findViewById(R.id.bt_getMyLocation);
		bt_getAddressLocation.setOnClickListener(this);
		bt_getMyLocation.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		bt_logo.setOnClickListener(this);
		bt_lunbo.setOnClickListener(this);
		iniData();
		// iniData must run first, because the adapter is built over ulis.
		imageAdapter = new UpLoadImageAdapter(this, ulis);
		ad_area = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, messageType_area_Data);
		ad_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, messageTypeData);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_type_area.setAdapter(ad_area);
		sp_type.setAdapter(ad);
		gv_upLoad_image.setAdapter(imageAdapter);

		gv_upLoad_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 首先判断用户选择的哪一个item
				if (position == ulis.size() - 1) {
					// 选择了最后一个，说明需要添加图片了
					shuichufadeshijian = GRIDVIEWACTION;
					showChoice(NOMARL);
				}
			}
		});
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// touch views.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 发布文章中点击事件成功获取到服务器上的文章栏目分类列表
				case SELECT_MESSAGE_TYPE_SUCCESS:
					mts = (List<MessageType>) msg.obj;
					// activity栏目多选按钮组件的数据显示
					messageTypeData = new String[mts.size()];
					for (int i = 0; i < mts.size(); i++) {
						messageTypeData[i] = mts.get(i).getChannel_name();
					}
					// 用adapter装载数据
					ad = new ArrayAdapter<String>(TouGaoActivity.this, android.R.layout.simple_spinner_item, messageTypeData);

					ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_type.setAdapter(ad);
					break;
				case SERVER_ERR:
					Utils.cloaseDialog();
					Toast.makeText(TouGaoActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case SELECT_AREA_SUCCESS:
					areas = (List<TianJianArea>) msg.obj;
					// activity栏目多选按钮组件的数据显示
					messageType_area_Data = new String[areas.size()];
					for (int i = 0; i < areas.size(); i++) {
						messageType_area_Data[i] = areas.get(i).getArea_name();
					}
					// 用adapter装载数据
					ad_area = new ArrayAdapter<String>(TouGaoActivity.this, android.R.layout.simple_spinner_item, messageType_area_Data);

					ad_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_type_area.setAdapter(ad_area);
					break;
				case TOUGAO_SUCCESS:
					// Success closes the wait dialog and ends the activity; SERVER_ERR closes the
					// dialog but leaves the form open so it can be sent again.
					Utils.cloaseDialog();
					Toast.makeText(TouGaoActivity.this, "投稿成功！", Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				}
			}
		};

		// 联网查询；
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetUtil.getAllMessageType(TouGaoActivity.this);
				NetUtil.getAllArea(TouGaoActivity.this, 1);
			}
		}).start();

	}

	/**
	 * Resolves a gallery URI to a file path by reading the MediaStore DATA column of the first
	 * row, and accepts it only when the path ends in an image suffix.
	 */
	private String getPicFileByData(Uri uri) {

		Log.i("test", "返回的地址" + uri);

		try {
			String[] projection = { MediaStore.Images.Media.DATA };

			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String tp = cursor.getString(column_index);
				Log.i("test", "添加图片路径为" + tp);
				// The match is on the path suffix, ignoring case, so "a.JPG" is accepted. A
				// rejected path, a null cursor or an exception shows the alert and returns null.
				if (tp.toLowerCase().endsWith("jpg") || tp.toLowerCase().endsWith("jpeg") || tp.toLowerCase().endsWith("png") || tp.toLowerCase().endsWith("gif") || tp.toLowerCase().endsWith("webp")) {
					return tp;
				} else {
					alert();
				}
			} else {
				alert();
			}
		} catch (Exception e) {
			alert();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera branches need RESULT_OK and the capture's file. The other branches rely on
		// data being non-null before they do anything.
		switch (requestCode) {
		// 返回 使用拍照功能
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera writes to tempFile through EXTRA_OUTPUT, so the file, not the returned
			// intent, is checked. A 70x70 thumbnail is placed in front of the add tile.
			if (resultCode == RESULT_OK && tempFile.exists()) {
				Log.i("test", "用户拍照增加投稿内容图片");
				UpLoadImage u = new UpLoadImage();
				u.setUliSuoLueTu(BitMapUtil.getImageThumbnail(tempFile.getAbsolutePath(), 70, 70));
				u.setUploadImage(tempFile);
				ulis.addFirst(u);
				imageAdapter.notifyDataSetChanged();
			}
			break;
		// 返回相册
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				Uri uri = data.getData();
				// A null path means getPicFileByData already showed the alert, so nothing is
				// added.
				String path = getPicFileByData(uri);
				if (path != null) {
					UpLoadImage u = new UpLoadImage();
					u.setUliSuoLueTu(BitMapUtil.getImageThumbnail(path, 70, 70));
					u.setUploadImage(new File(path));
					ulis.addFirst(u);
					imageAdapter.notifyDataSetChanged();
				}
			}
			break;
		// 缩放图片返回
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				setPicToView(data);
			}
			break;
		// 拍照之后需要做的操作
		case TAKEPHOTO_REQUEST_SHOULD_CUT:
			// Crop size follows the trigger: the logo is cropped to 150x150 and anything else to
			// 160x90.
			if (resultCode == RESULT_OK && tempFile.exists()) {
				Uri uri = Uri.fromFile(tempFile);
				if (shuichufadeshijian == BTLOGO) {
					startPhotoZoom(uri, 150, 150);
				} else {
					startPhotoZoom(uri, 160, 90);
				}
			}
			break;
		// 相册之后需要做的操作
		case PHOTO_REQUEST_SHOULD_CUT:
			if (data != null) {
				if (shuichufadeshijian == BTLOGO) {
					// The picked content URI goes straight to the cropper without resolving it to
					// a path.
					startPhotoZoom(data.getData(), 150, 150);
				} else {
					startPhotoZoom(data.getData(), 160, 90);
				}
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the cropped bitmap from the "data" extra, which exists because startPhotoZoom sets
	 * return-data, and saves it as a JPEG named by the current milliseconds. Logo and carousel
	 * files share one directory. The local tempFile is separate from the camera field of the same
	 * name.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			File tempFile = new File(FileUtil.ZIXUN_LOGO_PIC_FILEPATH, System.currentTimeMillis() + ".jpg");
			BitMapUtil.saveMyBitmap(tempFile.getAbsolutePath(), photo);
			// The same trigger test as the crop size, so a 150x150 crop always lands in logoImage
			// and every other crop in lubboImage.
			if (shuichufadeshijian == BTLOGO) {
				logoImage = tempFile;
				iv_logo.setImageBitmap(photo);
			} else {
				lubboImage = tempFile;
				iv_lunbo.setImageBitmap(photo);
			}
		}
	}

	/**
	 * Shared by all three failure paths of getPicFileByData.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定", null).create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_save:
			touGao();
			break;
		case R.id.bt_logo:
			// 添加logo图片
			shuichufadeshijian = BTLOGO;
			showChoice(CUT);
			break;
		case R.id.bt_lunbo:
			// 添加轮播几级的图片
			shuichufadeshijian = BTLUNBO;
			showChoice(CUT);
			break;
		case R.id.bt_getAddressLocation:
			// 点击了获取位置信息的坐标
			String et = et_shangpu_address.getText().toString();
			if (TextUtils.isEmpty(et)) {
				Toast.makeText(this, "请输入商铺的详细地址", Toast.LENGTH_SHORT).show();
			} else {
				// Geocodes the typed address. Either callback stores the returned point in the
				// coordinate fields and writes it to the location box; on error or a null result
				// only a toast appears and the earlier coordinates stay.
				Utils.geocode(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(TouGaoActivity.this, "请检查商铺的详细地址", Toast.LENGTH_SHORT).show();

							Log.i("test", "没有检索到结果");
						} else {
							LatLng latLng = result.getLocation();
							longitude = latLng.longitude;
							latitude = latLng.latitude;
							Log.i("test", "精度" + latLng.latitude + ",纬度" + latLng.longitude);
							// The text shows longitude first, then latitude.
							et_location.setText("经度" + latLng.longitude + ",纬度" + latLng.latitude);
						}
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
							Toast.makeText(TouGaoActivity.this, "请检查商铺的详细地址", Toast.LENGTH_SHORT).show();

							Log.i("test", "没有检索到结果");
						} else {
							LatLng latLng = result.getLocation();
							longitude = latLng.longitude;
							latitude = latLng.latitude;
							Log.i("test", "精度" + latLng.latitude + ",纬度" + latLng.longitude);
							et_location.setText("经度" + latLng.longitude + ",纬度" + latLng.latitude);
						}
					}
				}, et);
			}
			break;
		case R.id.bt_getMyLocation:
			// 点击获取当前位置的经纬度信息
			longitude = LocationService.lontitude;
			latitude = LocationService.latitude;
			et_location.setText("经度" + this.longitude + ",纬度" + this.latitude);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads every input, maps the chosen spinner names back to ids and checks fields in a fixed
	 * order; the first failing check shows its toast and stops the submission.
	 */
	private void touGao() {
		tilte = et_title.getText().toString();
		content = et_content.getText().toString();
		String type = sp_type.getSelectedItem().toString();
		String area = sp_type_area.getSelectedItem().toString();
		jianjie = et_shang_jianJie.getText().toString().trim();
		shangpu_name = et_shangpu_name.getText().toString();
		location = et_location.getText().toString();
		// 栏目和地区未取到时不能投稿
		if (mts == null || areas == null) {
			Toast.makeText(this, "未获取到栏目和地区，请稍后再试！", Toast.LENGTH_SHORT).show();
			return;
		}
		// 根据name得到id

		typeid = -1;
		for (int i = 0; i < mts.size(); i++) {
			if (mts.get(i).getChannel_name().equals(type)) {
				typeid = mts.get(i).getChannel_id();
				Log.i("test", "id=" + typeid + ",name=" + mts.get(i).getChannel_name());
				break;
			}
		}
		areaid = -1;
		for (int i = 0; i < areas.size(); i++) {
			if (areas.get(i).getArea_name().equals(area)) {
				areaid = areas.get(i).getArea_id();
				Log.i("test", "areaid=" + areaid + ",areaname=" + areas.get(i).getArea_name());
				break;
			}
		}
		// Only the summary is trimmed, so a title, body or shop name made only of spaces still
		// counts as filled in.
		if (TextUtils.isEmpty(tilte)) {
			Toast.makeText(this, "请输入投稿标题", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入投稿内容", Toast.LENGTH_SHORT).show();
		} else if (logoImage == null) {
			Toast.makeText(this, "请上传logo图片", Toast.LENGTH_SHORT).show();
		} else if (lubboImage == null) {
			Toast.makeText(this, "请上传轮播图片", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(jianjie)) {
			Toast.makeText(this, "请输入投稿内容简介", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(shangpu_name)) {
			Toast.makeText(this, "请输入商铺名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(location)) {
			Toast.makeText(this, "请获取商铺的经纬度坐标", Toast.LENGTH_SHORT).show();
		} else {
			Log.i("test", type);
			Log.i("test", area);
			Log.i("test", "一切准备就绪，开始投稿");
			Utils.showWaitDialog(TouGaoActivity.this, "投稿中...");
			// The upload runs off the main thread. The wait dialog is closed when TOUGAO_SUCCESS
			// or SERVER_ERR arrives at the handler; only TOUGAO_SUCCESS finishes the activity.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// ulis is passed whole, including the trailing add tile, which has no upload
					// file.
					NetUtil.touGao(TouGaoActivity.this, tilte, content, typeid, areaid, ulis, jianjie, logoImage, lubboImage, shangpu_name, longitude,
							latitude);
				}
			}).start();
		}
	}

	/**
	 * 
	 * @describe 弹出一个提示框，返回点击的信息
	 */
	public void showChoice(final int way) {
		// Each choice starts an activity for a result. The request code depends on way: CUT goes
		// through a crop step, and any other value adds the image straight to the grid.
		new AlertDialog.Builder(this).setTitle("添加图片方式").setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// A new file name for each capture, so the file checked in onActivityResult
				// belongs to this capture.
				tempFile = new File(FileUtil.CAMERA_FILEPARH, getPhotoFileName());
				Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
				it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				if (way == CUT) {
					startActivityForResult(it, TAKEPHOTO_REQUEST_SHOULD_CUT);
				} else {
					startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
				}
			}

		}).setNegativeButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_PICK over external images returns a content URI in the result intent's
				// data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				if (way == CUT) {
					startActivityForResult(intent, PHOTO_REQUEST_SHOULD_CUT);
				} else {
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}

			}

		}).show();
	}

	/**
	 * Used both when the field is created and before each capture. The names carry milliseconds,
	 * so two captures get the same name only if they start within the same millisecond.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quotes keep IMG literal, so the name is IMG_, then the date digits, an underscore,
		// the time digits with the milliseconds, and .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Requests a system crop of the image at uri to broad by heigh pixels; the result returns as
	 * PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int broad, int heigh) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		if (broad == heigh) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else {
			intent.putExtra("aspectX", 16);
			intent.putExtra("aspectY", 9);
		}

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", broad);
		intent.putExtra("outputY", heigh);
		// Asks for the cropped bitmap in the result extras instead of a file, which is what
		// setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
