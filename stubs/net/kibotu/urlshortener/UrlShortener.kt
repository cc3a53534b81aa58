// Stand-in for the url-shortener library: asks the TinyURL create API (setting insecticide.tinyUrlApi).
package net.kibotu.urlshortener

import java.net.URL
import java.net.URLEncoder
import rx.Observable

object UrlShortener {

    fun shortenUrlByTinyUrl(url: String): Observable<String> = Observable.fromCallable {
        val api = System.getProperty("insecticide.tinyUrlApi", "https://tinyurl.com/api-create.php")
        URL("$api?url=" + URLEncoder.encode(url, "UTF-8")).readText()
    }
}
