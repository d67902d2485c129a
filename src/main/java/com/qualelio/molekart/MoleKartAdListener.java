/*
 * Receives AdMob ad callbacks and, for each of the four outcomes, logs the AdView under the tag
 * AdListener before handing the call to SimpleAdListener's own handling.
 */
package com.qualelio.molekart;

import android.util.Log;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

class MoleKartAdListener extends SimpleAdListener {
    
    final MoleKartActivity activity;
    
    MoleKartAdListener( MoleKartActivity activity_ ) {
        activity = activity_;
    }

    @Override
    public void onFailedToReceiveAd( final AdView adView ) {
        Log.d( "AdListener", "onFailedToReceiveAd: " +  adView.toString() );
        // Logs first, then defers to the superclass, so any default handling there still runs.
        super.onFailedToReceiveAd( adView );
        
    }

    @Override
    public void onFailedToReceiveRefreshedAd( final AdView adView ) {
        Log.d( "AdListener", "onFailedToReceiveRefreshedAd: " +  adView.toString() );
        super.onFailedToReceiveRefreshedAd( adView );
    }

    @Override
    public void onReceiveAd( final AdView adView ) {
        Log.d( "AdListener", "onReceiveAd: " +  adView.toString() );
        super.onReceiveAd( adView );
    }

    @Override
    public void onReceiveRefreshedAd( final AdView adView ) {
        Log.d( "AdListener", "onReceiveRefreshedAd: " +  adView.toString() );
        super.onReceiveRefreshedAd( adView );
    }
}
