/*
 * Formats a PubNub status's operation, category, error flag and status code, and gives null for a
 * null status.
 */
package me.sysanor.insecticide.misc

import com.pubnub.api.models.consumer.PNStatus

object PubNubExtensions {

    fun toReadableString(status: PNStatus?) = status?.run { "$operation $category error=$isError statusCode=$statusCode" }
}
