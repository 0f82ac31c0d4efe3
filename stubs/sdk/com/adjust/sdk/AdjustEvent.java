/*
 * Stand-in for the Adjust SDK (ad attribution), whose real library reports to its own servers:
 * it only logs each tracked event token. See README, "Stand-ins".
 */
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
