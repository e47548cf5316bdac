/*
 * Open ViewModel holding a lateinit context that must be set before it is read. Its factory's
 * create always throws NullPointerException.
 */
package app.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

open class ViewModelHolder() : ViewModel() {
    lateinit var context: Context

    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            throw NullPointerException()
        }
    }
}
