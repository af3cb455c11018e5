/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseInstanceId. The real library needs Google
 * Play services and Google's servers, which this machine cannot reach. Only what the app calls.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Always null: no registration with Google's servers takes place, so the device has no token,
     * as a real device has none before its first registration.
     */
    public String getToken() {
        return null;
    }
}
