package com.google.firebase.messaging;

import java.util.UUID;

import z4.i_2;

/**
 * Stand-in for the messaging SDK (no messaging service here): it hands out a token made on this
 * device, the same one for the whole process.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    /** The instance. */
    public static synchronized FirebaseMessaging l() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The device token. */
    public i_2<String> o() {
        return new i_2<>(token, null);
    }
}
