package me.sysanor.insecticide.network

import android.net.Uri
import android.util.SparseArray
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.KViewExtensions

class YoutubeHelper {

    companion object {

        val YOUTUBE_PREFIX = "https://youtu.be/"

        @Throws(UnsupportedEncodingException::class)
        fun getQueryMap(queryString: String, charsetName: String = Charsets.UTF_8.name()): HashMap<String, String> {
            val parameters = HashMap<String, String>()
            // Trailing empty pieces are dropped, so a=1&b=2& gives two pairs.
            val parameterStrings = queryString.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (parameterAssignment in parameterStrings) {
                // A pair must split into exactly two parts: a= and a=b=c are skipped, and a
                // repeated key keeps its last value.
                val parameterComponents = parameterAssignment.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (parameterComponents.size == 2) {
                    val key = parameterComponents[0]
                    // URLDecoder turns + into a space and keeps a decoded %2B as +.
                    val value = URLDecoder.decode(parameterComponents[1], charsetName)
                    parameters[key] = value
                }
            }
            return parameters
        }

        /**
         * Extracts video URI for specified format value from given streamLinks param.
         *
         * @param quality     format value for video stream, e.g. 22
         * @param streamLinks SparseArray containing video stream URIs.
         * @return URI for given format value which can be used for playback.
         * Returns null if no URI was found for given format value.
         */
        fun extractVideoUri(quality: Int, streamLinks: SparseArray<String>): Uri? {
            var videoUri: Uri? = null
            if (streamLinks.get(quality, null) != null) {
                videoUri = Uri.parse(streamLinks.get(quality))
            }
            return videoUri
        }

        /**
         * Links without the prefix pass through unchanged.
         */
        fun getUrls(): List<String> = AppCountry.appCountry.customerServiceYoutubeUrls.map { KViewExtensions.asString(it).replace(YOUTUBE_PREFIX, "") }
        /**
         * A missing field or value gives an empty string.
         */
        fun getUrl(field: CountryConfiguration.Field): String =
            CountryConfiguration.get(field)?.stringValue?.replace(YOUTUBE_PREFIX, "") ?: ""
    }
}
