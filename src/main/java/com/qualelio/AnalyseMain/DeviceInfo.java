/*
 * Static helpers that read device details for log records: device ID, locale language and country,
 * screen size, active network and a JVM system property. Most return an empty string or null when
 * the context or service they need is missing rather than throwing.
 */
package com.qualelio.AnalyseMain;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Properties;

class DeviceInfo {
	
	/**
	 * Returns "" if no telephony service is available; otherwise it passes through getDeviceId's
	 * result, which Android can return as null.
	 */
	public static String getDeviceID(Context currentContext)
	{
		TelephonyManager phoneMgr = (TelephonyManager) currentContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneMgr == null)
		{
			return "";
		}
		return phoneMgr.getDeviceId();
	}
	
	/**
	 * 获取当前手机的语言
	 * 
	 * @return
	 */
	public static String getDeviceLanguage(Context context)
	{
		if ( context == null )
		{
			return "";
		}

		// Language and region both come from the configuration's default locale, so they always
		// describe the same locale.
		Locale l = context.getResources().getConfiguration().locale;
		if ( l == null )
		{
			return "";
		}
		return l.getLanguage();
	}

	/**
	 * 获取当前手机的区域
	 * 
	 * @return
	 */
	public static String getDeviceRegion(Context context)
	{
		if ( context == null )
		{
			return "";
		}

		Locale l = context.getResources().getConfiguration().locale;
		if ( l == null )
		{
			return "";
		}
		return l.getCountry();
	}
	
	
	public static String getDeviceDisplayMetrics(Activity act)
	{
		if(act == null)
			return "";
		DisplayMetrics dm = new DisplayMetrics(); 
		act.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenwidth = dm.widthPixels;
		int screenheight= dm.heightPixels; 
		// Height comes first, so a 1080-by-1920 portrait screen gives "(1920:1080)".
		return "(" + screenheight + ":" + screenwidth + ")";
	}
	
	/**
	 * Returns null when the context is missing or no network is active; otherwise the connectivity
	 * type name and its connected and available flags.
	 */
	public static NetWorkInfo GetCurrentNetworkMode(Context context) 
	{  
			if( context == null)
				return null;
			ConnectivityManager gConnMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo tInfo = gConnMgr.getActiveNetworkInfo(); 
	        NetWorkInfo netWorkInfo = null;
	        if(tInfo != null) {  
	        	netWorkInfo = new NetWorkInfo();          	
	        	netWorkInfo.netWorkTypeString = tInfo.getTypeName();
	        	netWorkInfo.isNetConnected = tInfo.isConnected();
	        	netWorkInfo.isNetAvailable = tInfo.isAvailable();
	    		return netWorkInfo;
	        }
	        else
	        {
	    		return null;
	        }
	}

	public static String getOSProperty(String propertyName)
	{
		Properties props = System.getProperties();
		// Returns null when the property is not set.
		return props.getProperty(propertyName);
	}
}
