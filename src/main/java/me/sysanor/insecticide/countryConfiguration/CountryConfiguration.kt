/*
 * Resolves per-country settings: each field maps countries to string ids, and get reads the string
 * for the current app country through the application context.
 */
package me.sysanor.insecticide.countryConfiguration

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.R
import me.sysanor.insecticide.misc.KViewExtensions

object CountryConfiguration {

    enum class Field(val links: Map<AppCountry, Int>) {
        SAFETY_VIDEO(mapOf(AppCountry.DE to R.string.safety_video_de))
    }

    class Value(val stringValue: String)

    /** null where the app country has none */
    fun get(field: Field) = field.links[AppCountry.appCountry]?.let { Value(KViewExtensions.asString(it)) }
}
