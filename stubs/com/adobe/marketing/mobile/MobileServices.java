// Stand-in for the Adobe mobile SDK's MobileServices extension (see MobileCore.java): registering it is recorded.
package com.adobe.marketing.mobile;

public final class MobileServices {
    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("MobileServices");
    }
}
