/*
 * Turns each named policy action into a call on the LG MDM manager, always passing
 * DevAdmReceiver's component as admin. setDefaults and removeDefaults run a fixed series of these
 * calls. updatePolicy fetches a JSON policy from the URL in ConfigResolver, parses and validates
 * it as a RemoteConfig, and stores it only when it differs from the saved file. Admin requests and
 * uninstalling go through HomeActivity. Results go out as broadcasts with RESULT_ACTION. Unlock
 * and wipe use PelmerioDeviceAdminReceiver's manager rather than the LG one.
 */
package com.pelmerio.mdm_lg_addon;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;
import com.pelmerio.androliv.IStreamFactory;
import com.pelmerio.androliv.PelmerioDeviceAdminReceiver;
import com.pelmerio.androliv.RemoteConfig;
import com.pelmerio.mdm_lg_main.Defaults;
import com.pelmerio.mdm_lg_main.HomeActivity;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;
import com.pelmerio.mdm_lg_security.DevAdmReceiver;
import com.pelmerio.mdm_lg_security.LLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Carries out the device policies: the LG MDM ones with DevAdmReceiver as admin, and the pushed
 * policy, unlock and wipe with PelmerioDeviceAdminReceiver.
 */
public class PublicWorker {
    /** Action of the broadcast that sendResult sends. */
    public static final String RESULT_ACTION = "com.pelmerio.mdm_lg_addon.RESULT";
    /** The saved policy, in the app's files. */
    public static final String POLICY_FILE = "policy.json";

    /**
     * Set by the injector. updatePolicy reads and writes the saved policy through it, so a
     * PublicWorker built with plain new has no factory.
     */
    @Inject
    IStreamFactory streamFactory;

    public PublicWorker() {
    }

    private LGMDMManager mdm() {
        return LGMDMManager.getInstance();
    }

    private ComponentName admin() {
        return DevAdmReceiver.getComponent();
    }

    /**
     * Reads the host and port from a fresh ConfigResolver on each call, so the latest saved
     * settings are used.
     */
    public void enableGlobalProxy() {
        ConfigResolver configResolver = new ConfigResolver();
        mdm().setGlobalProxy(admin(), configResolver.getProxyHost(), configResolver.getProxyPort());
    }

    public void removeGlobalProxy() {
        // A null host with port 0 clears the proxy that enableGlobalProxy set.
        mdm().setGlobalProxy(admin(), null, 0);
    }

    public void disableADB() {
        mdm().setAllowUSBDebugging(admin(), false);
    }

    public void enableADB() {
        mdm().setAllowUSBDebugging(admin(), true);
    }

    public void disableSafeMode() {
        mdm().setAllowSafeMode(admin(), false);
    }

    public void enableSafeMode() {
        mdm().setAllowSafeMode(admin(), true);
    }

    public void disableFResetHardware() {
        mdm().setAllowHardwareFactoryReset(admin(), false);
    }

    public void enableFResetHardware() {
        mdm().setAllowHardwareFactoryReset(admin(), true);
    }

    public void disableFWipeData() {
        mdm().setAllowWipeData(admin(), false);
    }

    public void enableFWipeData() {
        mdm().setAllowWipeData(admin(), true);
    }

    public void disableUnknownSources() {
        mdm().setAllowUnknownSources(admin(), false);
    }

    public void enableUnknownSources() {
        mdm().setAllowUnknownSources(admin(), true);
    }

    public void blockDeviceAdmin() {
        mdm().setAllowRemoveDeviceAdmin(admin(), false);
    }

    /**
     * Allows the admin to be removed again; with remove, removes it and uninstalls the add-on.
     */
    public void unblockDeviceAdmin(boolean remove) {
        // Removal is allowed first, so the admin can then be taken off. With remove false, as from
        // removeDefaults, the admin stays active.
        mdm().setAllowRemoveDeviceAdmin(admin(), true);
        if (remove) {
            DevicePolicyManager manager = DevAdmReceiver.getManager();
            if (manager != null) {
                manager.removeActiveAdmin(admin());
            }
            // Starts HomeActivity with the "devAdminRemoveAndUninstall" extra, which asks the user
            // to uninstall the app.
            uninstallAddon();
        }
    }

    public void disableTaskMan() {
        mdm().setAllowTaskManager(admin(), false);
    }

    public void enableTaskMan() {
        mdm().setAllowTaskManager(admin(), true);
    }

    public void activateVPN() {
        new ConfigManager().activateLSocks();
    }

    /**
     * "uninstall" mode uninstalls the new list; any other mode blocks it and unblocks the apps
     * that left it.
     */
    public void manageApps() {
        // Example in block mode with old list [com.a, com.b] and new list [com.b, com.c]: com.b
        // and com.c are blocked and com.a is unblocked. Uninstall mode never unblocks apps from
        // the old list.
        ConfigResolver configResolver = new ConfigResolver();
        if (configResolver.getFunctionMode().equals("uninstall")) {
            for (String app : configResolver.getNewAppsList()) {
                mdm().uninstallApplication(admin(), app);
            }
        } else {
            for (String app : configResolver.getNewAppsList()) {
                mdm().setApplicationBlocked(admin(), app, true);
            }
            for (String app : configResolver.getOldAppsList()) {
                if (!configResolver.getNewAppsList().contains(app)) {
                    mdm().setApplicationBlocked(admin(), app, false);
                }
            }
        }
    }

    public void callDeviceAdmin() {
        startHome("deviceAdminRequest");
    }

    public void uninstallAddon() {
        startHome("devAdminRemoveAndUninstall");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context, not from an activity.
     */
    private void startHome(String request) {
        Context context = PelmerioLGAddon.getAppContext();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(request, true);
        context.startActivity(intent);
    }

    /**
     * Each broadcast carries one boolean extra under the given key.
     */
    public void sendResult(String key, boolean value) {
        Intent intent = new Intent(RESULT_ACTION);
        intent.putExtra(key, value);
        PelmerioLGAddon.getAppContext().sendBroadcast(intent);
    }

    /**
     * Only setDefaults reports completion. It sends the SET_DEFAULTS result after every
     * restriction has been applied.
     */
    public void setDefaults() {
        enableGlobalProxy();
        disableADB();
        disableSafeMode();
        disableFResetHardware();
        disableFWipeData();
        disableUnknownSources();
        disableTaskMan();
        blockDeviceAdmin();
        sendResult(Defaults.SET_DEFAULTS, true);
    }

    /**
     * Undoes each setDefaults step but sends no result and does not remove the admin.
     */
    public void removeDefaults() {
        removeGlobalProxy();
        enableADB();
        enableSafeMode();
        enableFResetHardware();
        enableFWipeData();
        enableUnknownSources();
        enableTaskMan();
        unblockDeviceAdmin(false);
    }

    /**
     * Fetches the policy from the "policy.url" setting; a valid one that differs from the saved
     * one is saved. Failures are logged.
     */
    public void updatePolicy() {
        String url = new ConfigResolver().getPolicyUrl();
        // Without a URL nothing is fetched and the saved policy stays as it is.
        if (url == null) {
            LLog.E(LLog.GetLogCategory(), "No policy URL set");
            return;
        }
        try {
            String json = read(new URL(url).openStream());
            RemoteConfig remoteConfig = parse(json);
            // Validation happens before the saved file is touched, so a refused policy never
            // replaces a stored one.
            if (!remoteConfig.validate()) {
                LLog.E(LLog.GetLogCategory(), "Refused an invalid policy");
                return;
            }
            String path = new File(PelmerioLGAddon.getAppContext().getFilesDir(), POLICY_FILE).getPath();
            // The new and saved policies are compared as parsed RemoteConfig objects with equals,
            // not as raw text. When they are equal, the file is not rewritten and its modification
            // time is kept.
            if (new File(path).exists() && remoteConfig.equals(parse(read(streamFactory.makeFileInputStream(path))))) {
                LLog.I(LLog.GetLogCategory(), "Policy unchanged");
                return;
            }
            OutputStream out = streamFactory.makeFileOutputStream(path);
            try {
                // The fetched JSON text is written as it arrived, not re-serialized from the
                // parsed object.
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            LLog.I(LLog.GetLogCategory(), "New policy saved");
        } catch (Exception e) {
            LLog.E(LLog.GetLogCategory(), "Failed to update the policy", e);
        }
    }

    private RemoteConfig parse(String json) {
        // The rule lists are built from the raw string arrays Gson fills in, so createRules must
        // run before validate or equals see the object.
        RemoteConfig remoteConfig = new Gson().fromJson(json, RemoteConfig.class);
        remoteConfig.createRules();
        return remoteConfig;
    }

    /**
     * All bytes are gathered before decoding as UTF-8, so a multi-byte character split across two
     * 4096-byte reads still decodes correctly. The stream is closed even when reading fails.
     */
    private String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void unlockDevice() {
        // resetPass reports failure with false; that case is only logged.
        if (!PelmerioDeviceAdminReceiver.resetPass()) {
            LLog.E(LLog.GetLogCategory(), "Failed to reset the device password");
        }
    }

    public void wipeDevice() {
        DevicePolicyManager manager = PelmerioDeviceAdminReceiver.getManager();
        if (manager == null) {
            LLog.E(LLog.GetLogCategory(), "Device admin inactive, cannot wipe the device");
            return;
        }
        // Flags 0 request a plain wipe with no extra options.
        manager.wipeData(0);
    }
}
