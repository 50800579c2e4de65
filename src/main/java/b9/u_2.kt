package b9

/**
 * A byte string held as segments. The first [segments]().size entries of the directory are the
 * cumulative end offsets of the segments, the next ones each segment's start position in its
 * array.
 */
class u_2(private val segments: Array<ByteArray>, private val directory: IntArray) {

    /**
     * Returns the held array itself, so changes to it are seen by this object.
     */
    fun directory(): IntArray = directory

    fun segments(): Array<ByteArray> = segments
}
