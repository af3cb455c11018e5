/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessaging. The real library needs Google
 * Play services and Google's servers, which this machine cannot reach. Only what the app calls.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * The topics asked for in this process. Nothing is sent anywhere.
     */
    public static final Set<String> subscribedTopics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }
}
