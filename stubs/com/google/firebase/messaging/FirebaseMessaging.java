package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for the messaging SDK (no messaging service here): it hands out a token made on this
 * device, the same one for the whole process.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * Unlike the SDK's, this token isn't registered with any server and changes on restart.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The device token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
