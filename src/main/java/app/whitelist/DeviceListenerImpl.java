/*
 * Implements DeviceInfo.DeviceListener, which declares no methods, so nothing needs overriding.
 */
package app.whitelist;

public class DeviceListenerImpl implements DeviceInfo.DeviceListener {
}
