// Stand-in for the Adobe mobile SDK's error when an extension cannot be registered (see MobileCore.java).
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
}
