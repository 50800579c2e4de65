package b9

import okio.ByteString

/**
 * An immutable byte string, kept as an okio [ByteString].
 */
class e_2(private val byteString: ByteString) {

    /** A copy of the bytes. */
    fun toByteArray(): ByteArray = byteString.toByteArray()
}
