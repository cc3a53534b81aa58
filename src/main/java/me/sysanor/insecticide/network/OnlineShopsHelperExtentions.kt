/*
 * Turns an online-shops response into Shop values, one per entry of its d list, built from each
 * entry's rname, rurl and rlogo.
 */
package me.sysanor.insecticide.network

import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse
import me.sysanor.insecticide.models.shop.Shop
import me.sysanor.insecticide.models.shop.ShopType

object OnlineShopsHelperExtentions {

    fun convertResultToShopList(shopType: ShopType, response: OnlineShopsResponse?): List<Shop> {
        KViewExtensions.log(this, "[convertResultToShopList] response?.d: " + response?.d)
        // A null response and a null d both end here with an empty list, while an empty d gives an
        // empty list through the map.
        if (response?.d == null) return emptyList()

        val list = response.d!!.map { Shop(it.rname, it.rurl, it.rlogo) }

        KViewExtensions.log(this, "[convertResultToShopList] list: " + list)

        return list
    }
}
