package app.permission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.lanretro.mobilesecurity.service.AntiTheftDeviceAdminReceiver;

public class AdminPolicyHelper {
  public final DevicePolicyManager mDevicePolicyManager;
  public final ComponentName mAdminComponent;

  /**
   * Both fields are built from the application context, so this helper does not hold on to the
   * caller's Context.
   */
  public AdminPolicyHelper(Context context) {
    mAdminComponent = new ComponentName(context.getApplicationContext(), AntiTheftDeviceAdminReceiver.class);
    mDevicePolicyManager = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
  }
}
