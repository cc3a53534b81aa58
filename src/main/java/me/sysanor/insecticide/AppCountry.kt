/*
 * Matches the default locale's country to an entry holding its customer-service video string ids,
 * or falls back to DE, the first entry.
 */
package me.sysanor.insecticide

import java.util.Locale

enum class AppCountry(val customerServiceYoutubeUrls: List<Int>) {
    DE(listOf(R.string.customer_service_video_de)),
    FR(listOf(R.string.customer_service_video_fr));

    companion object {
        val appCountry get() = values().firstOrNull { it.name == Locale.getDefault().country } ?: values()[0]
    }
}
