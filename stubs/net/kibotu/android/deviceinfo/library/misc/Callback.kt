// Stand-in for the device-info library's Callback: one method taking the result.
package net.kibotu.android.deviceinfo.library.misc

fun interface Callback<T> {
    fun onResult(result: T)
}
