package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's banner view: a plain grey bar of the banner's size that fetches no
 * ad and writes loadAd and destroy to logcat under the "AdView" tag.
 */
public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setBackgroundColor(Color.GRAY);
        setMinimumWidth(adSize.width);
        setMinimumHeight(adSize.height);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd");
    }

    public void destroy() {
        Log.i("AdView", "destroy");
    }
}
