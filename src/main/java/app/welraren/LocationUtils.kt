/*
 * Location helpers. A location update only builds a description string, and provider-enabled and
 * status changes are ignored. LocationCallback is an empty interface with no members.
 */
package app.welraren

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationUtils {

    public interface LocationCallback

    public class LocationChangeListener : LocationListener {

        override fun onLocationChanged(location: Location) {
            StringBuilder()
                .append("Got location from ")
                .append(location.provider)
                .append(" : ")
                .append(location)
                .toString()
        }

        override fun onProviderDisabled(provider: String) {
            if (provider == null) {
                throw NullPointerException()
            }
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

}
