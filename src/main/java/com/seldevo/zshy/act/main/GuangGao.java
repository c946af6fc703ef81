/*
 * Shows a full-screen set of saved advert images that the user swipes through, with one indicator
 * dot per image. The only way on to MainActivity is a button on the last page. The image list
 * comes from the "edit" JSON in the "set" preferences; Gson decodes it into SetInfo entries, and
 * each entry's getSdcard path is read as a bitmap. Dots and bitmaps are built in the same loop, so
 * their indices match page positions. The back key is swallowed, so the button is the only way off
 * the screen.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldevo.zshy.MainActivity;
import com.seldevo.zshy.R;
import com.seldevo.zshy.frame.act.domain.SetInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

// 广告
public class GuangGao extends Activity {
	private ViewPager viewPager;
	/**
	 * Indicator dots, one per page, each at the index of its page position.
	 */
	private List<ImageView> ivs;
	/**
	 * Decoded images in list order. For an unreadable file decodeFile returns null, and that page
	 * shows no image.
	 */
	private List<Bitmap> bs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guanggao_activity);

		iniUI();
	}

	private void iniUI() {

		ivs = new ArrayList<ImageView>();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		bs = new ArrayList<Bitmap>();
		SharedPreferences ps = getSharedPreferences("set", MODE_PRIVATE);
		String editJson = ps.getString("edit", null);
		Gson gson = new Gson();
		// The JSON is expected to hold a list. LoaddingActivity.set opens this screen only after
		// finding that value and checking that its first three files exist on disk.
		List<SetInfo> info = gson.fromJson(editJson, new TypeToken<List<SetInfo>>() {
		}.getType());

		LinearLayout ll_dian = (LinearLayout) findViewById(R.id.ll_dian);

		for (int i = 0; i < info.size(); i++) {
			ImageView iv_dian = new ImageView(this);
			iv_dian.setImageResource(R.drawable.not);

			// A weight of 1 on every dot spreads the dots evenly across ll_dian.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			iv_dian.setLayoutParams(layoutParams);
			ll_dian.addView(iv_dian);
			ivs.add(iv_dian);

			Bitmap bitmap = BitmapFactory.decodeFile(info.get(i).getSdcard());
			bs.add(bitmap);
		}

		// Page 0 shows first, so its dot starts highlighted. The guard keeps an empty list from
		// failing here.
		if (ivs.size() > 0)
			ivs.get(0).setImageResource(R.drawable.yes);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Clears every dot, then marks the selected one, so exactly one dot is
				// highlighted. Example: moving from page 0 to page 2 clears dot 0 and sets dot 2.
				for (int i = 0; i < ivs.size(); i++) {
					ivs.get(i).setImageResource(R.drawable.not);
				}
				ivs.get(position).setImageResource(R.drawable.yes);
				Log.i("test", "onPageSelected这是啥" + position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("test", "onPageScrollStateChanged这是啥" + state);

			}
		});
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				Log.i("test", "销毁view位置:" + position);
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page inflates a new view, and destroyItem removes it again.
				// isViewFromObject matches because the view itself is returned as the key.
				View view = LayoutInflater.from(GuangGao.this).inflate(R.layout.guanggao_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv);
				Bitmap bitmap = bs.get(position);
				iv.setImageBitmap(bitmap);
				// Only the last page shows the enter button. It opens MainActivity and finishes
				// this screen, so pressing back does not return here.
				if (position == bs.size() - 1) {
					Button bt_jin = (Button) view.findViewById(R.id.bt_jin);
					bt_jin.setVisibility(View.VISIBLE);
					bt_jin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GuangGao.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
				container.addView(view);
				Log.i("test", "实例化view位置pos:" + position);
				return view;
			}

			@Override
			public int getCount() {
				return bs.size();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key-down stops the user from leaving any way other than the button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
