/*
 * Carries out the device actions that ActionReceiver requests, on the IntentService worker thread.
 * onHandleIntent compares the intent action with fixed strings and calls the matching PublicWorker
 * method, creating a new PublicWorker for each intent. Intents are handled one at a time, in the
 * order they arrive. The set.defaults action runs on a thread of its own, so onHandleIntent can
 * return before it finishes.
 */
package com.pelmerio.mdm_lg_addon;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.pelmerio.mdm_lg_security.LLog;

public class ActionService extends IntentService {    

    public ActionService() {
        // IntentService needs a name for its worker thread; the class name is used.
        super(ActionService.class.getName());
    }
	
    

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started only, never bound; returning null means clients cannot bind to
		// it.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        LLog.I(LLog.GetLogCategory(),"Service started to do some things!");
        // An action string with no matching branch below falls through every check and does
        // nothing.
        String action = intent.getAction();
        final PublicWorker publicWorker = new PublicWorker();
        if(action.equals("enable_proxy")){        	
        	publicWorker.enableGlobalProxy();
        } else if(action.equals("disable_proxy")){
        	publicWorker.removeGlobalProxy();
        } else if(action.equals("disable_adb")){
            publicWorker.disableADB();
        } else if(action.equals("enable_adb")){
            publicWorker.enableADB();
        } else if(action.equals("disable_safemode")){
        	publicWorker.disableSafeMode();
        } else if(action.equals("enable_safemode")){
        	publicWorker.enableSafeMode();
        } else if(action.equals("disable_factory_reset")) {
        	// Factory reset is blocked on two paths, the hardware reset and the wipe-data reset,
        	// and enable_factory_reset restores both.
        	publicWorker.disableFResetHardware();
        	publicWorker.disableFWipeData();
        } else if(action.equals("enable_factory_reset")) {
        	publicWorker.enableFResetHardware();
        	publicWorker.enableFWipeData();
        } else if(action.equals("disable_unknown_sources")){
                publicWorker.disableUnknownSources();
        } else if(action.equals("enable_unknown_sources")){
                publicWorker.enableUnknownSources();
        } else if(action.equals("block_device_admin")){
            publicWorker.blockDeviceAdmin();
        } else if(action.equals("unblock_device_admin")){
            // Passes false here, while the deactivate.device.admin branch, reached during addon
            // uninstall, passes true.
            publicWorker.unblockDeviceAdmin(false);
        } else if(action.equals("disable_task_man")){
            publicWorker.disableTaskMan();
        } else if(action.equals("enable_task_man")){
            publicWorker.enableTaskMan();
        } else if(action.equals("activate.vpn")){
            publicWorker.activateVPN();
        } else if(action.equals("manage_apps")){
            publicWorker.manageApps();
        } else if(action.equals("activate.device.admin")){
            publicWorker.callDeviceAdmin();
        } else if(action.equals("deactivate.device.admin")){
                publicWorker.unblockDeviceAdmin(true);
        } else if(action.equals("device.admin.active")){
            // Reports a result instead of changing settings; ActionReceiver sends this action when
            // admin is already active.
            publicWorker.sendResult("deviceAdminActivate", true);
        } else if(action.equals("device.admin.inactive")){
            publicWorker.sendResult("deviceAdminInactivate",true);
        } else if(action.equals("uninstall.addon")){
            publicWorker.uninstallAddon();
        } else if(action.equals("set.defaults")){
            // Because setDefaults runs on a separate thread, this intent counts as handled at once
            // and the service may stop while the work continues; a failure is only logged.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives the new thread a Looper, which Android APIs that create Handlers need;
                    // the null check prevents a second Looper.prepare, which would throw.
                    if(Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    try {
                         publicWorker.setDefaults();
                    } catch (Exception e) {
                        LLog.E(LLog.GetLogCategory(),"Failed to start defaults: " + e);
                    }
                }
            });
            t.start();


        }
	}
}
