/*
 * Displays the advert layout without a title bar; requestWindowFeature runs before setContentView,
 * as Android requires.
 */
package com.seldevo.zshy.act.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.seldevo.zshy.R;

public class advertActivity extends Activity {


	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.advert);
		
		
		
		
	}

	
}
