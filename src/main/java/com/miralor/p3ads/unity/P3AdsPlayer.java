/*
 * Unity activity that adds a simple layout and exposes P3Ads operations to callers. Each public
 * P3Ads method only posts a message number to handler. handleMessage later runs the matching
 * underscore method on the thread that built the handler, so P3Ads is used there and not on the
 * caller's thread. _P3AdsStart reads three config.txt lines and creates P3Ads anchored to the
 * layout with ID 100. The other operations call P3Ads.getInstance(), so they depend on start
 * having been processed first.
 */
package com.miralor.p3ads.unity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralor.p3ads.P3Ads;
import com.miralor.p3ads.P3MoreGameElement;
import com.miralor.p3ads.P3MoreGamesLandscape;
import com.miralor.p3ads.P3MoreGamesPortrait;
import com.unity3d.player.UnityPlayerActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class P3AdsPlayer extends UnityPlayerActivity implements View.OnClickListener,Handler.Callback{
	
	P3DefaultPopup			m_popup;
	P3MoreGamesLandscape	m_moreland;
	P3MoreGamesPortrait		m_moreport;
	P3MoreGameElement		m_moreel;
	Button					butt1,butt2,butt3;
	TextView                mLogText;
	LinearLayout						linear;		
	RelativeLayout relative;
	
	private static final String TAG = "TestUsingP3AdsLibActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("debug", "creating activ");
	  super.onCreate(savedInstanceState);
	  
	  RelativeLayout.LayoutParams ri;
	  relative = new RelativeLayout(this);
	  ri = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
	  ri.addRule(RelativeLayout.RIGHT_OF);
	  relative.setLayoutParams(ri);
	  
	  //add	linear layout
	  RelativeLayout.LayoutParams lp ;
	  linear = new LinearLayout(this);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This ID is how _P3AdsStart finds the layout again with findViewById to use as the P3Ads
		// anchor.
		linear.setId(100);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,linear.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,linear.getId());
		lp.addRule(RelativeLayout.RIGHT_OF);
		linear.setLayoutParams(lp);
		linear.setOrientation(LinearLayout.VERTICAL);
		relative.addView(linear);
	  
	  m_popup = new P3DefaultPopup(this);
	  m_moreland = new P3MoreGamesLandscape(this);
	  m_moreport = new P3MoreGamesPortrait(this);
	  m_moreel   = new P3MoreGameElement(this);
	  
	  //log
	  mLogText 					= new	TextView(this);
	  
	  // addContentView adds the layout on top of the content the Unity player activity already set
	  // instead of replacing it.
	  this.addContentView(relative,new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	 
	 
	}
	
	private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Numbers map as 0 start, 1 more games, 2 next popup, 3 and 4 sandbox on and off, 5
            // and 6 popup-safe on and off; any other number does nothing.
            switch (msg.what) {
            case 0:
               	Log.d("debug", "message create activity");
                _P3AdsStart();
                break;
            case 1:
            	Log.d("debug", "sho more games");
            	_P3AdsShowMoreGames();
            	break;
            case 2:
            	Log.d("debug", "sho nextopup");
            	_P3AdsShowNextPopup();
            	break;
            case 3:
            	Log.d("debug", "sandbox true");
            	_P3AdsSetSandbox(true);
            	break;
            case 4:
            	Log.d("debug", "sandbox false");
            	_P3AdsSetSandbox(false);
            	break;
            case 5:
            	Log.d("debug", "Popupsafe true");
            	_P3AdsSetPopupSafe(true);
            	break;
            case 6:
            	Log.d("debug", "poupupsafe fLSE");
            	_P3AdsSetPopupSafe(false);
            	break;
            }
        }
    };
	
	public void P3AdsStart()
	{
		// Returns at once, and the start work runs when the handler's looper reaches message 0.
		handler.sendEmptyMessage(0);
	}
	private void _P3AdsStart()
	{
		InputStream is = null;
		try {
			is = getAssets().open("config.txt");
			Log.d("p3ads","opening config");

		} catch (IOException e) {
			e.printStackTrace();
		}
		DataInputStream di = new DataInputStream(is);
		
		String signature=null,key=null,url=null;
		try {
			// Lines are read in a fixed order: signature, then key, then URL. A value whose read
			// fails stays null and is still passed to P3Ads.create.
			signature = di.readLine();
			Log.d("p3ads","signature read");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			key = di.readLine();
			Log.d("p3ads","key read");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			url = di.readLine();
			Log.d("p3ads","key is "+url);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			di.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Looks up the vertical layout that onCreate added with ID 100, so this relies on onCreate
		// having already run.
		LinearLayout				anchor		= (LinearLayout)findViewById		(100);
		//sent the activiy via anchor
		P3Ads.create(this,createDefaultPopupConfig()
					,createDefaultMoreGamesConfig(),anchor,this
					,signature			//signature
					,key			//key
					,url 				//url
					,-1 );
		//start engine
		P3Ads.getInstance().start();
		
	}
	public void P3AdsSetSandbox(boolean b)
	{
		if(b)
		{
			handler.sendEmptyMessage(3);
		}
		else
		{
			handler.sendEmptyMessage(4);
		}
	}
	private void _P3AdsSetSandbox(boolean b)
	{
		P3Ads.getInstance().setSandboxValue(b);
	}
	public void P3AdsShowNextPopup()
	{
		handler.sendEmptyMessage(2);
	}
	private void _P3AdsShowNextPopup()
	{
		P3Ads.getInstance().nextPopUp();
	}
	public void P3AdsShowMoreGames()
	{
		handler.sendEmptyMessage(1);
	}
	private void _P3AdsShowMoreGames()
	{
		P3Ads.getInstance().showMoreGame();
	}
	public void P3AdsSetPopupSafe(boolean bValue)
	{
		if(bValue)
		{
			handler.sendEmptyMessage(5);	
		}
		else
		{
			handler.sendEmptyMessage(6);	
		}
		
	}
	private void _P3AdsSetPopupSafe(boolean  bValue)
	{
		P3Ads.getInstance().setPopUpSafe(bValue);
	}   
	
	@Override
	public void onDestroy() {
	    try {
	      // super.onDestroy runs before P3Ads.destroy, and an exception from either is logged at
	      // verbose level and swallowed.
	      super.onDestroy();
	      //destroy all children p3ads thus unregistering the receivers
	      P3Ads.destroy();
	      Log.v(TAG, "Destroy");
	    } catch (Exception ex) {
	      Log.v(TAG, "onDestroy exception:" + ex.getMessage());
	    }
	  }
	  @Override
	  public void onPause() {
	    super.onPause();
	    Log.v(TAG, "Pause");
	  }
	  /**
	   * Returns false, meaning not handled, so a Handler given this callback would fall through to
	   * its own handleMessage.
	   */
	  public boolean handleMessage(Message msg) {
			return false;
		}
	  
	  int reqId = 0;
	public void onClick(View v) {
		
	
		if(v==butt1)
			P3Ads.getInstance().showMoreGame();
		else if(v==butt2)
		{
		
				
		}
		else if(v==butt3)
		{
			// reqId is used and then incremented, so the first butt3 click requests with 0 and the
			// next with 1.
			P3Ads.getInstance().requestMoreGamesRawData(reqId++);
		}
		
	}
	

	
	
	
/*=====================================================
    temporary   config DEFAULT
=====================================================*/     
private P3Ads.PopupViewConfig createDefaultPopupConfig() 
{        
	// Passes the IDs of the default popup's root view, image button, two further buttons and
	// loading view, then 0 and the root view itself.
	P3Ads.PopupViewConfig config = P3Ads.createPopupViewConfig( 
		m_popup.GetView().getId()
      ,m_popup.GetPopupImageButton().getId()
      ,m_popup.GetItButton().getId()
      ,m_popup.GetBackItButton().getId()
      ,m_popup.GetLoading().getId()
      ,0
      ,m_popup.GetView()
		);
	return config;
}
private P3Ads.MoreGamesConfig createDefaultMoreGamesConfig() 
{
	// Passes the IDs of the portrait and landscape more-games views, the back control, and a game
	// element's view, row and loading view, with 0 in two slots.
	P3Ads.MoreGamesConfig      config  =                                     
	P3Ads.createMoreGamesConfig( 
		m_moreport.GetView().getId()
      ,m_moreland.GetView().getId()
      ,m_moreport.GetMoreBack().getId()
      
      ,m_moreel.GetView().getId()
      ,m_moreel.GetRow().getId()
      ,0
      ,m_moreel.GetLoading().getId()
      ,0
		);
			return config;
}  
	  
	
	
}
