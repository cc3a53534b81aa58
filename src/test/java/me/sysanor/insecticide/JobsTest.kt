/*
 * Runs Robolectric tests of the app's jobs against a local StandInServer: signed shop lookups, the
 * mail chooser, and the share-URL chain of token request, PubNub publish and shortening. It also
 * covers YouTube query parsing and per-country video links, with settings pointed at the server
 * and answers awaited on the main looper.
 */
package me.sysanor.insecticide

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.SparseArray
import java.net.HttpURLConnection
import java.net.URL
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration.Field
import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse
import me.sysanor.insecticide.models.shop.*
import me.sysanor.insecticide.network.*
import me.sysanor.insecticide.network.OnlineShopsHelperExtentions.convertResultToShopList
import me.sysanor.insecticide.storage.LocalUser
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.adapter.rxjava.HttpException
import standin.StandInServer

/** The stand-in server, with the shop key's secret, and the settings pointed at it. */
fun startStandIn() = StandInServer().apply {
    pointSettingsHere()
    // The server must hold the same secret under store1 that the API key setting carries, or
    // signed shop requests get a 401.
    System.setProperty("insecticide.onlineShopsApiKey", "s3cret::store1")
    secrets["store1"] = "s3cret"
}

/** Runs the main looper, where answers arrive, until [done]. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    // Polls for up to 10 seconds; each turn runs the tasks posted to the main looper, then sleeps
    // so that background threads can progress.
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server with empty tables
     * and settings pointed at it again.
     */
    private val server = startStandIn()
    private val product = ShopType("4006381333931")

    @After
    fun tearDown() = server.stop()

    private fun shops() = convertResultToShopList(product, RequestProviderExtentions.getOnlineShops(product).toBlocking().single())

    @Test
    @Config(qualifiers = "ar-rEG")
    fun theShopsHeldForTheProductComeBackInOrder() {
        server.shops[product.ean] = listOf("A", "B").map { mapOf("rname" to it, "rurl" to "$it.example", "rlogo" to "$it.png") }
        assertEquals(listOf(Shop("A", "A.example", "A.png"), Shop("B", "B.example", "B.png")), shops())
    }

    @Test
    fun aSignatureTheServiceCannotVerifyFailsAndNoAnswerGivesNoShops() {
        // A different server secret makes the HMAC over wtbid, date and EAN differ from the
        // signature that was sent.
        server.secrets["store1"] = "another secret"
        // toBlocking wraps the checked HttpException in a RuntimeException, so the 401 is read
        // from its cause.
        assertEquals(401, (assertThrows(RuntimeException::class.java) { shops() }.cause as HttpException).code())
        assertEquals(emptyList<Shop>(), convertResultToShopList(product, null))
        assertEquals(emptyList<Shop>(), convertResultToShopList(product, OnlineShopsResponse()))
    }

    @Test
    fun shareMailStartsAChooserForAnHtmlMail() {
        // setup() resumes the activity; the chooser must be started from it, since it is read back
        // from this activity's shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SharingHelper.shareMail("ann@mail.example", "Pests", "<b>Look</b>")
        val chooser = shadowOf(activity).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("text/html", mail.type)
        assertArrayEquals(arrayOf("ann@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Pests", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("<b>Look</b>", mail.getStringExtra(Intent.EXTRA_HTML_TEXT))
    }

    @Test
    fun getShareUrlPublishesTheShareAndEmitsItsShortLinkOnce() {
        val urls = ArrayList<String>()
        SharingHelper().getShareUrl().subscribe { urls += it }
        idleUntil { urls.isNotEmpty() }
        assertTrue(urls.single().startsWith("https://"))
        // The server speaks plain HTTP, so the https link is turned back to http before it is
        // opened.
        val shortLink = URL(urls.single().replaceFirst("https://", "http://")).openConnection() as HttpURLConnection
        // With redirects off, the short link's Location header gives the long share URL.
        shortLink.instanceFollowRedirects = false
        val shareUrl = Uri.parse(shortLink.getHeaderField("Location"))
        val scn = shareUrl.getQueryParameter("scn")
        // The scn in that URL must be the channel the server granted to its spam key.
        assertEquals(scn, server.grants[shareUrl.getQueryParameter("spam")])
        // Exactly one message was published on that channel, and it contains this install's sync
        // channel id.
        assertTrue(server.history[scn]!!.single().contains(LocalUser.syncChannelId()))
    }

    @Test
    fun aFailedTokenRequestPublishOrShorteningEndsTheShareUrlWithAnError() {
        // Starting and then stopping a server gives a host whose port no longer answers.
        val dead = StandInServer().apply { stop() }.host
        for ((name, value) in listOf("pamTokenUrl" to "http://$dead", "pubNubOrigin" to dead, "tinyUrlApi" to "http://$dead")) {
            // Each round points every setting at the live server again, then breaks just one step
            // of the chain.
            server.pointSettingsHere()
            System.setProperty("insecticide.$name", value)
            var error: Throwable? = null
            SharingHelper().getShareUrl().subscribe({}, { error = it })
            idleUntil { error != null }
        }
    }

    @Test
    fun getQueryMapDecodesPairsAndSkipsMalformedOnes() {
        // In this trace, b's plus becomes a space and c's %2B becomes a plus. e (empty value), f
        // (two equals signs) and the trailing empty pair are dropped, and the later d wins.
        assertEquals(mapOf("a" to "1", "b" to "x y", "c" to "x+y", "d" to "3"), YoutubeHelper.getQueryMap("a=1&b=x+y&c=x%2By&e=&f=g=h&d=2&d=3&"))
    }

    @Test
    fun extractVideoUriFindsOnlyTheGivenQuality() {
        val links = SparseArray<String>().apply { put(22, "v22") }
        assertEquals(Uri.parse("v22"), YoutubeHelper.extractVideoUri(22, links))
        assertNull(YoutubeHelper.extractVideoUri(18, links))
    }

    @Test
    fun theFirstCountrysVideosServeOtherLocales() {
        // Expects DE's videos, which AppCountry also gives for any country it does not list.
        assertEquals(listOf("deService01"), YoutubeHelper.getUrls())
        assertEquals("deSafety001", YoutubeHelper.getUrl(Field.SAFETY_VIDEO))
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun theDeviceLocalesCountryHasItsOwnVideos() {
        assertEquals(listOf("frService01"), YoutubeHelper.getUrls())
        // FR has no safety-video link, so CountryConfiguration gives null and getUrl is expected
        // to return an empty string.
        assertEquals("", YoutubeHelper.getUrl(Field.SAFETY_VIDEO))
    }
}

/** The README's example (not in `mvn test`): each job, printing what comes back. */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val server = startStandIn()
        val product = ShopType("4006381333931")
        server.shops[product.ean] = listOf(mapOf("rname" to "Garden shop", "rurl" to "https://garden.example", "rlogo" to "logo.png"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        println("1. " + convertResultToShopList(product, RequestProviderExtentions.getOnlineShops(product).toBlocking().single()))
        SharingHelper.shareMail("ann@mail.example", "Pests", "<b>Look</b>")
        println("2. " + shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.extras)
        var shareUrl: String? = null
        SharingHelper().getShareUrl().subscribe { shareUrl = it }
        idleUntil { shareUrl != null }
        println("3. $shareUrl")
        println("4. " + YoutubeHelper.getQueryMap("v=deService01&t=a%2Bb+c"))
        println("5. " + YoutubeHelper.extractVideoUri(22, SparseArray<String>().apply { put(22, "https://v.example/22") }))
        println("6. " + YoutubeHelper.getUrls())
        println("7. " + YoutubeHelper.getUrl(Field.SAFETY_VIDEO))
        server.stop()
    }
}
