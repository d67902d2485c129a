/*
 * Lets callers outside the activity act on MoleKartActivity: it holds a full wake lock to keep the
 * screen on, and forwards loading-dialog, spinner, toast and banner requests as Messages to the
 * activity's Handlers so the view work runs on the main thread. The message methods need the
 * handlers that the activity's onCreate creates.
 */
package com.qualelio.molekart;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

 public class  UtilClass 
{
	
	private MoleKartActivity mActivity;
	private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
	
	public UtilClass(Activity currentActivity)
    {
        Log.i("UtilClass", "Constructor called with currentActivity = " + currentActivity);
        // The cast means passing any other Activity type throws ClassCastException here.
        mActivity = (MoleKartActivity)currentActivity;
        
        powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // The lock starts unheld; setScreenWake acquires it with no timeout, so it stays held
        // until setScreenWake(false).
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "UtilClass WakeLock");       
    }
	
	void setScreenWake(boolean bOn)
    {
        // only toggle when the state actually changes, so repeated calls stay balanced
        if (bOn)
        {
            if (!wakeLock.isHeld())
                wakeLock.acquire();
        }
        else if (wakeLock.isHeld())
            wakeLock.release();
    }
	
	void showLoadingView(boolean bShow)
    {
		Log.i("UtilClass", "showLoadingView");		
		Message msg = mActivity.loadingViewHandler.obtainMessage();
        msg.obj = bShow ? "1" : "0";
        mActivity.loadingViewHandler.sendMessage(msg);		
    }
	
	void showLoadingProgress(boolean bShow)
    {
		Log.i("UtilClass", "showLoadingProgress");		
		Message msg = mActivity.loadingProgressHandler.obtainMessage();
        msg.obj = bShow ? "1" : "0";
        mActivity.loadingProgressHandler.sendMessage(msg);		
    }
	
	void showToast(String strMsg)
    {
		Log.i("UtilClass", "showToast:" + strMsg);
		Message msg = mActivity.toastHandler.obtainMessage();
        msg.obj = strMsg;
        mActivity.toastHandler.sendMessage(msg);		
    }
		
	void showAdmob( boolean bShow )
    {
		// When AdMob is off, adMobHandler is null, so the message is skipped rather than posted.
		if( mActivity.UseAdmob() == true )
		{
            Log.i("UtilClass", "showAdmob");
            Message msg = mActivity.adMobHandler.obtainMessage();
            msg.obj = bShow ? "1" : "0";
            mActivity.adMobHandler.sendMessage(msg);	    		
		}
    }	
}
