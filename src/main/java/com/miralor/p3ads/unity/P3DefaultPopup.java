package com.miralor.p3ads.unity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The default popup's layout, built in code: the ad's image button, the "it" button, the back button
 * and a loading indicator, each with an id of its own. Its art is a placeholder: solid colours
 * (darker while pressed) and a word on each button.
 */
public class P3DefaultPopup {
	private LinearLayout	m_view;
	private Button			m_image, m_it, m_back;
	private ProgressBar		m_loading;

	public P3DefaultPopup(Context context) {
		m_view = new LinearLayout(context);
		m_view.setId(View.generateViewId());
		m_view.setOrientation(LinearLayout.VERTICAL);
		m_view.setBackgroundColor(0xFF37474F);
		m_image = addButton(context, "Ad", 0xFF1E88E5, 0xFF0D47A1);
		m_it = addButton(context, "It", 0xFF43A047, 0xFF1B5E20);
		m_back = addButton(context, "Back", 0xFFE53935, 0xFFB71C1C);
		m_loading = new ProgressBar(context);
		m_loading.setId(View.generateViewId());
		m_view.addView(m_loading);
	}

	private Button addButton(Context context, String word, int colour, int pressedColour) {
		StateListDrawable art = new StateListDrawable();
		art.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColour));
		art.addState(new int[0], new ColorDrawable(colour));
		Button button = new Button(context);
		button.setId(View.generateViewId());
		button.setText(word);
		button.setTextColor(Color.WHITE);
		button.setBackground(art);
		m_view.addView(button);
		return button;
	}

	public View GetView() {
		return m_view;
	}

	public Button GetPopupImageButton() {
		return m_image;
	}

	public Button GetItButton() {
		return m_it;
	}

	public Button GetBackItButton() {
		return m_back;
	}

	public ProgressBar GetLoading() {
		return m_loading;
	}
}
