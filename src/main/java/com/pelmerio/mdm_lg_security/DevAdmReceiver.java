/*
 * Device-admin receiver plus static helpers built on the application context. getComponent names
 * this receiver. createDeviceAdminIntent asks the system to grant it admin rights with request
 * code 1002, which HomeActivity checks. getManager returns the policy manager only while that
 * grant is active.
 */
package com.pelmerio.mdm_lg_security;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelmerio.mdm_lg_main.PelmerioLGAddon;

public class DevAdmReceiver extends DeviceAdminReceiver {
	public final static int DEVICE_ADMIN_INTENT = 1002;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
	
	public static DevicePolicyManager getManager() 
	{
		DevicePolicyManager dPM = (DevicePolicyManager) PelmerioLGAddon.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Returns null rather than a manager when admin is inactive, so callers must null-check
		// before applying any policy.
		if(!dPM.isAdminActive(getComponent())){
			dPM = null;
		}
	    return dPM;
	}
	
	public static ComponentName getComponent() 
	{
		Context context = PelmerioLGAddon.getAppContext();
		return new ComponentName(context, DevAdmReceiver.class);
	}
	
	public static void createDeviceAdminIntent(Activity activity){
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getComponent());
        activity.startActivityForResult(intent, DEVICE_ADMIN_INTENT);
	}
	
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text to the user when they try to turn off the admin rights.
        return "Are you sure you want to break this app?";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
    }

}
