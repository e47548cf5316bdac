package app.permission;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface PermissionCallback {
}
