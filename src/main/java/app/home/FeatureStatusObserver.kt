/*
 * Ignores null alert levels; for any non-null level it reads AppStatusLiveData.DEFAULT_VALUE and
 * throws NullPointerException.
 */
package app.home

import com.pritario.appsdk.FeatureStatus
import androidx.lifecycle.Observer

class FeatureStatusObserver : Observer<FeatureStatus.AlertLevel> {
    override fun onChanged(alertLevel: FeatureStatus.AlertLevel?) {
        alertLevel?.let {
            val level = AppStatusLiveData.DEFAULT_VALUE
            throw NullPointerException()
        }
    }
}
