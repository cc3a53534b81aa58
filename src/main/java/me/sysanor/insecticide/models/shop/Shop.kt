/*
 * Shop is one converted shop entry, and ShopType carries the EAN being queried.
 */
package me.sysanor.insecticide.models.shop

data class Shop(val name: String?, val url: String?, val logo: String?)

class ShopType(val ean: String)
