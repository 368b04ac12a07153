/*
 * Stand-in for Firebase's instance ID (a Google service, not served by Maven Central in a version
 * that still has it). It holds the token that a run hands in; there is none until then.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    /** How a run hands in the token that Firebase would send. */
    public void setToken(String token) {
        this.token = token;
    }
}
