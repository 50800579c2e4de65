/*
 * Binary-searches a sorted IntArray range, returning the match or -(insertion point + 1), and maps
 * an offset to a segment index through directory().
 */
package codec

import b9.u_2

fun IntArray.binarySearchSegment(element: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high).ushr(1)
        val midVal = this[mid]
        when {
            midVal < element -> low = mid + 1
            midVal > element -> high = mid - 1
            else -> return mid
        }
    }
    return -(low + 1)
}

fun u_2.segmentIndexOf(offset: Int): Int {
    // Searching offset + 1 in directory [3, 7], offset 2 hits index 0, while offset 3 misses with
    // -2 and inv turns that into 1.
    return this.directory().binarySearchSegment(offset + 1, 0, this.segments().size).let {
        if (it >= 0) it else it.inv()
    }
}
