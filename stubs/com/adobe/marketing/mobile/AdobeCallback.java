// Stand-in for the Adobe mobile SDK's callback type (see MobileCore.java): called with the SDK's answer.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
