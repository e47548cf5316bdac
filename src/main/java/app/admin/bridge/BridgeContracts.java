package app.admin.bridge;

public final class BridgeContracts {
    /**
     * Declares no members of its own, so its whole contract comes from AdminBridgeApi.
     */
    public static class AdminBridge implements AdminBridgeApi {
    }
}
