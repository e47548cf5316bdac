/*
 * A timer task that, when it fires on the timer thread, posts to the main looper so that the
 * host's activity finishes with result code 5 on the UI thread.
 */
package app.quavafen.di

import android.os.Handler
import android.os.Looper
import com.lanretro.nlt.internal.quavafen.QuavaFenActivity
import java.util.TimerTask

class RetryTimerTask(private val host: QuavaFenActivity.LoadTimeoutState) : TimerTask() {
    override fun run() {
        Handler(Looper.getMainLooper()).post { host.activity.finishWithResult(5) }
    }
}
