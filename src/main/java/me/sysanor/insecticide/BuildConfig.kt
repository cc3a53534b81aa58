/*
 * Every getter reads its property again on each access, so a value set later is picked up, and an
 * unset setting gives null.
 */
package me.sysanor.insecticide

/** Made by Android's build; here, settings: the system properties insecticide.<name>. */
object BuildConfig {
    private fun setting(name: String) = System.getProperty("insecticide.$name")

    val onlineShopsApiKey: String? get() = setting("onlineShopsApiKey")
    val onlineShopsUrl get() = setting("onlineShopsUrl")
    val pamTokenUrl get() = setting("pamTokenUrl")
    /**
     * An unset origin uses ps.pndsn.com, and only the exact value false turns secure connections
     * off.
     */
    val pubNubOrigin get() = setting("pubNubOrigin") ?: "ps.pndsn.com"
    val pubNubSecure get() = setting("pubNubSecure") != "false"
    val pubNubPublishKey get() = setting("pubNubPublishKey")
    val pubNubSubscribeKey get() = setting("pubNubSubscribeKey")
    val shareUrl get() = setting("shareUrl")
}
