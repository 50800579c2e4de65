package b9

import okio.Buffer
import java.io.EOFException

/**
 * A byte buffer read from its head; the work is done by the okio [Buffer] it wraps.
 */
class b_2(private val buffer: Buffer = Buffer()) {

    /** The byte at [index], counted from the head; the buffer is left as it is. */
    fun getByte(index: Long): Byte = buffer[index]

    /** Removes [byteCount] bytes and decodes them as UTF-8. */
    @Throws(EOFException::class)
    fun readUtf8(byteCount: Long): String = buffer.readUtf8(byteCount)

    /** Discards [byteCount] bytes. */
    @Throws(EOFException::class)
    fun skip(byteCount: Long) {
        // Throws EOFException when fewer than byteCount bytes are held.
        buffer.skip(byteCount)
    }

    /** Appends the bytes of [source] from [startIndex] up to [endIndex]. */
    fun write(source: ByteArray, startIndex: Int, endIndex: Int): b_2 {
        // okio takes an offset and a count, so the exclusive end becomes a count: write(src, 2, 5)
        // appends 3 bytes.
        buffer.write(source, startIndex, endIndex - startIndex)
        // Returning this lets writes chain.
        return this
    }
}
