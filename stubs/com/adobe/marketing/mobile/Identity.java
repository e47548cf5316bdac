// Stand-in for the Adobe mobile SDK's Identity extension (see MobileCore.java): registering it is recorded.
package com.adobe.marketing.mobile;

public final class Identity {
    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Identity");
    }
}
