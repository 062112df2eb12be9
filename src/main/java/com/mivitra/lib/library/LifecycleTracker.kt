// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: knows whether any of the app's activities is on screen. Every screen calls track(this) when it
// resumes; from the first call on it follows the application's activities as they start and stop.
package com.mivitra.lib.library

import android.app.Activity
import android.app.Application
import android.os.Bundle
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LifecycleTracker @Inject constructor() : Application.ActivityLifecycleCallbacks {
    private val started = HashSet<Int>()
    private var application: Application? = null

    /** Called from onResume: registers with the activity's application once and counts the activity as started. */
    fun track(activity: Activity) {
        val app = activity.application
        synchronized(started) {
            if (application !== app) {
                application?.unregisterActivityLifecycleCallbacks(this)
                app.registerActivityLifecycleCallbacks(this)
                application = app
            }
            started.add(System.identityHashCode(activity))
        }
    }

    /** True while at least one tracked activity is started (visible). */
    fun isForeground(): Boolean = synchronized(started) { started.isNotEmpty() }

    override fun onActivityStarted(activity: Activity) {
        synchronized(started) { started.add(System.identityHashCode(activity)) }
    }

    override fun onActivityStopped(activity: Activity) {
        synchronized(started) { started.remove(System.identityHashCode(activity)) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(started) { started.remove(System.identityHashCode(activity)) }
    }

    // The remaining callbacks do not change whether an activity is visible.
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityResumed(activity: Activity) {
        resumed = java.lang.ref.WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    private var resumed: java.lang.ref.WeakReference<Activity>? = null

    /** The activity last resumed and not yet paused. */
    fun currentActivity(): Activity? = resumed?.get()
}
