/*
 * Bridges the app to the SpilInterface implementation. The constructor asks VersionLibraryChecker
 * about the server version, and its onNewVersion callback downloads a library from the same URL.
 * loadLibrary fills libLoader from a dex. When LINK_DEBUG is false, spilWithAppID calls start on
 * libLoader, so loadLibrary must have run first; the result goes into the static lib that
 * getInstance returns.
 */
package com.ixdanix.framework;

import android.content.Context;
import android.util.Log;

import com.ixdanix.framework.core.Spil;
import com.ixdanix.framework.loader.DexLibraryLoader;
import com.ixdanix.framework.loader.LibConstants;
import com.ixdanix.framework.loader.VersionLibraryChecker;
import com.ixdanix.framework.loader.WebLibraryLoader;

import java.util.Map;

public class SpilLink implements VersionLibraryChecker.LibUpdateListener{
	private static final String LINK_TAG = "SPIL_LINK";
	/**
	 * When false, loadLibrary loads the dex and spilWithAppID starts through it. When true,
	 * loading is skipped and a local Spil is started instead.
	 */
	private static boolean LINK_DEBUG = false;
	private Context mContext;
	private String libUrl;
	static SpilInterface lib;
	static SpilInterface libLoader;
	
	public SpilLink(Context context){
		mContext = context;
		checkLibraryVersion();
	}
	
	public void loadLibrary(){
		if(!LINK_DEBUG){
			libLoader = DexLibraryLoader.loadDexLibrary(mContext);
			Log.d(LINK_TAG, "Library loaded");
		}
	}
	
	
	public static SpilInterface spilWithAppID(Context context, String applicationID, String authToken,
			Map<String, String> configs) {
		if(LINK_DEBUG)
			lib = new Spil().start(context, applicationID, authToken, configs);
		else
			lib = libLoader.start(context, applicationID, authToken, configs);
		
		return lib;
	}
	
	public static SpilInterface getInstance(){
		return lib;
	}

	private void checkLibraryVersion(){
		// A spil.lib.url system property overrides the default URL, and the value is kept in
		// libUrl for onNewVersion.
		libUrl = System.getProperty("spil.lib.url", LibConstants.LIB_URL);
		VersionLibraryChecker libCheck = new VersionLibraryChecker(mContext, this);
		libCheck.checkServerVersion(libUrl);
	}
	
	@Override
	public void onNewVersion() {
		Log.d(LINK_TAG, "New version available");
		WebLibraryLoader webLoader = new WebLibraryLoader();
		webLoader.downloadLibrary(mContext, libUrl);
		
	}
	
}
