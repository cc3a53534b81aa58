/*
 * Produces a short share link through a chain of callbacks that ends in one AsyncSubject.
 * getShareUrl requests a share token. On success onAuthSuccess publishes the user's share message
 * to the token's scn channel with a PubNub client made for that token. After a successful publish,
 * share builds the share URL and shortens it, and onShortenedUrl emits it as https and completes.
 * Any failed step sends its error to the same subject, so subscribers get either one URL or one
 * error.
 */
package me.sysanor.insecticide.network

import android.support.v4.app.ShareCompat
import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.SnackbarExtensions
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult
import me.sysanor.insecticide.dispenser.commands.ShareCmd
import me.sysanor.insecticide.dispenser.commands.SpamTokenCmd
import me.sysanor.insecticide.dispenser.commands.TokenCmd
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.misc.PubNubExtensions
import me.sysanor.insecticide.services.PubNubBackgroundService
import me.sysanor.insecticide.services.pubnub.PubNubPam
import me.sysanor.insecticide.storage.LocalUser
import net.kibotu.android.deviceinfo.library.misc.Callback
import net.kibotu.urlshortener.UrlShortener
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.AsyncSubject

class SharingHelper {

    /**
     * When true, publish errors also show a snack, and the channel history is read before the
     * client unsubscribes.
     */
    val debug = false

    val TAG: String = SharingHelper::class.java.simpleName

    /**
     * An AsyncSubject hands out only its last value, and only after onCompleted. Once it has
     * ended, a later getShareUrl on the same instance returns the finished subject and starts a
     * token request whose result it can no longer deliver.
     */
    val subject: AsyncSubject<String> = AsyncSubject.create()

    companion object {
        // Opens a chooser from the current activity for an HTML email to a single recipient.
        fun shareMail(recipient: String, subject: String, body: String) {
            ShareCompat.IntentBuilder.from(ContextHelper.getActivity())
                                     .setType("text/html")
                                     .setHtmlText(body)
                                     .setEmailTo(arrayOf(recipient))
                                     .setSubject(subject)
                                     .startChooser()
        }
    }

    /**
     * No network work has finished when this returns, so callers must subscribe and wait for the
     * URL or the error.
     */
    fun getShareUrl(): Observable<String> {

        KViewExtensions.log(this, "[startSharing]")

        // The token request is asynchronous; the subject is returned at once and gets its error.
        PubNubPam.with(ContextHelper.getContext()).withSharePamToken().setSyncChannel(LocalUser.syncChannelId()).setOnAuthTokenSuccessListener(Callback<TokenCmd> { tokenCmd ->
            onAuthSuccess(tokenCmd as SpamTokenCmd)
        }).setOnAuthTokenErrorListener(Callback<Exception> { throwable ->
            KViewExtensions.log(this, "[startSharing] " + throwable.message)
            subject.onError(throwable)
        }).request()

        return subject
    }

    /**
     * The spam value of the token does two jobs: it picks the share message and configures the
     * PubNub client. scn names the channel that is published to.
     */
    private fun onAuthSuccess(spamTokenCmd: SpamTokenCmd) {
        KViewExtensions.log(this, "[startSharing] " + spamTokenCmd)

        val shareMessage: ShareCmd = LocalUser.shareMessage(spamTokenCmd.spam)

        KViewExtensions.log(this, "[startSharing] pamTokenCmd=" + spamTokenCmd + " shareMessage=" + shareMessage.toJson())

        val pubNub = PubNub(PubNubBackgroundService.createPubNubConfiguration(ContextHelper.getContext(), spamTokenCmd.spam))

        // shouldStore(true) keeps the message in the channel history so that peekHistory, or a
        // later reader, can fetch it.
        pubNub.publish().message(shareMessage).channel(spamTokenCmd.scn).shouldStore(true).usePOST(true).async(object : PNCallback<PNPublishResult>() {
            override fun onResponse(result: PNPublishResult?, status: PNStatus?) {
                onPublishShareMessageResponse(spamTokenCmd, pubNub, result, status)
            }
        })
    }

    private fun onPublishShareMessageResponse(spamTokenCmd: SpamTokenCmd, pubNub: PubNub, result: PNPublishResult?, status: PNStatus?) {
        KViewExtensions.log(this, "[startSharing] onResponse result=" + result?.timetoken + " status=" + PubNubExtensions.toReadableString(status) + " pamTokenCmd=" + spamTokenCmd)

        // On publish error nothing is shared and the subject ends with the error.
        if (status!!.isError) {
            KViewExtensions.log(this, "[startSharing] publish onResponse -> isError " + (status.errorData?.information ?: ""))

            if (debug) {
                SnackbarExtensions.showDangerSnack(status.category.toString())
            }
            // Ends the subject with the publish error, so share never runs on this path.
            subject.onError(status.errorData.throwable)

        } else {
            if (debug) {
                peekHistory(pubNub, spamTokenCmd)
            } else {
                // In debug mode the unsubscribe happens inside peekHistory after the history
                // arrives.
                pubNub.unsubscribe()
            }

            // Sharing starts at once and does not wait for the debug history read.
            share(spamTokenCmd)
        }
    }

    private fun share(pamTokenCmd: SpamTokenCmd) {
        // The URL comes from the same token and channel that the message was published with.
        val url = LocalUser.getNewShareUrl(pamTokenCmd.spam, pamTokenCmd.scn)
        KViewExtensions.log(this, "[startSharing] shortening: " + url)

        // Shortening runs on a new thread and delivers on the main thread, errors to the subject.
        UrlShortener.shortenUrlByTinyUrl(url).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            this.onShortenedUrl(it)
        }, subject::onError)
    }


    private fun peekHistory(pubNub: PubNub, pamTokenCmd: SpamTokenCmd) {
        KViewExtensions.log(this, "[peekHistory] " + pamTokenCmd)
        // reverse(true) with count 100 reads up to 100 stored messages, oldest first. These are
        // only logged.
        pubNub.history().channel(pamTokenCmd.scn).includeTimetoken(true).reverse(true).count(100).async(object : PNCallback<PNHistoryResult>() {
            override fun onResponse(result: PNHistoryResult?, status: PNStatus?) {
                KViewExtensions.log(this, "[peekHistory] " + result?.messages)
                pubNub.unsubscribe()
            }
        })
    }

    fun onShortenedUrl(url: String) {
        val httpsUrl = url.replaceFirst("^http://".toRegex(), "https://")
        subject.onNext(httpsUrl)
        // Completing right after onNext is what makes the AsyncSubject release the URL to its
        // subscribers.
        subject.onCompleted()
    }
}
