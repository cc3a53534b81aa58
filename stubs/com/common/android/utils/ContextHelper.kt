// Stand-in for the common Android utils library's ContextHelper: the application, and the activity in front.
package com.common.android.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ContextHelper : Application.ActivityLifecycleCallbacks {

    private lateinit var application: Application
    private var activity: Activity? = null

    fun with(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun getContext() = application

    fun getActivity() = activity

    override fun onActivityResumed(activity: Activity) { this.activity = activity }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
