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
    String msg = null;
    String appsToManage = null;
    String functionMode = null;

    @Override
	public void onReceive(Context context, Intent intent) {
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
        if(msg == null){
            LLog.E(LLog.GetLogCategory(), "We got no message!");
        } else {
            LLog.D(LLog.GetLogCategory(), "We need to do: " + msg);
            if (appsToManage != null) {
                ConfigResolver configResolver = new ConfigResolver();
                configResolver.addAppsToList(appsToManage);
            } else {
                LLog.D(LLog.GetLogCategory(), "noAppsToManage");
            }
            if (functionMode != null) {
                ConfigResolver configResolver = new ConfigResolver();
                configResolver.setFunctionMode(functionMode);
            } else {
                LLog.D(LLog.GetLogCategory(), "noFunctionMode");
            }

            if (msg.equalsIgnoreCase("setGlobalProxy")) {
                String actionToApply = "enable_proxy";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("removeGlobalProxy")) {
                String actionToApply = "disable_proxy";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("disableUsbDebugging")) {
                String actionToApply = "disable_adb";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("enableUsbDebugging")) {
                String actionToApply = "enable_adb";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("disableSafeMode")) {
                String actionToApply = "disable_safemode";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("enableSafeMode")) {
                String actionToApply = "enable_safemode";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("disableUnknownSources")) {
                String actionToApply = "disable_unknown_sources";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("enableUnknownSources")) {
                String actionToApply = "enable_unknown_sources";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("blockdeviceadmin")) {
                String actionToApply = "block_device_admin";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("unblockdeviceadmin")) {
                String actionToApply = "unblock_device_admin";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("disableTaskManager")) {
                String actionToApply = "disable_task_man";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("enableTaskManager")) {
                String actionToApply = "enable_task_man";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("manageApps")) {
                String actionToApply = "manage_apps";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("preventReinstall")) {
                String actionToApply = "disable_app_reinstall";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("enableReinstall")) {
                String actionToApply = "enable_app_reinstall";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("disableFReset")) {
                String actionToApply = "disable_factory_reset";
                createAndCallIntent(actionToApply);
            }
            if(msg.equalsIgnoreCase("changeFactoryResetWrongPin")){
                String actionToApply = "factory_reset_pin";
                createAndCallIntent(actionToApply);
            }
            if(msg.equalsIgnoreCase("silentInstallCertificate")){
                String actionToApply = "install_ssl_cert";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("testRedirect")) {
                String actionToApply = "test.redirect";
                createAndCallIntent(actionToApply);
            }
            if (msg.equalsIgnoreCase("activateDeviceAdmin")) {
                if (detectDeviceAdmin()) {
                    LLog.E("ActionReceiver-LGAddon", "Device Admin already active!");
                    String actionToApply = "device.admin.active";
                    createAndCallIntent(actionToApply);
                } else {
                    LLog.E("ActionReceiver-LGAddon", "Device Admin not active...");
                    String actionToApply = "activate.device.admin";
                    createAndCallIntent(actionToApply);
                }
            }

            if (msg.equalsIgnoreCase("uninstallAddon")) {
                if (detectDeviceAdmin()) {
                    String actionToApply = "deactivate.device.admin";
                    createAndCallIntent(actionToApply);
                } else {
                    String actionToApply = "uninstall.addon";
                    createAndCallIntent(actionToApply);
                }
            }
            if (msg.equals("setDefaults")) {
                String actionToApply = "set.defaults";
                createAndCallIntent(actionToApply);
            }
            if (msg.equals("activateVPN")) {
                String actionToApply = "activate.vpn";
                createAndCallIntent(actionToApply);
            }
        }
	}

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
