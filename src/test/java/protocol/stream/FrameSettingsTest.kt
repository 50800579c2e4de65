/*
 * Unit checks of FrameSettings and StreamResetException: each test builds fresh settings, so
 * nothing is shared between tests. The tests pin down the defaults of unset ids, read-back through
 * getters, indexing and isSet, a size that counts only set ids, and a merge that takes just the
 * other side's set values.
 */
package protocol.stream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FrameSettingsTest {
    @Test
    fun unsetSettingsGiveTheirDefaults() {
        val settings = FrameSettings()

        // Unset ids give fixed defaults here, but the header table size reports -1 rather than a
        // real size.
        assertEquals(-1, settings.getHeaderTableSize())
        assertEquals(65535, settings.initialWindowSize)
        assertEquals(Int.MAX_VALUE, settings.maxConcurrentStreams)
        // Max frame size takes a fallback argument: when unset, the 16384 passed in comes back,
        // and the merge test shows a set value replacing it.
        assertEquals(16384, settings.getMaxFrameSize(16384))
        assertEquals(0, settings.size)
    }

    @Test
    fun setValuesAreReadBackAndOutOfRangeIdsIgnored() {
        // set returns the settings, so calls chain. Of the four calls, MAX_ENTRIES and -1 are
        // rejected as ids, which leaves a size of 2.
        val settings = FrameSettings()
            .set(FrameSettings.HEADER_TABLE_SIZE, 4096)
            .set(FrameSettings.INITIAL_WINDOW_SIZE, 100)
            .set(FrameSettings.MAX_ENTRIES, 1)
            .set(-1, 1)

        assertEquals(4096, settings.getHeaderTableSize())
        assertEquals(100, settings.initialWindowSize)
        assertEquals(4096, settings[FrameSettings.HEADER_TABLE_SIZE])
        assertTrue(settings.isSet(FrameSettings.INITIAL_WINDOW_SIZE))
        assertFalse(settings.isSet(FrameSettings.MAX_FRAME_SIZE))
        assertEquals(2, settings.size)
    }

    @Test
    fun mergeCopiesOnlyTheOtherSideSetValues() {
        val settings = FrameSettings()
            .set(FrameSettings.HEADER_TABLE_SIZE, 1)
            .set(FrameSettings.MAX_CONCURRENT_STREAMS, 5)
        val other = FrameSettings()
            .set(FrameSettings.MAX_CONCURRENT_STREAMS, 9)
            .set(FrameSettings.MAX_FRAME_SIZE, 20000)

        settings.merge(other)

        assertEquals(1, settings.getHeaderTableSize())
        assertEquals(9, settings.maxConcurrentStreams)
        assertEquals(20000, settings.getMaxFrameSize(16384))
        // Three ids end up set. The own header size stays at 1, max concurrent streams is
        // overwritten from 5 to 9, and max frame size is added from the other side.
        assertEquals(3, settings.size)
    }

    @Test
    fun streamResetNamesItsErrorCode() {
        val e = StreamResetException(ErrorCode.REFUSED_STREAM)

        assertEquals(ErrorCode.REFUSED_STREAM, e.errorCode)
        // The message is the fixed prefix followed by the code's enum name.
        assertEquals("stream was reset: REFUSED_STREAM", e.message)
        // RFC 7540 section 7 numbers the codes 0x0 to 0xd in this order
        assertEquals((0..13).toList(), ErrorCode.values().map { it.code })
    }
}
