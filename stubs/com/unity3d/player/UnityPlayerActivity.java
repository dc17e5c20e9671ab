// Stand-in for the Unity engine's main activity, which is not rebuilt here:
// a plain Activity, so that P3AdsPlayer runs as the game's main activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
