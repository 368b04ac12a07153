/*
 * Stand-in for LG's MDM device API, which only LG devices carry. It changes no device: it keeps
 * the policies that the app sets, per admin call, so that a run can read them back.
 */
package com.lge.mdm;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records each policy the app sets instead of applying it to a device: flags keyed by setting
 * name, blocked and uninstalled package names, and the proxy. The admin argument is ignored.
 */
public class LGMDMManager {
    private static final LGMDMManager instance = new LGMDMManager();

    public final Map<String, Boolean> allowed = new HashMap<>();
    public final Set<String> blockedApps = new HashSet<>();
    public final List<String> uninstalledApps = new ArrayList<>();
    public String proxyHost;
    public int proxyPort;

    public static LGMDMManager getInstance() {
        return instance;
    }

    /**
     * Gives a fixed string, not a version read from the device.
     */
    public String getMDMVersion() {
        return "stand-in";
    }

    /** A null host removes the proxy. */
    public void setGlobalProxy(ComponentName admin, String host, int port) {
        proxyHost = host;
        proxyPort = host == null ? 0 : port;
    }

    public void setAllowUSBDebugging(ComponentName admin, boolean allow) {
        allowed.put("usbDebugging", allow);
    }

    public void setAllowSafeMode(ComponentName admin, boolean allow) {
        allowed.put("safeMode", allow);
    }

    public void setAllowHardwareFactoryReset(ComponentName admin, boolean allow) {
        allowed.put("hardwareFactoryReset", allow);
    }

    public void setAllowWipeData(ComponentName admin, boolean allow) {
        allowed.put("wipeData", allow);
    }

    public void setAllowUnknownSources(ComponentName admin, boolean allow) {
        allowed.put("unknownSources", allow);
    }

    public void setAllowRemoveDeviceAdmin(ComponentName admin, boolean allow) {
        allowed.put("removeDeviceAdmin", allow);
    }

    public void setAllowTaskManager(ComponentName admin, boolean allow) {
        allowed.put("taskManager", allow);
    }

    public void setApplicationBlocked(ComponentName admin, String packageName, boolean block) {
        if (block) {
            blockedApps.add(packageName);
        } else {
            blockedApps.remove(packageName);
        }
    }

    public void uninstallApplication(ComponentName admin, String packageName) {
        uninstalledApps.add(packageName);
    }
}
