/*
 * Acts on boolean extras of its launching intent and reports the user's answers back. With
 * deviceAdminRequest true it opens the system device-admin prompt. With devAdminRemoveAndUninstall
 * present it first calls removeDefaults and, if the value is true, opens the system uninstall
 * screen for this package. onActivityResult tells the two outcomes apart by request code, sends
 * the admin result through PublicWorker and finishes the activity in each handled case.
 */
package com.pelmerio.mdm_lg_main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelmerio.mdm_lg_addon.PublicWorker;
import com.pelmerio.mdm_lg_security.DevAdmReceiver;
import com.pelmerio.mdm_lg_security.LLog;

public class HomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Check which requests the launching intent carries
		Bundle extras = getIntent().getExtras();
		// An empty Bundle replaces null so the checks below need no null tests and simply match
		// nothing.
		if (extras == null) {
			extras = new Bundle();
		}
		LLog.I(LLog.GetLogCategory(), "Got key: " + extras.keySet());
		if (extras.containsKey("deviceAdminRequest")) {
			boolean deviceAdminRequest = extras.getBoolean("deviceAdminRequest");
			LLog.I(LLog.GetLogCategory(), "deviceAdminRequest: " + deviceAdminRequest);
			if (deviceAdminRequest) {
				DevAdmReceiver.createDeviceAdminIntent(this);
			} else {
				LLog.I(LLog.GetLogCategory(), "deviceAdminRequest false");
			}
		}
		
		if (extras.containsKey("devAdminRemoveAndUninstall")) {
			boolean devAdminRemoveAndUninstall = extras.getBoolean("devAdminRemoveAndUninstall");
			LLog.I(LLog.GetLogCategory(), "devAdminRemoveAndUninstall: " + devAdminRemoveAndUninstall);
			// This runs whenever the key is present, even when its value is false, so removal is
			// not tied to the uninstall.
			new PublicWorker().removeDefaults();
			
			if (devAdminRemoveAndUninstall) {
				try {
					// Create an intent which asks the user to uninstall the add-on
	
					Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri.parse("package:"
							+ PelmerioLGAddon.getAppContext().getPackageName()));
	
					// 8989 is the request code onActivityResult matches to recognize the uninstall
					// screen's answer.
					startActivityForResult(intent, 8989);
				} catch (Exception e) {
					LLog.E(LLog.GetLogCategory(),"Exception caught! " + e);
	
					e.printStackTrace();
				}
			} else {
				LLog.I(LLog.GetLogCategory(), "devAdminRemoveAndUninstall false");
			}	
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two request-code checks are separate ifs; codes other than 1002 and 8989 match
		// neither, so the activity stays open.
		PublicWorker worker = new PublicWorker();
	    if (requestCode == DevAdmReceiver.DEVICE_ADMIN_INTENT) {
	    	if (resultCode == RESULT_OK) {
	    		LLog.I(LLog.GetLogCategory(), "User granted device admin rights!");
	    		worker.sendResult("deviceAdminActivate", true);
	    		finish();
	    	} else {
	    		LLog.I(LLog.GetLogCategory(), "User denied device admin rights!");
	    		worker.sendResult("deviceAdminActivate", false);
	    		finish();
	    	}
	    }
	    
		if (requestCode == 8989) {
			if (resultCode == RESULT_OK) {
				LLog.I(LLog.GetLogCategory(), "App uninstalled");
				finish();
			} else {

				LLog.I(LLog.GetLogCategory(), "App uninstall canceled");
				finish();
			}
		}
	}
}
