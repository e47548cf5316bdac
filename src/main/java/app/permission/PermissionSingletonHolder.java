package app.permission;

public class PermissionSingletonHolder {
  /**
   * Created when the class is initialised. The field is public and not final.
   */
  public static PermissionSingletonHolder INSTANCE = new PermissionSingletonHolder();
}
