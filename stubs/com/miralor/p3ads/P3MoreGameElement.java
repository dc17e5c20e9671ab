// Stand-in for the P3Ads library's "more games" list element: a row and a loading indicator, each with an id.
package com.miralor.p3ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class P3MoreGameElement {
	private final LinearLayout view;
	private final LinearLayout row;
	private final ProgressBar loading;

	public P3MoreGameElement(Context context) {
		view = new LinearLayout(context);
		view.setId(View.generateViewId());
		row = new LinearLayout(context);
		row.setId(View.generateViewId());
		loading = new ProgressBar(context);
		loading.setId(View.generateViewId());
		view.addView(row);
		view.addView(loading);
	}

	public View GetView() {
		return view;
	}

	public View GetRow() {
		return row;
	}

	public View GetLoading() {
		return loading;
	}
}
