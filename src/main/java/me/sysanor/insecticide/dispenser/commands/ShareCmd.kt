package me.sysanor.insecticide.dispenser.commands

import com.fasterxml.jackson.databind.ObjectMapper

open class TokenCmd

/** [spam]: the auth key for publishing on the share channel [scn]. */
class SpamTokenCmd : TokenCmd() {
    var spam = ""
    var scn = ""
}

class ShareCmd(val spam: String, val syncChannel: String) {

    fun toJson(): String = ObjectMapper().writeValueAsString(this)
}
