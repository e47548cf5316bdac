package app.permission;

/**
 * Told by OutsidePermissionHolder when a permission opened on an outside settings page is granted.
 */
public interface PermissionCallback {
  void onPermissionGranted();
}
