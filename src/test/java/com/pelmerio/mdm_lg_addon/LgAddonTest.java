/*
 * Tests the LG add-on through its receiver, service, home activity, admin receiver, log and
 * resolver. LGMDMManager is a fake that records allowed flags, proxy settings and blocked or
 * uninstalled apps, so each policy action is checked by reading those records. Results are read
 * back from the broadcasts the app sent.
 */
package com.pelmerio.mdm_lg_addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.mdm.LGMDMManager;
import com.pelmerio.mdm_lg_main.HomeActivity;
import com.pelmerio.mdm_lg_security.DevAdmReceiver;
import com.pelmerio.mdm_lg_security.LLog;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LgAddonTest {
    private Application app;
    /**
     * The manager is a shared singleton, so setUp empties its records before every test.
     */
    private LGMDMManager mdm = LGMDMManager.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mdm.allowed.clear();
        mdm.blockedApps.clear();
        mdm.uninstalledApps.clear();
    }

    /**
     * Returns the action of the service the receiver started, or null when none was started.
     */
    private String receive(String action) {
        Intent intent = new Intent().putExtra("apply_action", action);
        new ActionReceiver().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }

    private void handle(String action) {
        // Calls onHandleIntent directly, so each action runs at once on the test thread, except
        // set.defaults.
        new ActionService().onHandleIntent(new Intent(action));
    }

    private void setAdminActive() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(DevAdmReceiver.getComponent());
    }

    private Intent lastResult() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast, or null when none has been sent.
        return broadcasts.isEmpty() ? null : broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void receiverStoresTheAppsAndStartsTheServiceWithTheMappedAction() {
        Intent intent = new Intent().putExtra("apply_action", "disableUnknownSources")
                .putExtra("appsToManage", "com.a,com.b").putExtra("functionMode", "block");
        new ActionReceiver().onReceive(app, intent);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActionService.class.getName(), started.getComponent().getClassName());
        // The receiver maps the camel-case message to the service's snake-case action. It also
        // saves the apps list and the function mode in ConfigResolver.
        assertEquals("disable_unknown_sources", started.getAction());
        assertEquals(Arrays.asList("com.a", "com.b"), new ConfigResolver().getNewAppsList());
        assertEquals("block", new ConfigResolver().getFunctionMode());
    }

    @Test
    public void receiverWithoutMessageOnlyLogs() {
        // An intent with no "apply_action" starts no service and only logs.
        new ActionReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(logged("We got no message!"));
    }

    @Test
    public void receiverBranchesOnTheAdminBeingActive() {
        // The same message maps to different service actions depending on whether DevAdmReceiver
        // is an active admin.
        assertEquals("activate.device.admin", receive("activateDeviceAdmin"));
        assertEquals("uninstall.addon", receive("uninstallAddon"));
        setAdminActive();
        assertEquals("device.admin.active", receive("activateDeviceAdmin"));
        assertEquals("deactivate.device.admin", receive("uninstallAddon"));
    }

    @Test
    public void serviceAppliesEachPolicyThroughTheLgManager() {
        app.getSharedPreferences("pelmerio", Context.MODE_PRIVATE).edit()
                .putString("proxy.ip", "10.1.1.1").putString("proxy.port", "3128").commit();
        handle("enable_proxy");
        assertEquals("10.1.1.1", mdm.proxyHost);
        assertEquals(3128, mdm.proxyPort);
        handle("disable_proxy");
        assertNull(mdm.proxyHost);

        // Each row gives an action, the key it sets in the fake's allowed map, and the expected
        // value. Rows run in order, so later rows overwrite earlier values for the same key.
        String[][] cases = {
                {"disable_adb", "usbDebugging", "false"}, {"enable_adb", "usbDebugging", "true"},
                {"disable_safemode", "safeMode", "false"}, {"enable_safemode", "safeMode", "true"},
                {"disable_factory_reset", "hardwareFactoryReset", "false"},
                {"enable_factory_reset", "wipeData", "true"},
                {"disable_unknown_sources", "unknownSources", "false"},
                {"enable_unknown_sources", "unknownSources", "true"},
                {"block_device_admin", "removeDeviceAdmin", "false"},
                {"unblock_device_admin", "removeDeviceAdmin", "true"},
                {"disable_task_man", "taskManager", "false"}, {"enable_task_man", "taskManager", "true"}};
        for (String[] c : cases) {
            handle(c[0]);
            assertEquals(c[0], Boolean.valueOf(c[2]), mdm.allowed.get(c[1]));
        }
        // The unknown-sources actions leave USB debugging alone
        assertEquals(true, mdm.allowed.get("usbDebugging"));

        // This action only sends the deviceAdminActivate result.
        handle("device.admin.active");
        assertTrue(lastResult().getBooleanExtra("deviceAdminActivate", false));
    }

    @Test
    public void serviceStartsHomeForTheAdminAndRemovesItOnDeactivation() {
        handle("activate.device.admin");
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("deviceAdminRequest", false));

        setAdminActive();
        // Deactivation allows removal, removes the admin (so getManager returns null afterwards),
        // and starts home with the uninstall request.
        handle("deactivate.device.admin");
        assertNull(DevAdmReceiver.getManager());
        assertEquals(true, mdm.allowed.get("removeDeviceAdmin"));
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("devAdminRemoveAndUninstall", false));
    }

    @Test
    public void serviceSetsTheDefaultsOnItsOwnThread() throws Exception {
        handle("set.defaults");
        // set.defaults runs on another thread, so the test polls up to 100 times at 50 ms, about 5
        // seconds, until a broadcast appears.
        for (int i = 0; i < 100 && lastResult() == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(lastResult().getBooleanExtra("set.defaults", false));
        assertEquals(false, mdm.allowed.get("usbDebugging"));
        assertEquals(false, mdm.allowed.get("removeDeviceAdmin"));
    }

    @Test
    public void manageAppsUninstallsOrBlocksByFunctionMode() {
        ConfigResolver configResolver = new ConfigResolver();
        // The default mode is uninstall, so both apps are uninstalled.
        configResolver.addAppsToList("com.a,com.b");
        handle("manage_apps");
        assertEquals(Arrays.asList("com.a", "com.b"), mdm.uninstalledApps);

        // Trace: the first handle blocks com.a and com.b. Adding com.b,com.c moves [com.a, com.b]
        // to the old list. The next handle blocks com.b and com.c and unblocks com.a, leaving two
        // blocked apps.
        configResolver.setFunctionMode("block");
        handle("manage_apps");
        configResolver.addAppsToList("com.b,com.c");
        handle("manage_apps");
        assertEquals(2, mdm.blockedApps.size());
        assertTrue(mdm.blockedApps.containsAll(Arrays.asList("com.b", "com.c")));
    }

    @Test
    public void homeAsksForTheAdminAndReportsTheAnswer() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("deviceAdminRequest", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).create();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Home asks for the admin with ACTION_ADD_DEVICE_ADMIN naming DevAdmReceiver. RESULT_OK is
        // then reported as true and RESULT_CANCELED as false.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(DevAdmReceiver.getComponent(), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(lastResult().getBooleanExtra("deviceAdminActivate", false));
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(lastResult().getBooleanExtra("deviceAdminActivate", true));
        // Started with no extras, it has nothing to do
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).create();
    }

    @Test
    public void homeRemovesTheDefaultsAndAsksToUninstall() {
        // USB debugging is preset to false so that finding it true shows removeDefaults ran.
        mdm.allowed.put("usbDebugging", false);
        Intent intent = new Intent(app, HomeActivity.class).putExtra("devAdminRemoveAndUninstall", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).create().get();
        Intent delete = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), delete.getData());
        assertEquals(true, mdm.allowed.get("usbDebugging"));
        // A cancelled uninstall ends with the activity finishing.
        shadowOf(home).receiveResult(delete, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void appStartsWithCrashReportsAndAnInactiveAdmin() {
        assertNotNull(ACRA.getErrorReporter());
        // The admin starts inactive, so getManager returns null until the shadow marks it active.
        assertNull(DevAdmReceiver.getManager());
        setAdminActive();
        assertNotNull(DevAdmReceiver.getManager());
        assertEquals("Are you sure you want to break this app?",
                new DevAdmReceiver().onDisableRequested(app, new Intent()));
    }

    @Test
    public void logWritesToItsFileAndRotatesIt() {
        // LLog settings are static and outlive this test, so the finally block restores level Off,
        // the 30 × 1048576 = 31457280 byte limit and the default file name.
        LLog.GetLogFile().getParentFile().mkdirs();
        LLog.CleanLogFiles();
        // With level Info the debug line is not written, and the 100-byte limit makes the long
        // error line force a rotation.
        LLog.LogLevelToFile = LLog.Level.Info;
        LLog.LogFileMaxSize = 100;
        try {
            LLog.I("tag", "first line");
            LLog.D("tag", "not written");
            File log = LLog.GetLogFile();
            assertTrue(log.length() > 0 && log.length() < 100);
            LLog.E("tag", "a long line that takes the file over its maximum size of 100 bytes");
            LLog.I("tag", "after rotation");
            assertTrue(LLog.GetOldLogFile().exists());
            // After rotation the new file holds only the short line, so it is smaller than the old
            // one.
            assertTrue(LLog.GetLogFile().length() < LLog.GetOldLogFile().length());
            // A file that can't be written is reported to logcat alone
            LLog.LogLevelToFile = LLog.Level.Error;
            // The "missing" directory is not created, so writing fails and only the logcat message
            // appears.
            LLog.LogFileName = "missing/Pelmerio.log";
            LLog.E("tag", "not written");
            assertTrue(logged("Failed to write log file"));
        } finally {
            LLog.LogLevelToFile = LLog.Level.Off;
            LLog.LogFileMaxSize = 30 * 1048576;
            LLog.LogFileName = "Pelmerio.log";
        }
    }

    @Test
    public void resolverMovesTheNewAppsToTheOldListAndDefaultsToUninstall() {
        ConfigResolver configResolver = new ConfigResolver();
        // Each addApps call moves the previous new list into the old list. After adding com.a and
        // then com.b, the lists are [com.a] and [com.b].
        assertEquals("uninstall", configResolver.getFunctionMode());
        configResolver.addAppsToList("com.a");
        configResolver.addAppsToList("com.b");
        assertEquals(Arrays.asList("com.a"), configResolver.getOldAppsList());
        assertEquals(Arrays.asList("com.b"), configResolver.getNewAppsList());
    }

    /**
     * Substring search over every log line ShadowLog has captured since it was last cleared.
     * AndrolivTest uses it too.
     */
    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
