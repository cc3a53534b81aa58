/*
 * Builds the Retrofit client for the online-shops service, whose single call returns an RxJava
 * Observable with the JSON parsed by Jackson.
 */
package me.sysanor.insecticide.network

import me.sysanor.insecticide.BuildConfig
import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

object RequestProvider {

    interface ShopsService {
        @GET("shops")
        fun getShops(@Query("ean") ean: String, @Query("wtbid") wtbid: String, @Query("date") date: String,
                     @Query("signature") signature: String): Observable<OnlineShopsResponse>
    }

    /**
     * The base URL is read when the service is created, so it must already be set and end with a
     * slash, as Retrofit requires; a null setting fails here.
     */
    fun createShopsService(): ShopsService = Retrofit.Builder().baseUrl(BuildConfig.onlineShopsUrl)
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(JacksonConverterFactory.create())
        .build().create(ShopsService::class.java)
}
