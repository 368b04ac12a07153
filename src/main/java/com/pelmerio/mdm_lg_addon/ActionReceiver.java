/*
 * Turns a broadcast command into a service start. onReceive reads the string extras apply_action,
 * appsToManage and functionMode, and saves the app list and function mode through ConfigResolver.
 * It then maps the command name to an internal action string and passes it to ActionService
 * through createAndCallIntent. The receiver first stores the application context in
 * PelmerioLGAddon, because createAndCallIntent and ConfigResolver both read it from there. For the
 * device-admin commands, the action chosen depends on detectDeviceAdmin, which asks the
 * DevicePolicyManager held by DevAdmReceiver.
 */
package com.pelmerio.mdm_lg_addon;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lge.mdm.LGMDMManager;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;
import com.pelmerio.mdm_lg_security.DevAdmReceiver;
import com.pelmerio.mdm_lg_security.LLog;

public class ActionReceiver extends BroadcastReceiver {
    /**
     * Filled by onReceive from the intent extras; getStringExtra returns null for an absent key,
     * so a missing extra leaves its field null.
     */
    String msg = null;
    String appsToManage = null;
    String functionMode = null;

    @Override
	public void onReceive(Context context, Intent intent) {
        // Must come first, since createAndCallIntent and ConfigResolver take their Context from
        // PelmerioLGAddon.getAppContext().
        PelmerioLGAddon.lgContext = context.getApplicationContext();
        PelmerioLGAddon.setAppContext(context);
        LLog.D(LLog.GetLogCategory(),"LG MDM Version: "+ LGMDMManager.getInstance().getMDMVersion());

        try{
            msg = intent.getStringExtra("apply_action");
            appsToManage = intent.getStringExtra("appsToManage");
            functionMode = intent.getStringExtra("functionMode");
        } catch (Exception e){
            LLog.E("Error","Could not get extras");
        }
        // Without a command nothing is dispatched, and the app list and function mode are not
        // saved either.
        if(msg == null){
            LLog.E(LLog.GetLogCategory(), "We got no message!");
        } else {
            LLog.D(LLog.GetLogCategory(), "We need to do: " + msg);
            // The app list and mode are saved before the command is matched, so a service started
            // below, such as manage_apps, already sees them.
            if (appsToManage != null) {
                new ConfigResolver().addAppsToList(appsToManage);
            } else {
                LLog.D(LLog.GetLogCategory(), "noAppsToManage");
            }
            if (functionMode != null) {
                new ConfigResolver().setFunctionMode(functionMode);
            } else {
                LLog.D(LLog.GetLogCategory(), "noFunctionMode");
            }

            // Each check is its own if rather than an else-if, but the command names differ, so at
            // most one of these branches fires; matching ignores case, so "SETGLOBALPROXY" still
            // starts enable_proxy.
            if (msg.equalsIgnoreCase("setGlobalProxy")) {
                createAndCallIntent("enable_proxy");
            }
            if (msg.equalsIgnoreCase("removeGlobalProxy")) {
                createAndCallIntent("disable_proxy");
            }
            if (msg.equalsIgnoreCase("disableUsbDebugging")) {
                createAndCallIntent("disable_adb");
            }
            if (msg.equalsIgnoreCase("enableUsbDebugging")) {
                createAndCallIntent("enable_adb");
            }
            if (msg.equalsIgnoreCase("disableSafeMode")) {
                createAndCallIntent("disable_safemode");
            }
            if (msg.equalsIgnoreCase("enableSafeMode")) {
                createAndCallIntent("enable_safemode");
            }
            if (msg.equalsIgnoreCase("disableUnknownSources")) {
                createAndCallIntent("disable_unknown_sources");
            }
            if (msg.equalsIgnoreCase("enableUnknownSources")) {
                createAndCallIntent("enable_unknown_sources");
            }
            if (msg.equalsIgnoreCase("blockdeviceadmin")) {
                createAndCallIntent("block_device_admin");
            }
            if (msg.equalsIgnoreCase("unblockdeviceadmin")) {
                createAndCallIntent("unblock_device_admin");
            }
            if (msg.equalsIgnoreCase("disableTaskManager")) {
                createAndCallIntent("disable_task_man");
            }
            if (msg.equalsIgnoreCase("enableTaskManager")) {
                createAndCallIntent("enable_task_man");
            }
            if (msg.equalsIgnoreCase("manageApps")) {
                createAndCallIntent("manage_apps");
            }
            if (msg.equalsIgnoreCase("preventReinstall")) {
                createAndCallIntent("disable_app_reinstall");
            }
            if (msg.equalsIgnoreCase("enableReinstall")) {
                createAndCallIntent("enable_app_reinstall");
            }
            if (msg.equalsIgnoreCase("disableFReset")) {
                createAndCallIntent("disable_factory_reset");
            }
            if(msg.equalsIgnoreCase("changeFactoryResetWrongPin")){
                createAndCallIntent("factory_reset_pin");
            }
            if(msg.equalsIgnoreCase("silentInstallCertificate")){
                createAndCallIntent("install_ssl_cert");
            }
            if (msg.equalsIgnoreCase("testRedirect")) {
                createAndCallIntent("test.redirect");
            }
            // Activation is only requested when admin is not yet active; otherwise the service is
            // asked only to report the active state.
            if (msg.equalsIgnoreCase("activateDeviceAdmin")) {
                if (detectDeviceAdmin()) {
                    LLog.E("ActionReceiver-LGAddon", "Device Admin already active!");
                    createAndCallIntent("device.admin.active");
                } else {
                    LLog.E("ActionReceiver-LGAddon", "Device Admin not active...");
                    createAndCallIntent("activate.device.admin");
                }
            }

            // Uninstall takes two calls: while admin is active, the service is asked to deactivate
            // it, and only a call made with admin inactive starts uninstall.addon.
            if (msg.equalsIgnoreCase("uninstallAddon")) {
                if (detectDeviceAdmin()) {
                    createAndCallIntent("deactivate.device.admin");
                } else {
                    createAndCallIntent("uninstall.addon");
                }
            }
            // Unlike the checks above, these two use equals, so the command must match case
            // exactly; "setdefaults" starts nothing.
            if (msg.equals("setDefaults")) {
                createAndCallIntent("set.defaults");
            }
            if (msg.equals("activateVPN")) {
                createAndCallIntent("activate.vpn");
            }
        }
	}

       /**
        * The action string becomes the intent action, and ActionService.onHandleIntent matches it
        * with case-sensitive equals, so both sides must spell it the same way.
        */
       private void createAndCallIntent(String actionToApply){
           Intent addAndIntent = new Intent(PelmerioLGAddon.getAppContext(), ActionService.class);
           addAndIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
           addAndIntent.setAction(actionToApply);
           PelmerioLGAddon.getAppContext().startService(addAndIntent);
       }

    /**
     * detect if app is active device admin
     */
    private boolean detectDeviceAdmin() {

        // Stays false when the manager is null or isAdminActive throws, so any failure reads as
        // admin not active.
        boolean deviceAdminTrue = false;

        DevicePolicyManager mDPM = DevAdmReceiver.getManager();
        ComponentName mAdminName = DevAdmReceiver.getComponent();

        try {
            if (mDPM != null && mDPM.isAdminActive(mAdminName)) {
                deviceAdminTrue = true;
            }
        } catch (Exception e) {
        }

        return deviceAdminTrue;
    }
}
