/*
 * Lets the user write a new forum post or a reply, attach pictures, and send it on a background
 * thread. The intent's int extra "type" picks the mode: 0 creates a post that needs a title, and
 * any other value (including the default -1) replies to the post described by the "info" JSON
 * extra. Attached pictures live in ulis, which the grid adapter shows and which is handed to
 * NetUtil.bbsReply together with the text. The result comes back as a message to the static
 * mhandler, which closes the wait dialog and then reports the outcome or closes the screen.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.zshy.R;
import com.seldevo.zshy.adapter.UpLoadImageAdapter;
import com.seldevo.zshy.frame.act.domain.UpLoadImage;
import com.seldevo.zshy.frame.util.BitMapUtil;
import com.seldevo.zshy.frame.util.NetUtil;
import com.seldevo.zshy.frame.util.Utils;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSReplyActivity extends Activity implements View.OnClickListener {

	/**
	 * These are the codes mhandler understands. Success closes the screen; the two failure codes
	 * only show a toast and leave the input in place.
	 */
	public static final int BBS_REPLY_SUCCESS = 0;
	public static final int BBS_REPLY_ERR = 1;
	public static final int SERVER_ERR = 3;// 网络异常

	private EditText et_replyContent;
	private GridView gv_upLoad_image;

	private UpLoadImageAdapter imageAdapter;
	/**
	 * Holds the picked images, newest first. iniData puts the "add picture" placeholder in first,
	 * and picks are always added at the front, so the placeholder stays at the last index, where a
	 * tap opens the picker.
	 */
	private LinkedList<UpLoadImage> ulis;
	private LinearLayout back;
	private ImageView iv_save;

	/**
	 * Raw JSON from the "info" extra. In reply mode it is read for user_nick, and it is passed
	 * unchanged to NetUtil.bbsReply.
	 */
	private String json;

	/**
	 * It is static so code outside this instance can post a result to it. It is replaced each time
	 * iniUI runs.
	 */
	public static Handler mhandler;

	private TextView title;

	private EditText et_replyTilte;

	private TextView tv_miaoshu;

	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_reply);
		json = getIntent().getStringExtra("info");
		iniUI();
	}

	private void iniUI() {

		gv_upLoad_image = (GridView) findViewById(R.id.gv_upLoad_image);
		et_replyContent = (EditText) findViewById(R.id.et_replyContent);
		et_replyTilte = (EditText) findViewById(R.id.et_replyTilte);
		title = (TextView) findViewById(R.id.title);
		tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);
		// Read before any branch uses it. The click handler and mhandler also read it later.
		type = getIntent().getIntExtra("type", -1);
		if (type == 0) {
			title.setText("创建帖子");
			et_replyTilte.setVisibility(View.VISIBLE);
			tv_miaoshu.setText("创建人:" + NetUtil.sys_user.getUser_nick());
		} else {
			title.setText("回帖");
			// A malformed or missing "info" only logs the stack trace and leaves the label with
			// its layout text.
			try {
				JSONObject jsonObject = new JSONObject(json);
				tv_miaoshu.setText("回复:" + jsonObject.getString("user_nick"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		back = (LinearLayout) findViewById(R.id.back);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		back.setOnClickListener(this);
		iv_save.setOnClickListener(this);

		// iniData must run before the adapter is built, because the adapter receives ulis, which
		// would otherwise still be null.
		iniData();
		imageAdapter = new UpLoadImageAdapter(this, ulis);
		gv_upLoad_image.setAdapter(imageAdapter);
		gv_upLoad_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Example: with two picks the list has three entries. Only position 2, the
				// placeholder, opens the system picker with request code 1; taps on pictures do
				// nothing.
				if (position == ulis.size() - 1) {
					Log.i("test", "添加图片楼");
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 1);
				}

			}
		});

		mhandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Utils.cloaseDialog();
				switch (msg.what) {
				case BBS_REPLY_SUCCESS:
					if (type == 0) {
						Toast.makeText(BBSReplyActivity.this, "发帖成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BBSReplyActivity.this, "回帖成功", Toast.LENGTH_LONG).show();
					}
					BBSReplyActivity.this.finish();
					break;
				case BBS_REPLY_ERR:
					Toast.makeText(BBSReplyActivity.this, "回帖失败，请稍后再试", Toast.LENGTH_LONG).show();
					break;
				case SERVER_ERR:// 网络异常
					Toast.makeText(BBSReplyActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick falls straight through to super.
		if (resultCode == RESULT_OK) {
			Uri select_uri = data.getData();

			Log.i("test", "返回的地址" + select_uri);
			try {

				String[] projection = { MediaStore.Images.Media.DATA };

				// Resolves the returned content URI to a file path through the media DATA column.
				Cursor cursor = managedQuery(select_uri, projection, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String imagepath = cursor.getString(column_index);
					Log.i("test", "添加图片路径为" + imagepath);
					// Only paths ending in jpg, jpeg, png, gif or webp, in any case, are accepted.
					// Anything else, or a pick with no path, shows the "not a valid image" alert.
					if (imagepath.toLowerCase().endsWith("jpg") || imagepath.toLowerCase().endsWith("jpeg") || imagepath.toLowerCase().endsWith("png") || imagepath.toLowerCase().endsWith("gif") || imagepath.toLowerCase().endsWith("webp")) {
						UpLoadImage u = new UpLoadImage();
						u.setUliSuoLueTu(BitMapUtil.getImageThumbnail(imagepath, 70, 70));
						u.setUploadImage(new File(imagepath));
						// Adding at the front keeps the placeholder last and puts the newest
						// picture first in the grid.
						ulis.addFirst(u);
						imageAdapter.notifyDataSetChanged();
					} else {
						alert();
					}

				} else {
					alert();
				}

			} catch (Exception e) {
				alert();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void alert() {
		// The dialog has only an OK button with no listener, so dismissing it leaves the picture
		// list unchanged.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定", null).create();
		dialog.show();

	}

	private void iniData() {

		ulis = new LinkedList<UpLoadImage>();

		UpLoadImage u = new UpLoadImage();
		// The placeholder gets only a bitmap and no upload file.
		BitmapDrawable bm = (BitmapDrawable) getResources().getDrawable(R.drawable.bbs_sendpost_addpic_passed);
		Bitmap bitmap = bm.getBitmap();
		u.setUliSuoLueTu(bitmap);

		ulis.addFirst(u);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			BBSReplyActivity.this.finish();
			break;
		case R.id.iv_save:
			// Content is checked untrimmed, so text made only of spaces passes, while the title
			// below is trimmed before its check.
			final String content = et_replyContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(BBSReplyActivity.this, "请输入帖子内容！", Toast.LENGTH_SHORT).show();
				return;
			}
			String title = et_replyTilte.getText().toString().trim();
			if (type == 0) {
				if (TextUtils.isEmpty(title)) {
					Toast.makeText(BBSReplyActivity.this, "请输入发帖子标题！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Whatever the result code, mhandler closes the wait dialog opened here.
				Utils.showWaitDialog(this, "发贴中...");
			} else {
				Utils.showWaitDialog(this, "回贴中...");
			}
			// The network call runs off the UI thread. content and title are captured as locals,
			// and in reply mode null is passed as the title. The whole ulis list, placeholder
			// included, goes to bbsReply.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (type == 0) {
						NetUtil.bbsReply(BBSReplyActivity.this, json, content, ulis, title);
					} else {
						NetUtil.bbsReply(BBSReplyActivity.this, json, content, ulis, null);
					}
				}
			}).start();
			break;
		}
	}
}
