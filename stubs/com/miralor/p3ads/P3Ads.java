// Stand-in for the P3Ads ad library, which is neither served nor rebuilt here: create keeps what it is
// given, nextPopUp shows the popup config's view in the anchor, the other calls log what they were asked.
package com.miralor.p3ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public class P3Ads {
	private static final String TAG = "P3Ads";
	private static P3Ads instance;

	private final Context context;
	private final PopupViewConfig popupConfig;
	private final MoreGamesConfig moreGamesConfig;
	private final ViewGroup anchor;
	private final Handler.Callback callback;

	public static class PopupViewConfig {
		final int[] ids;
		final View view;

		PopupViewConfig(int[] ids, View view) {
			this.ids = ids;
			this.view = view;
		}
	}

	public static class MoreGamesConfig {
		final int[] ids;

		MoreGamesConfig(int[] ids) {
			this.ids = ids;
		}
	}

	private P3Ads(Context context, PopupViewConfig popupConfig, MoreGamesConfig moreGamesConfig,
			ViewGroup anchor, Handler.Callback callback) {
		this.context = context;
		this.popupConfig = popupConfig;
		this.moreGamesConfig = moreGamesConfig;
		this.anchor = anchor;
		this.callback = callback;
	}

	public static PopupViewConfig createPopupViewConfig(int viewId, int imageButtonId, int itButtonId,
			int backItButtonId, int loadingId, int flags, View view) {
		return new PopupViewConfig(new int[] {viewId, imageButtonId, itButtonId, backItButtonId, loadingId, flags}, view);
	}

	public static MoreGamesConfig createMoreGamesConfig(int portraitId, int landscapeId, int backId, int elementId,
			int rowId, int iconId, int loadingId, int flags) {
		return new MoreGamesConfig(new int[] {portraitId, landscapeId, backId, elementId, rowId, iconId, loadingId, flags});
	}

	public static void create(Context context, PopupViewConfig popupConfig, MoreGamesConfig moreGamesConfig,
			ViewGroup anchor, Handler.Callback callback, String signature, String key, String url, int appId) {
		instance = new P3Ads(context, popupConfig, moreGamesConfig, anchor, callback);
		Log.i(TAG, "create signature=" + signature + " key=" + key + " url=" + url + " appId=" + appId
				+ " popup=" + Arrays.toString(popupConfig.ids) + " moreGames=" + Arrays.toString(moreGamesConfig.ids));
	}

	public static P3Ads getInstance() {
		return instance;
	}

	public static void destroy() {
		instance = null;
		Log.i(TAG, "destroy");
	}

	public void start() {
		Log.i(TAG, "start");
	}

	public void setSandboxValue(boolean sandbox) {
		Log.i(TAG, "setSandboxValue " + sandbox);
	}

	public void setPopUpSafe(boolean safe) {
		Log.i(TAG, "setPopUpSafe " + safe);
	}

	public void showMoreGame() {
		Log.i(TAG, "showMoreGame");
	}

	public void requestMoreGamesRawData(int requestId) {
		Log.i(TAG, "requestMoreGamesRawData " + requestId);
	}

	public void nextPopUp() {
		if (popupConfig.view.getParent() == null)
			anchor.addView(popupConfig.view);
		Log.i(TAG, "nextPopUp");
	}
}
