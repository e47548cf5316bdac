package app.admin.bridge;

/**
 * Contract of the admin bridge; it declares no members.
 */
public interface AdminBridgeApi {
}
