/*
 * Robolectric-run checks of the GL helpers. Float buffers must be direct, in native byte order and
 * positioned at zero. identityMatrix must overwrite a 16-float array in place and return that same
 * array.
 */
package symelin

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteOrder
import java.nio.FloatBuffer

@RunWith(RobolectricTestRunner::class)
class GlHelpersTest {
    /**
     * Uses absolute get(int) from the current position, so reading leaves the buffer's position
     * where it was.
     */
    private fun FloatBuffer.toArray() = FloatArray(remaining()) { get(position() + it) }

    @Test
    fun floatBuffersAreDirectNativeAndReadable() {
        val empty = allocateFloatBuffer(4)
        assertTrue(empty.isDirect)
        assertEquals(ByteOrder.nativeOrder(), empty.order())
        assertEquals(4, empty.capacity())
        assertEquals(4, empty.limit())

        val filled = floatArrayOf(1f, 2f, 3f).toFloatBuffer()
        assertEquals(0, filled.position())
        assertArrayEquals(floatArrayOf(1f, 2f, 3f), filled.toArray(), 0f)
        assertArrayEquals(floatArrayOf(4f, 5f), floatBufferOf(4f, 5f).toArray(), 0f)
    }

    @Test
    fun identityMatrixSetsIdentityInPlace() {
        // Filled with 7 so every off-diagonal zero has to be written by the call.
        val matrix = FloatArray(16) { 7f }

        assertSame(matrix, matrix.identityMatrix())
        // i % 5 == 0 picks indices 0, 5, 10 and 15, the diagonal of a 4x4 matrix.
        assertArrayEquals(FloatArray(16) { if (it % 5 == 0) 1f else 0f }, matrix, 0f)
        assertThrows(RuntimeException::class.java) { FloatArray(9).identityMatrix() }
    }
}
