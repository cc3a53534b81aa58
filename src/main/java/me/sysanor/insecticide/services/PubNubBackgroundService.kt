/*
 * Builds a PubNub configuration from the keys, origin and secure flag in the build settings, with
 * the given auth key.
 */
package me.sysanor.insecticide.services

import android.content.Context
import com.pubnub.api.PNConfiguration
import me.sysanor.insecticide.BuildConfig

object PubNubBackgroundService {

    fun createPubNubConfiguration(context: Context, authKey: String): PNConfiguration = PNConfiguration()
        .setPublishKey(BuildConfig.pubNubPublishKey).setSubscribeKey(BuildConfig.pubNubSubscribeKey)
        .setOrigin(BuildConfig.pubNubOrigin).setSecure(BuildConfig.pubNubSecure).setAuthKey(authKey)
}
