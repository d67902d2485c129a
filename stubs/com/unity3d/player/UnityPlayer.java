package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: a message sent to a game object is written to logcat
 * under the "Unity" tag, so a run shows what reached the game.
 */
public class UnityPlayer {
    /**
     * Unlike Unity, which calls the method on that game object, this reaches no game.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
