/*
 * Edits the user's remark text with a live count of characters left, then returns the text to the
 * caller. The counter TextView's starting number in the layout is read as the maximum length, and
 * the TextWatcher shows that maximum minus the current length after each edit. The tick image
 * returns the text as "edt" with RESULT_OK, and the back area closes without a result.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.util.NetUtil;

public class PersonalActivity extends Activity {

	private EditText ed;
	private TextView tv;
	private int i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.synopsis);
		tv = (TextView) findViewById(R.id.tv);
		ImageView img = (ImageView) findViewById(R.id.duihao);
		ed = (EditText) findViewById(R.id.et);
		img.setClickable(true);
		// The remark is set before the watcher is added, so the watcher does not fire for it and
		// the starting count is worked out separately below.
		ed.setText(NetUtil.sys_user.getRemark());
		Log.i("test", NetUtil.sys_user.getRemark());
		ed.requestFocus();
		ed.addTextChangedListener(watcher);
		// The counter's starting text must be a whole number; for example, 100 with a 30-character
		// remark shows 70.
		i = new Integer((String) tv.getText());// 初始显示的数字即最大字数
		Log.i("test", (i + 1) + "what your name? ");
		int lenth = ed.length();// 获得输入字符数
		tv.setText(i - lenth + "");
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();// 创建Intent对象
				intent.putExtra("edt", ed.getText().toString());// 把返回数据存入Intent
				// The caller receives the edited text under the "edt" extra.
				setResult(Activity.RESULT_OK, intent);// 设置返回数据
				finish();// 关闭Activity
			}
		});
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no text.
				finish();
			}
		});

	}

	public TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The new text is kept for afterTextChanged, which is called after this method for the
			// same edit.
			temp = s; // 记录输入文本框中的改变值
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			editStart = ed.getSelectionStart();
			editEnd = ed.getSelectionEnd();
			Log.i("test", temp.length() + "");
			// The count can go below zero, because nothing here limits the input length.
			tv.setText(i - temp.length() + "");
		}

	};

}
