/*
 * Application subclass that registers itself for activity lifecycle callbacks and, at process
 * start, creates the static SpilLink and has it load the library. Each callback hands the activity
 * to the SpilInterface returned by SpilLink.getInstance(). The call is skipped while that instance
 * is null, which is the case until spilWithAppID has stored one. It also keeps the most recently
 * created or resumed activity.
 */
package com.ixdanix.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.distimo.sdk.InstallReferrerReceiver;

public class SpilApplication extends Application implements Application.ActivityLifecycleCallbacks {

	InstallReferrerReceiver installReceiver;
	static SpilLink link;
	private Activity currentActivity;
	
	public void onCreate(){
		super.onCreate();
		registerActivityLifecycleCallbacks(this);
		link = new SpilLink(this);
		link.loadLibrary();
		
	}

	/*
	 * Activity lifecycle callbacks.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		setCurrentActivity(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if(getSpilInstance() != null)
			getSpilInstance().onAdsDestroy(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if(getSpilInstance() != null)
			getSpilInstance().onStopTracking(activity);
		clearReferences(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		setCurrentActivity(activity);
		if(getSpilInstance() != null)
			getSpilInstance().onStartTracking(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityStarted(Activity activity) {
		if(getSpilInstance() != null)
			getSpilInstance().onAdsStart(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if(getSpilInstance() != null)
			getSpilInstance().onAdsStop(activity);
		clearReferences(activity);
	}

	public Activity getCurrentActivity(){
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity){
		currentActivity = activity;
	}

	// Guard against leaking activity references
	private void clearReferences(Activity activity){
		Activity currActivity = getCurrentActivity();
		// The reference is cleared only when the paused or stopped activity is the stored one. A
		// late stop of an older activity, arriving after a newer one resumed, therefore leaves the
		// newer reference in place.
		if (currActivity != null && currActivity.equals(activity))
			setCurrentActivity(null);
	}

	protected SpilInterface getSpilInstance(){
		return SpilLink.getInstance();
	}
}
