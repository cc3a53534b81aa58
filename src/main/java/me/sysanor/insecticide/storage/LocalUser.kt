/*
 * Keeps a per-install sync channel id in shared preferences and builds share messages and share
 * URLs from it.
 */
package me.sysanor.insecticide.storage

import com.common.android.utils.ContextHelper
import java.net.URLEncoder
import java.util.UUID
import me.sysanor.insecticide.BuildConfig
import me.sysanor.insecticide.dispenser.commands.ShareCmd

object LocalUser {

    fun syncChannelId(): String {
        val preferences = ContextHelper.getContext().getSharedPreferences("LocalUser", 0)
        // The first call creates and stores a random UUID, and later calls return the stored one.
        return preferences.getString("syncChannelId", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("syncChannelId", it).apply() }
    }

    fun shareMessage(spam: String) = ShareCmd(spam, syncChannelId())

    fun getNewShareUrl(spam: String, scn: String) =
        "${BuildConfig.shareUrl}?spam=${URLEncoder.encode(spam, "UTF-8")}&scn=${URLEncoder.encode(scn, "UTF-8")}"
}
