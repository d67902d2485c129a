/*
 * Hosts the Unity player and adds native Android pieces over it: a modal loading dialog, a small
 * corner spinner, short toasts and an optional AdMob banner. onCreate builds these views and one
 * Handler for each, all on the main thread, so their handleMessage code runs there. Other objects,
 * such as UtilClass, post Messages whose obj is "1" or "0" (or the toast text) instead of touching
 * views directly. The back key is forwarded to Unity, and onDestroy tears down the banner and
 * dialog.
 */
package com.qualelio.molekart;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jalvatia.PBConnect;
import com.jalvatia.PBLog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MoleKartActivity extends UnityPlayerActivity {
	/////////////////////////////////////////////////////////////////////
	// member variables
	/////////////////////////////////////////////////////////////////////

	
	// for multi-thread  
	public Handler toastHandler = null;
	
	// for loading view
    private ProgressDialog loadingView = null;
    private ProgressBar loadingProgress = null;
    /**
     * Both loading handlers stay null until onCreate assigns them, so nothing may post to them
     * earlier.
     */
    public Handler loadingViewHandler = null;
    public Handler loadingProgressHandler = null;	

    	
	// for resolution
	private int screenWidth;
    /**
     * Pixel size of the default display, read once in onCreate; the height scales the spinner.
     */
    private int screenHeight;     

    // for admob
    private boolean bUseAdmob = false;
    private LinearLayout adLayout = null;
    private AdView adView = null;
    /**
     * Tracks whether the banner is currently in adLayout, so repeated show or hide messages do
     * nothing.
     */
    private boolean adVisible = false;	
    /**
     * Stays null unless setupAdMob runs, which happens only when bUseAdmob is true;
     * UtilClass.showAdmob checks UseAdmob() before using it.
     */
    public Handler adMobHandler = null;   
    
    // for jalvatia
    private boolean bUseJalvaTia = false;
    
    
    	
	///////////////////////////////////////////////
    // override functions
    ///////////////////////////////////////////////
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("MoleKartActivity", "onCreate");
        
        super.onCreate(savedInstanceState);
       
        // init resolution
        DisplayMetrics dm = new DisplayMetrics(); 
        // Metrics must be read before createLoadingProgress, which sizes the spinner from
        // screenHeight.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        
        // init for multi-thread 
    	createToastHandler(); 
        // These run inside onCreate on the main thread, so the Handlers made here deliver their
        // messages on that thread, where view changes are allowed.
        createLoadingView();
    	createLoadingViewHandler();
    	createLoadingProgress();
    	createLoadingProgressHandler();
    	    	
        // Add admob view        
    	if( bUseAdmob == true )
        {
            setupAdMob();
        }
                
    	// JalvaTia starts only when both the AdMob and JalvaTia flags are set.
    	if( bUseAdmob == true && bUseJalvaTia == true )
    	{
    	    //虚拟点数查询时所输出的日志，此方法在接入测试未测完时，可以使用。
            PBLog.enableLogging(true);
            //公共接口，填写申请到的appId以及secretKey
            PBConnect.requestPBConnect(this,"YOUR_JALVATIA_APP_ID","YOUR_JALVATIA_SECRET_KEY");
    	}	
        
    }
	
    @Override
    public void onDestroy() 
    {
        // destroy admob
        if( adView != null )
        {
            adView.destroy();   
        }
        // showLoadingView(false) only hides the dialog, so its window is removed here.
        loadingView.dismiss();
        
        super.onDestroy();
    }

      
	///////////////////////////////////////////////
	// admob functions
	///////////////////////////////////////////////    
    private void setupAdMob() 
    {
        // The banner is built here but joins adLayout only when a show message arrives.
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

        adLayout = new LinearLayout(this);
        adLayout.setOrientation(LinearLayout.VERTICAL);
        
        // adLayout fills the window over earlier content and stays empty until the banner is
        // shown.
        addContentView(adLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
         
        adView.loadAd(new AdRequest());      
                     
        adMobHandler = new Handler() 
        {
        	public void handleMessage(Message msg) 
        	{
        		// Compares by reference, so only a message whose obj is the same interned "0"
        		// literal, as UtilClass sends, hides the banner; any other value shows it.
        		if(msg.obj == "0") // hide
        		{
        			if(adVisible == true)
        			{
        				adView.setVisibility(View.GONE);
                        // Removing the view, not just hiding it, leaves adLayout empty, so the
                        // next show can add it again without it already having a parent.
                        adLayout.removeView(adView);
                        adVisible = false;       			
        			}
        		}
        		else// show
        		{
        			if(adVisible == false)
        			{
        				adView.setVisibility(View.VISIBLE);
                        adLayout.addView(adView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                                                
                        // Fades the banner in from transparent to opaque over 400 ms; fill-after
                        // keeps it opaque once the animation ends.
                        AlphaAnimation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(400);
                        animation.setFillAfter(true);
                        animation.setInterpolator( new AccelerateInterpolator() );
                        adView.startAnimation(animation);                       	
        				
        				adVisible = true;
        			}
        		}
        	}
        };
    }
    
	///////////////////////////////////////////////
	// key events 
	/////////////////////////////////////////////////////////////////////
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Tells the Unity object AppMain to run OnApplicationBack; the key still goes to
            // super, so the default back handling runs too.
            UnityPlayer.UnitySendMessage("AppMain", "OnApplicationBack", "");
        }
        return super.onKeyDown(keyCode, event);
   	}       
	
    ///////////////////////////////////////////////
	// for  multi-thread
	/////////////////////////////////////////////////////////////////////
    private void createToastHandler() 
    {
    	toastHandler = new Handler() 
    	{
    		public void handleMessage(Message msg) 
    		{
                // obj must be a String; any other type throws ClassCastException here.
                Toast toast = Toast.makeText(MoleKartActivity.this, (String)msg.obj, Toast.LENGTH_SHORT);
                toast.show(); 
    		}
    	};
    } 
	
    private void createLoadingView()
    {
        // Built once and reused by showLoadingView; setCancelable(false) stops the back key from
        // closing it.
        loadingView = new ProgressDialog(this);
        loadingView.setIndeterminate(true);
        loadingView.setCancelable(false);
        loadingView.setMessage("Loading...");
    }
    
    private void createLoadingViewHandler()
    {
    	loadingViewHandler = new Handler(){
    		public void handleMessage(Message msg)
    		{
    			// Same reference comparison as the banner handler: only the "1" literal shows the
    			// dialog, anything else hides it.
    			if(msg.obj == "1"){
    				showLoadingView(true);
    			}else{
    				showLoadingView(false);
    			}
    		}
    	};
    }
    
    private void createLoadingProgress()
    {
        RelativeLayout layout = new RelativeLayout(this);
        loadingProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        
        // Scales against a 600-pixel-high base: a 1200-pixel screen gives a 72-pixel spinner with
        // 10-pixel right and bottom margins, while 600 gives 36 and 5.
        int size = (int)((screenHeight/600.0f) * 36.0f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.rightMargin = lp.bottomMargin = (int) ((screenHeight/600.0f) * 5.0f);
        loadingProgress.setLayoutParams(lp);
        
        layout.addView(loadingProgress);
        // Starts hidden; only showLoadingProgress(true) makes it visible.
        loadingProgress.setVisibility(View.GONE);
       
        addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }
    
    private void createLoadingProgressHandler()
    {
    	loadingProgressHandler = new Handler(){
    		public void handleMessage(Message msg)
    		{
    			if(msg.obj == "1"){
    				showLoadingProgress(true);
    			}else{
    				showLoadingProgress(false);
    			}
    		}
    	};
    }
    
    /**
     * Touches the dialog directly, so it belongs on the main thread; other threads go through
     * loadingViewHandler.
     */
    public void showLoadingView(boolean bShow)
    {
        if (bShow)
        {
        	loadingView.show();            
        } 
        else 
        {
        	loadingView.hide();
        }    	
    }
    
    public void showLoadingProgress(boolean bShow)
    {
        if (bShow)
        {
            loadingProgress.setVisibility(View.VISIBLE);  
        } 
        else 
        {
            loadingProgress.setVisibility(View.GONE);
        }    	
    }
    
    /**
     * Read by UtilClass.showAdmob to decide whether adMobHandler has been created.
     */
    public boolean UseAdmob()
    {
    	return bUseAdmob;
    }
}
