package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for the messaging SDK's message (no messaging service here): its data.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The data. */
    public Map<String, String> getData() {
        return data;
    }
}
