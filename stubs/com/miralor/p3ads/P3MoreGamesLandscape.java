// Stand-in for the P3Ads library's landscape "more games" layout: an empty view with an id of its own.
package com.miralor.p3ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class P3MoreGamesLandscape {
	private final View view;

	public P3MoreGamesLandscape(Context context) {
		view = new FrameLayout(context);
		view.setId(View.generateViewId());
	}

	public View GetView() {
		return view;
	}
}
