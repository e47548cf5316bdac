/*
 * Open TaskHolder whose companion keeps one replaceable shared instance, created when the class
 * loads.
 */
package app.analytics.firebase.tasks

open class TaskHolder {
    companion object {
        var instance: TaskHolder = TaskHolder()
    }
}
