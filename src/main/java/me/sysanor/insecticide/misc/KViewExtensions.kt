/*
 * Logs debug messages tagged with the caller's class name and reads strings through the
 * application context.
 */
package me.sysanor.insecticide.misc

import android.util.Log
import com.common.android.utils.ContextHelper

object KViewExtensions {

    fun log(caller: Any, message: String) = Log.d(caller.javaClass.simpleName, message)

    fun asString(resId: Int): String = ContextHelper.getContext().getString(resId)
}
