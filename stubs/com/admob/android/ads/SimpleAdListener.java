package com.admob.android.ads;

/**
 * Stand-in for the older AdMob SDK's listener: each callback's default handling does nothing.
 */
public class SimpleAdListener {
    public void onFailedToReceiveAd(AdView adView) {
    }

    public void onFailedToReceiveRefreshedAd(AdView adView) {
    }

    public void onReceiveAd(AdView adView) {
    }

    public void onReceiveRefreshedAd(AdView adView) {
    }
}
