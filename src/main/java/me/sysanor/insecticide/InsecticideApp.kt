/*
 * Registers the application with ContextHelper at startup so that later code can reach a context.
 */
package me.sysanor.insecticide

import android.app.Application
import com.common.android.utils.ContextHelper

class InsecticideApp : Application() {

    override fun onCreate() {
        super.onCreate()
        ContextHelper.with(this)
    }
}
