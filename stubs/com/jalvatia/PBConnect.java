package com.jalvatia;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JalvaTia SDK's connection: it contacts no service and writes to logcat, under the
 * "PBConnect" tag, that it was asked, with the app id.
 */
public class PBConnect {
    public static void requestPBConnect(Context context, String appId, String secretKey) {
        Log.i("PBConnect", "requestPBConnect " + appId);
    }
}
