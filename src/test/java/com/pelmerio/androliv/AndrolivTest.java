/*
 * Tests the Firebase message service by pushing data messages with an "action" key. Covers policy
 * download and saving, unlock and wipe with and without an active admin, topic renewal and logging
 * for other messages, token refresh, the device admin receiver and the restart overlay screen. Log
 * output is checked through LgAddonTest.logged.
 */
package com.pelmerio.androliv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelmerio.mdm_lg_addon.LgAddonTest.logged;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmerio.policyserver.PolicyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndrolivTest {
    private Application app;
    private DevicePolicyManager dpm;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Builds the messaging service through Robolectric so its lifecycle create step has run
        // before messages arrive.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The fake FirebaseMessaging keeps its topics between tests, so they are cleared to make
        // each topic check see only its own subscription.
        FirebaseMessaging.getInstance().topics.clear();
    }

    private void push(String action) {
        // A null action sends a data map with no "action" key, which the service reports as having
        // no action.
        Map<String, String> data = action == null ? Collections.singletonMap("other", "x")
                : Collections.singletonMap("action", action);
        service.onMessageReceived(new RemoteMessage("server", data, null));
    }

    private File policyFile(String json) throws Exception {
        File file = File.createTempFile("policy", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return file;
    }

    private void setPolicyUrl(String url) {
        // proxy.ip is stored too, just as RemoteConfigTest sets it before createRules runs on a
        // parsed policy.
        app.getSharedPreferences("pelmerio", Context.MODE_PRIVATE).edit()
                .putString("policy.url", url).putString("proxy.ip", "proxy.example").commit();
    }

    @Test
    public void policyPushSavesANewPolicyAndLeavesAnEqualOneAlone() throws Exception {
        File served = policyFile("{\"iptables_bypass_exceptions\":[\"8.8.8.8/32,53\"],\"allow_adb\":true}");
        PolicyServer server = new PolicyServer(served.getPath(), 0);
        try {
            setPolicyUrl(server.getUrl());
            // "UPOL" here and "uPol" below both trigger a policy update, so the action is matched
            // without regard to case.
            push("UPOL");
            File saved = new File(app.getFilesDir(), "policy.json");
            assertEquals(new String(Files.readAllBytes(served.toPath()), "UTF-8"),
                    new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

            // The old timestamp marks the file. Because it survives the next push, the unchanged
            // policy was not rewritten.
            saved.setLastModified(1000);
            push("uPol");
            assertEquals(1000, saved.lastModified());

            // A changed served policy replaces the saved one with its exact text.
            Files.write(served.toPath(), "{\"allow_adb\":false}".getBytes("UTF-8"));
            push("uPol");
            assertEquals("{\"allow_adb\":false}", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void policyPushRefusesAnInvalidPolicyAndLogsFailures() throws Exception {
        // No URL has been stored yet, so the update stops at the first check.
        push("uPol");
        assertTrue(logged("No policy URL set"));

        // Mask 33 is too large for an IPv4 address, so validation fails.
        File served = policyFile("{\"iptables_block_exceptions\":[\"8.8.8.8/33\"]}");
        PolicyServer server = new PolicyServer(served.getPath(), 0);
        setPolicyUrl(server.getUrl());
        push("uPol");
        assertTrue(logged("Refused an invalid policy"));
        // The refused policy leaves no saved file behind.
        assertFalse(new File(app.getFilesDir(), "policy.json").exists());

        // With the server stopped, fetching throws and the catch-all failure message is logged.
        server.stop();
        push("uPol");
        assertTrue(logged("Failed to update the policy"));
    }

    @Test
    public void unlockAndWipeNeedTheActiveAdmin() {
        // No admin is active, so unlocking fails and the wipe is refused without calling wipeData.
        push("unlock");
        assertTrue(logged("Failed to reset the device password"));
        push("wRem");
        assertTrue(logged("Device admin inactive, cannot wipe the device"));
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

        shadowOf(dpm).setActiveAdmin(PelmerioDeviceAdminReceiver.getComponent());
        // Clears the earlier failure line so the assertFalse below sees only new output.
        ShadowLog.clear();
        push("unlock");
        // Unlocking resets the password to the empty string.
        assertEquals("", shadowOf(dpm).getLastSetPassword());
        assertFalse(logged("Failed to reset the device password"));
        push("wRem");
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void otherMessagesAreOnlyLoggedAndEachRenewsTheTopic() {
        push("resetPin");
        assertTrue(logged("Should reset pin!"));
        // Each message renews the topic subscription, whatever its action.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("pelmerio_mdm"));
        push("uninstallApp");
        assertTrue(logged("Should uninstall filter!"));
        push(null);
        assertTrue(logged("No action present"));
        // An unknown action is followed by a notification-only message, whose body is logged.
        push("unknown");
        service.onMessageReceived(new RemoteMessage("server", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("Title", "Body text")));
        assertTrue(logged("Message body:Body text"));
        // None of these messages may wipe the device or save a policy.
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        assertFalse(new File(app.getFilesDir(), "policy.json").exists());
    }

    @Test
    public void tokenRefreshLogsWhetherATokenArrived() {
        MyFirebaseInstanceIDService idService = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // The log line reports whether the current token is non-null, first false, then true.
        FirebaseInstanceId.getInstance().setToken(null);
        idService.onTokenRefresh();
        assertTrue(logged("New Token received: false"));
        FirebaseInstanceId.getInstance().setToken("token");
        idService.onTokenRefresh();
        assertTrue(logged("New Token received: true"));
    }

    @Test
    public void adminReceiverAsksForItselfAndActsOnlyWhileActive() {
        Activity parent = Robolectric.buildActivity(Activity.class).create().get();
        PelmerioDeviceAdminReceiver.createDeviceAdminIntent(parent);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        // The admin request is started for a result with request code 1001 and names this receiver
        // as the admin.
        assertEquals(1001, request.requestCode);
        assertEquals(PelmerioDeviceAdminReceiver.getComponent(),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // With no active admin, setting a password fails and the app is not device owner.
        assertFalse(PelmerioDeviceAdminReceiver.setNewDevicePassword("1234"));
        assertFalse(PelmerioDeviceAdminReceiver.isDeviceOwner());

        shadowOf(dpm).setActiveAdmin(PelmerioDeviceAdminReceiver.getComponent());
        shadowOf(dpm).setDeviceOwner(PelmerioDeviceAdminReceiver.getComponent());
        assertTrue(PelmerioDeviceAdminReceiver.setNewDevicePassword("1234"));
        assertEquals("1234", shadowOf(dpm).getLastSetPassword());
        assertTrue(PelmerioDeviceAdminReceiver.isDeviceOwner());

        // The text shown when disabling is requested comes from the
        // device_admin_disable_requested_warning string.
        assertEquals(app.getString(R.string.device_admin_disable_requested_warning),
                new PelmerioDeviceAdminReceiver().onDisableRequested(app, new Intent()).toString());
    }

    @Test
    public void restartScreenShowsTheOverlayThenGoesHome() {
        PelmerioDeviceAdminReceiver.RestartPhoneActivity activity =
                Robolectric.buildActivity(PelmerioDeviceAdminReceiver.RestartPhoneActivity.class).create().get();
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is taken to be the last view added to the window manager.
        TextView overlay = (TextView) windowManager.getViews().get(windowManager.getViews().size() - 1);
        assertEquals(app.getString(R.string.restart_device), overlay.getText().toString());
        assertFalse(activity.isFinishing());

        // After 200 ms on the main looper the screen starts the home activity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
