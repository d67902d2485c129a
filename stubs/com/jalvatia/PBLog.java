package com.jalvatia;

import android.util.Log;

/**
 * Stand-in for the JalvaTia SDK's log switch: the setting is written to logcat under the "PBLog" tag.
 */
public class PBLog {
    public static void enableLogging(boolean enable) {
        Log.i("PBLog", "enableLogging " + enable);
    }
}
