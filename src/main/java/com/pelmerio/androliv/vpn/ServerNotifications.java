package com.pelmerio.androliv.vpn;

import android.app.Activity;

/**
 * Opened from a server notification.
 */
public class ServerNotifications extends Activity {
}
