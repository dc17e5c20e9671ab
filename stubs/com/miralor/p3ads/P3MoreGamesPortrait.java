// Stand-in for the P3Ads library's portrait "more games" layout: an empty view and its back button, each with an id.
package com.miralor.p3ads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class P3MoreGamesPortrait {
	private final FrameLayout view;
	private final Button back;

	public P3MoreGamesPortrait(Context context) {
		view = new FrameLayout(context);
		view.setId(View.generateViewId());
		back = new Button(context);
		back.setId(View.generateViewId());
		back.setText("Back");
		view.addView(back);
	}

	public View GetView() {
		return view;
	}

	public View GetMoreBack() {
		return back;
	}
}
