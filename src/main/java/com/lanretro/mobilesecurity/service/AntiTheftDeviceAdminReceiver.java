package com.lanretro.mobilesecurity.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator component: AdminPolicyHelper names it when the user is asked to
 * activate device admin, and PermissionChecker asks whether it is active.
 */
public class AntiTheftDeviceAdminReceiver extends DeviceAdminReceiver {
}
