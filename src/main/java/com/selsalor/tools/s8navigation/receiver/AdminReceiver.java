package com.selsalor.tools.s8navigation.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device-admin receiver named in the manifest with the force-lock policy. NavigationUtils checks,
 * locks with and removes this admin.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
