/*
 * Builds direct, native-order float buffers: allocateFloatBuffer yields size zeroed floats, while
 * toFloatBuffer and floatBufferOf copy the given values in.
 */
package symelin

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

@Suppress("NOTHING_TO_INLINE")
inline fun allocateFloatBuffer(size: Int): FloatBuffer = ByteBuffer.allocateDirect(size * Float.SIZE_BYTES)
    .order(ByteOrder.nativeOrder())
    .asFloatBuffer()
    .also { it.limit(it.capacity()) }

inline fun FloatArray.toFloatBuffer(): FloatBuffer = ByteBuffer.allocateDirect(size * Float.SIZE_BYTES)
    .order(ByteOrder.nativeOrder())
    .asFloatBuffer()
    .put(this)
    .apply { flip() }

fun floatBufferOf(vararg elements: Float): FloatBuffer = elements.copyOf().toFloatBuffer()
