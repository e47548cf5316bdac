// Stand-in for the Adobe mobile SDK's log levels (see MobileCore.java).
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR, WARNING, DEBUG, VERBOSE
}
