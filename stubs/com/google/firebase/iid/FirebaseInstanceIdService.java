/*
 * Stand-in for Firebase's instance ID service (a Google service): a plain Android service whose
 * onTokenRefresh a run calls when a new token arrives.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
