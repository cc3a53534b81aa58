/*
 * Holds the JSON the shops service returns, where d and every shop field stay null when absent.
 */
package me.sysanor.insecticide.models.onlineShops

class OnlineShopsResponse {
    var d: List<OnlineShop>? = null

    class OnlineShop {
        var rname: String? = null
        var rurl: String? = null
        var rlogo: String? = null
    }
}
