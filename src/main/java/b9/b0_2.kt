package b9

import okio.ByteString.Companion.encodeUtf8

/**
 * Stateless, so it may be called from any thread.
 */
object b0_2 {
    /** The UTF-8 bytes of [text]. */
    fun encodeUtf8(text: String): ByteArray = text.encodeUtf8().toByteArray()
}
