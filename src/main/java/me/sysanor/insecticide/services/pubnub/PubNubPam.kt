/*
 * Fetches a PubNub access token from the PAM token server on a background thread and reports the
 * result on the main thread. Callers set the token type, channel and listeners through the chained
 * setters and then call request.
 */
package me.sysanor.insecticide.services.pubnub

import android.content.Context
import android.os.Handler
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.URL
import java.net.URLEncoder
import me.sysanor.insecticide.BuildConfig
import me.sysanor.insecticide.dispenser.commands.SpamTokenCmd
import me.sysanor.insecticide.dispenser.commands.TokenCmd
import net.kibotu.android.deviceinfo.library.misc.Callback

class PubNubPam(private val context: Context) {

    private var tokenType = ""
    private var syncChannel = ""
    private var onSuccess = Callback<TokenCmd> {}
    private var onError = Callback<Exception> {}

    companion object {
        fun with(context: Context) = PubNubPam(context)
    }

    fun withSharePamToken() = apply { tokenType = "share" }

    fun setSyncChannel(id: String) = apply { syncChannel = id }

    fun setOnAuthTokenSuccessListener(listener: Callback<TokenCmd>) = apply { onSuccess = listener }

    fun setOnAuthTokenErrorListener(listener: Callback<Exception>) = apply { onError = listener }

    fun request() = Thread {
        // Any failure, whether from the network or from parsing, becomes the answer itself, so
        // exactly one listener fires.
        val answer = try {
            val json = URL("${BuildConfig.pamTokenUrl}/$tokenType?channel=" + URLEncoder.encode(syncChannel, "UTF-8")).readText()
            ObjectMapper().readValue(json, SpamTokenCmd::class.java)
        } catch (e: Exception) {
            e
        }
        // Posting to the main looper means listeners run there, and in tests only once that looper
        // is idled.
        Handler(context.mainLooper).post { if (answer is Exception) onError.onResult(answer) else onSuccess.onResult(answer as TokenCmd) }
    }.start()
}
