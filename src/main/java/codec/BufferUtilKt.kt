/*
 * Reads a line whose terminator byte sits at index newline, dropping a preceding carriage return
 * as well; e.g. newline 5 over "abcd" plus CR LF reads 4 bytes, "abcd", then skips 2.
 */
package codec

import b9.b0_2
import b9.b_2
import java.io.EOFException

@Throws(EOFException::class)
fun b_2.readUtf8Line(newline: Long): String {
    return when {
        newline > 0 && this.getByte(newline - 1) == '\r'.code.toByte() -> {
            val result = this.readUtf8(newline - 1)
            this.skip(2)
            result
        }

        else -> {
            val result = this.readUtf8(newline)
            this.skip(1)
            result
        }
    }
}

internal val HEX_DIGITS = b0_2.encodeUtf8("0123456789abcdef")
