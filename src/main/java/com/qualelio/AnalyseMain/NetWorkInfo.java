/*
 * Holds network state fields that start empty or false, and a speed probe that ignores its
 * argument and returns 1.
 */
package com.qualelio.AnalyseMain;

class NetWorkInfo {
	public String netWorkTypeString;
    public boolean isNetConnected;
    public boolean isNetAvailable;
    public NetWorkInfo()
    {
        netWorkTypeString = "";
        isNetConnected = false;
        isNetAvailable = false;
    }
    
    public static int getCurNetSpeed(String netDetectionURL) {
    	return 1;
    }
}
