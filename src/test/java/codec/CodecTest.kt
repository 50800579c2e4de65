/*
 * Unit tests for byte and text helpers over okio buffers: reading a UTF-8 line, binary search over
 * segment end offsets, finding the segment that holds an offset, counting UTF-16 chars for a
 * number of code points, reading hex digits and writing a slice of a byte string.
 */
package codec

import b9.b_2
import b9.e_2
import b9.u_2
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CodecTest {
    @Test
    fun readUtf8LineStripsLineEndAndSkipsIt() {
        val source = Buffer().writeUtf8("ab\r\ncd\n\nrest")
        val buffer = b_2(source)

        // Each argument is the index of the next \n in what remains: 3 in "ab\r\n", 2 in "cd\n"
        // and 0 in "\n". The line comes back without \r or \n, and both are consumed.
        assertEquals("ab", buffer.readUtf8Line(3))
        assertEquals("cd", buffer.readUtf8Line(2))
        assertEquals("", buffer.readUtf8Line(0))
        assertEquals("rest", source.readUtf8())
    }

    @Test
    fun binarySearchSegmentFindsOrGivesInsertionPoint() {
        val ends = intArrayOf(3, 7, 10)

        // A hit gives its index, and a miss gives −(insertion point + 1): 5 goes before 7 for −2,
        // and 11 goes after 10 for −4. The last argument is an exclusive end.
        assertEquals(1, ends.binarySearchSegment(7, 0, 3))
        assertEquals(-2, ends.binarySearchSegment(5, 0, 3))
        assertEquals(-4, ends.binarySearchSegment(11, 0, 3))
        // 10 lies outside the searched range
        assertEquals(-3, ends.binarySearchSegment(10, 0, 2))
    }

    @Test
    fun segmentIndexOfFindsTheSegmentHoldingAnOffset() {
        // Segments of 3 and 4 bytes end at cumulative offsets 3 and 7, so offsets 0 to 2 fall in
        // segment 0 and offsets 3 to 6 in segment 1.
        val bytes = u_2(arrayOf(ByteArray(3), ByteArray(4)), intArrayOf(3, 7, 0, 0))

        assertEquals(0, bytes.segmentIndexOf(0))
        assertEquals(0, bytes.segmentIndexOf(2))
        assertEquals(1, bytes.segmentIndexOf(3))
        assertEquals(1, bytes.segmentIndexOf(6))
    }

    @Test
    fun utf8CharsBeforeCountsUtf16Chars() {
        // 1-, 2-, 3- and 4-byte sequences; the last needs a surrogate pair
        val bytes = "a\u00e9\u20ac\ud83d\ude00\n".toByteArray()

        // The second argument counts code points: 3 covers a, é and € for 3 chars, 4 adds the
        // emoji's pair for 5, and 9 runs past all five code points for 6.
        assertEquals(0, utf8CharsBefore(bytes, 0))
        assertEquals(3, utf8CharsBefore(bytes, 3))
        assertEquals(5, utf8CharsBefore(bytes, 4))
        assertEquals(6, utf8CharsBefore(bytes, 9))
    }

    @Test
    fun utf8CharsBeforeRejectsControlAndMalformedSequences() {
        assertEquals(-1, utf8CharsBefore(byteArrayOf(0x61, 0x01, 0x62), 3))
        assertEquals(-1, utf8CharsBefore("\ufffd".toByteArray(), 1))
        // truncated two-byte sequence, overlong encoding of '/', lone continuation byte
        assertEquals(-1, utf8CharsBefore(byteArrayOf(0x61, 0xC3.toByte()), 2))
        assertEquals(-1, utf8CharsBefore(byteArrayOf(0xC0.toByte(), 0xAF.toByte()), 1))
        assertEquals(-1, utf8CharsBefore(byteArrayOf(0x80.toByte()), 1))
    }

    @Test
    fun hexDigitValueReadsBothCases() {
        assertEquals(7, hexDigitValue('7'))
        assertEquals(10, hexDigitValue('a'))
        assertEquals(15, hexDigitValue('F'))
        assertThrows(IllegalArgumentException::class.java) { hexDigitValue('g') }
    }

    @Test
    fun writeToAppendsTheByteString() {
        val sink = Buffer().writeUtf8(">")

        // 1 and 4 are the start and exclusive end over the bytes h, C3, A9, l, l, o, so they take
        // C3 A9 l, which is "é" followed by "l".
        e_2("h\u00e9llo".encodeUtf8()).writeTo(b_2(sink), 1, 4)

        assertEquals(">\u00e9l", sink.readUtf8())
    }
}
