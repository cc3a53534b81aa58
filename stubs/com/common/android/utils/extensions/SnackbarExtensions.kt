// Stand-in for the common Android utils library's snackbar extensions: a Toast shows the message.
package com.common.android.utils.extensions

import android.widget.Toast
import com.common.android.utils.ContextHelper

object SnackbarExtensions {

    fun showDangerSnack(message: String) = Toast.makeText(ContextHelper.getContext(), message, Toast.LENGTH_LONG).show()
}
