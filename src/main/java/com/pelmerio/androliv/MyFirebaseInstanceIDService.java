/*
 * Receives Firebase token-refresh callbacks and records only whether a new token could be fetched.
 */
package com.pelmerio.androliv;

import com.pelmerio.mdm_lg_security.LLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


	@Override
	public void onTokenRefresh() {
	    // Get updated InstanceID token.
	    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
	    // Logs a boolean instead of the token itself, so the token value never reaches the log.
	    LLog.D(LLog.GetLogCategory(), "New Token received: " + (refreshedToken != null));

	}


}
