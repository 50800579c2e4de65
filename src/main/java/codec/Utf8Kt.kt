/*
 * Measures how many UTF-16 chars a prefix of UTF-8 bytes spans, parses single hex digits and
 * copies toByteArray output into a b_2 buffer. The public functions only delegate;
 * countCharsBefore walks the array one sequence per pass, checking the lead byte, each
 * continuation byte and the decoded value before counting, and stops early with -1 or the count
 * reached so far.
 */
package codec

import b9.b_2
import b9.e_2

private const val REPLACEMENT_CODE_POINT = 0xFFFD
private const val MIN_SUPPLEMENTARY_CODE_POINT = 0x10000

fun utf8CharsBefore(bytes: ByteArray, codePointIndex: Int): Int =
    countCharsBefore(bytes, codePointIndex)

fun hexDigitValue(c: Char): Int = parseHexDigit(c)

@Suppress("NOTHING_TO_INLINE")
inline fun e_2.writeTo(buffer: b_2, startIndex: Int, endIndex: Int) {
    buffer.write(toByteArray(), startIndex, endIndex)
}

// Counts the UTF-16 chars of the first [codePointIndex] code points; -1 if one of them is a control
// char (other than \n and \r), U+FFFD or a malformed sequence.
private fun countCharsBefore(bytes: ByteArray, codePointIndex: Int): Int {
    val length = bytes.size
    var index = 0
    var codePointCount = 0
    var totalCharCount = 0

    while (index < length) {
        // result when the sequence starting at index is malformed
        val malformed = if (codePointCount == codePointIndex) totalCharCount else -1
        val b0 = bytes[index].toInt()
        val codePoint: Int
        val byteCount: Int

        when {
            b0 >= 0 -> {
                codePoint = b0
                byteCount = 1
            }

            // Bytes are signed here, so b0 shr 5 == -2 means the top three bits are 110, a
            // two-byte lead.
            b0 shr 5 == -2 -> {
                if (length <= index + 1) return malformed
                val b1 = bytes[index + 1].toInt()
                if (b1 and 0xC0 != 0x80) return malformed
                // The xors strip the 110 and 10 marker bits in one step; for bytes C3 A9 the
                // result is 0xE9.
                codePoint = b1 xor 0xF80 xor (b0 shl 6)
                // Values under 0x80 are overlong encodings of one-byte chars.
                if (codePoint < 0x80) return malformed
                byteCount = 2
            }

            // Top four bits 1110 mark a three-byte lead.
            b0 shr 4 == -2 -> {
                if (length <= index + 2) return malformed
                val b1 = bytes[index + 1].toInt()
                if (b1 and 0xC0 != 0x80) return malformed
                val b2 = bytes[index + 2].toInt()
                if (b2 and 0xC0 != 0x80) return malformed
                codePoint = b2 xor 0xFFFE1F80.toInt() xor (b1 shl 6) xor (b0 shl 12)
                if (codePoint < 0x800) return malformed
                if (codePoint in 0xD800..0xDFFF) return malformed
                byteCount = 3
            }

            // Top five bits 11110 mark a four-byte lead; continuation bytes and bytes from 0xF8 up
            // reach the else branch.
            b0 shr 3 == -2 -> {
                if (length <= index + 3) return malformed
                val b1 = bytes[index + 1].toInt()
                if (b1 and 0xC0 != 0x80) return malformed
                val b2 = bytes[index + 2].toInt()
                if (b2 and 0xC0 != 0x80) return malformed
                val b3 = bytes[index + 3].toInt()
                if (b3 and 0xC0 != 0x80) return malformed
                codePoint = b3 xor 0x381F80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
                if (codePoint > 0x10FFFF) return malformed
                if (codePoint in 0xD800..0xDFFF) return malformed
                if (codePoint < MIN_SUPPLEMENTARY_CODE_POINT) return malformed
                byteCount = 4
            }

            else -> return malformed
        }

        // The code point at position codePointIndex is decoded but never checked for control chars,
        // so codePointIndex 0 yields 0 for any non-empty input.
        if (codePointCount == codePointIndex) return totalCharCount
        codePointCount++
        if (codePoint != '\n'.code && codePoint != '\r'.code && isIsoControl(codePoint) ||
            codePoint == REPLACEMENT_CODE_POINT
        ) {
            return -1
        }
        // Code points from U+10000 take a surrogate pair in UTF-16, so U+1F600 adds 2 while U+00E9
        // adds 1.
        totalCharCount += if (codePoint < MIN_SUPPLEMENTARY_CODE_POINT) 1 else 2
        index += byteCount
    }

    // With codePointIndex at or past the code point count, the result covers the whole array.
    return totalCharCount
}

@Suppress("NOTHING_TO_INLINE")
private inline fun isIsoControl(code: Int): Boolean = code in 0..31 || code in 127..159


/**
 * Each index equals its digit value, so HEX_DIGIT_CHARS[11] is 'b'.
 */
internal val HEX_DIGIT_CHARS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Accepts either case, e.g. 'B' gives 11; any other char throws IllegalArgumentException.
 */
private fun parseHexDigit(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
}
