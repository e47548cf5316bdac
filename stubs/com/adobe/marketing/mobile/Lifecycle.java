// Stand-in for the Adobe mobile SDK's Lifecycle extension (see MobileCore.java): registering it is recorded.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Lifecycle");
    }
}
