/*
 * Stand-in for the Adjust SDK (ad attribution), whose real library reports to its own servers:
 * it only logs each tracked event token. See README, "Stand-ins".
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.getEventToken());
    }
}
