/*
 * Stand-in for the Unity engine's UnityPlayer (not served here): the engine class through which the
 * SDK sends its messages to the game. Each message is logged and kept in `messages` as
 * {gameObject, method, message} so a host driver can read it.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lacks the engine's static currentActivity field, which holds the game's activity.
 */
public class UnityPlayer {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + ": " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
