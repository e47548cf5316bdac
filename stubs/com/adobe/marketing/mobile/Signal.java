// Stand-in for the Adobe mobile SDK's Signal extension (see MobileCore.java): registering it is recorded.
package com.adobe.marketing.mobile;

public final class Signal {
    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Signal");
    }
}
