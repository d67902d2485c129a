/*
 * Reports gameplay and purchase events to Flurry Analytics for the activity passed in at
 * construction. startSession and stopSession bracket a session for that activity. Each report
 * method sends one named event, most with a map of string parameters, and writes a matching line
 * to the Android log. The class keeps no state beyond the activity and fixed event names, so calls
 * share nothing between them.
 */
package com.qualelio.molekart;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryClass 
{
    private Activity mActivity;
    
    /**
     * Key passed to FlurryAgent.onStartSession, so sessions are reported under it.
     */
    private final String mFlurryKey      = "YOUR_FLURRY_API_KEY";
    
    /**
     * Each event-name constant also serves as the single parameter key in its report method, so
     * the sent map reads {event name: item name}.
     */
    private final String mBuyCharacter   = "Buy Character";
    private final String mBuyTrack       = "Buy Track";
    
    private final String mUnlockCharacter  = "Unlock Character";
    private final String mUnlockTrack      = "Unlock Track";
    
    private final String mPlayOnlineGame = "Play Online Game";
    private final String mGetMedal       = "Get Medal";
	
	public FlurryClass(Activity currentActivity)
    {
        Log.i("FlurryClass", "Constructor called with currentActivity = " + currentActivity);
        mActivity = currentActivity;
    }
	
	public void startSession()
    {
        FlurryAgent.onStartSession( mActivity, mFlurryKey );
        
        Log.i("FlurryClass", "startSession");
    }
    
    public void stopSession()
    {
        FlurryAgent.onEndSession( mActivity );
        Log.i("FlurryClass", "stopSession");
    }
    
    /**
     * The channel name itself becomes the event name, so each distinct channel shows up as its own
     * event, sent with no parameters.
     */
    public void reportChannelAppRun( String channelName )
    {
        FlurryAgent.logEvent( channelName );
        Log.i("FlurryClass", "reportChannelAppRun:" + channelName);
    }
    
    public void reportBuyCharacter( String charactorName )
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put( mBuyCharacter, charactorName );		
		FlurryAgent.logEvent( mBuyCharacter, param );		
        Log.i("FlurryClass", "reportBuyCharacter:" + charactorName);
    }
    
    public void reportBuyTrack( String trackName )
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put( mBuyTrack, trackName );		
		FlurryAgent.logEvent( mBuyTrack, param );		
        Log.i("FlurryClass", "reportBuyTrack:" + trackName);
    }
    
    public void reportUnlockCharacter( String charactorName )
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put( mUnlockCharacter, charactorName );		
		FlurryAgent.logEvent( mUnlockCharacter, param );		
        Log.i("FlurryClass", "reportUnlockCharacter:" + charactorName);
    }
    
    public void reportUnlockTrack( String trackName )
    {
        Map<String, String> param = new HashMap<String, String>();
        param.put( mUnlockTrack, trackName );		
		FlurryAgent.logEvent( mUnlockTrack, param );		
        Log.i("FlurryClass", "reportUnlockTrack:" + trackName);
    }

    public void reportPlayOnlineGame()
    {
		FlurryAgent.logEvent( mPlayOnlineGame );		
        Log.i("FlurryClass", "reportPlayOnlineGame");
    }
    
    public void reportGetMedal( String trackName, String mode, int diffculty )
    {
        // Maps the difficulty code to a label: 0 gives Easy, 1 gives Normal, and any other value,
        // such as 2 or -1, gives Master; the raw number is what gets logged.
        String strDifficulty = (0 == diffculty) ? "Easy" : ((1 == diffculty) ? "Normal" : "Master");
        Map<String, String> param = new HashMap<String, String>();
        param.put( "Track Name", trackName );
        param.put( "Mode", mode);
        param.put( "Difficulty", strDifficulty);
        FlurryAgent.logEvent( mGetMedal, param );
        Log.i("FlurryClass", "reportGetMedal:" + trackName + " Mode:" + mode + " " + diffculty);
    }
}
