// Stand-in for the Baidu navigator view (a renderer, not rebuilt): a plain text view naming the
// route's start and end points from the launch Bundle.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BNavigator {
	private static final BNavigator INSTANCE = new BNavigator();

	public static BNavigator getInstance() {
		return INSTANCE;
	}

	public View init(Activity activity, Bundle route) {
		TextView view = new TextView(activity);
		view.setText("导航: (" + route.getDouble("start_latitude") + "," + route.getDouble("start_longitude") + ") → ("
				+ route.getDouble("end_latitude") + "," + route.getDouble("end_longitude") + ")");
		return view;
	}
}
