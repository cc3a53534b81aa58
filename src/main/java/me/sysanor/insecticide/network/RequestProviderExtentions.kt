/*
 * Builds the signed online-shops request for a shop type's EAN. getOnlineShops splits the
 * build-config key, stamps the current time, signs wtbid, date and EAN with HMAC-SHA256 and passes
 * all four values to the shops service, returning its Observable unchanged.
 */
package me.sysanor.insecticide.network

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import me.sysanor.insecticide.BuildConfig
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse
import me.sysanor.insecticide.models.shop.ShopType
import rx.Observable

object RequestProviderExtentions {

    val onlineShopsApiKey: String? by lazy { BuildConfig.onlineShopsApiKey }

    @JvmStatic
    fun getOnlineShops(shopType: ShopType): Observable<OnlineShopsResponse> {
        // the api key is stored as "secret::wtbid"
        val wtbid = onlineShopsApiKey?.split("::")?.get(1) ?: ""
        // Index 0 is the secret and index 1 the wtbid. A null key leaves both as empty strings.
        val secretKey = onlineShopsApiKey?.split("::")?.get(0) ?: ""
        val ean = shopType.ean
        val date = getDate()

        KViewExtensions.log(this, "[getOnlineShops] wtbid: " + wtbid)
        KViewExtensions.log(this, "[getOnlineShops] ean: " + ean)
        KViewExtensions.log(this, "[getOnlineShops] date: " + date)
        // The signature is computed here only for the log and again for the call below; the inputs
        // are the same, so both values match.
        KViewExtensions.log(this, "[getOnlineShops] createSignature: " + createSignature(wtbid, ean, date, secretKey))

        return RequestProvider.createShopsService().getShops(
            ean,
            wtbid,
            date,
            createSignature(wtbid, ean, date, secretKey))
    }

    private fun createSignature(wtbid: String, id: String, date: String, secret: String): String {
        // The signed text joins the fields in the order wtbid, date, id with newlines, so wtbid
        // "A", date D and EAN "123" give "A\nD\n123". The receiver must rebuild exactly this
        // order.
        return encode(secret, String.format("%s\n%s\n%s", wtbid, date, id))
    }

    private fun encode(key: String, data: String): String {
        val sha256HMAC = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA256")
        sha256HMAC.init(secretKey)
        // NO_WRAP keeps the Base64 digest on one line with no trailing newline.
        return Base64.encodeToString(sha256HMAC.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }

    private fun getDate(): String {
        // Z writes the zone offset as a sign and four digits, and Locale.US keeps the digits ASCII
        // on any device locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        return sdf.format(Date())
    }
}
