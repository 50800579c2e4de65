package protocol.stream

/**
 * Settings of a connection: up to [MAX_ENTRIES] values keyed by id, each either set or unset.
 */
class FrameSettings {
    /** Bitfield of which settings have values.  */
    private var flags = 0
    /**
     * Indexed by setting id; a slot only counts as configured when its bit in flags is set.
     */
    private val values: IntArray =  IntArray(MAX_ENTRIES)
    /**
     * Copies only the settings set in other, overwriting ours; settings unset there keep their
     * current values here.
     */
    fun merge(other: FrameSettings) {
        for (i in 0 until MAX_ENTRIES) {
            if (other.isSet(i)) {
                set(i, other[i])
            }
        }
    }

    operator fun set(id: Int, value: Int): FrameSettings {
        // Ids outside 0 until MAX_ENTRIES are ignored, so one shift stays within the Int bitfield.
        if (id < 0 || id >= values.size) {
            // Discard unknown settings attributed id.
            return this
        }
        flags = flags or (1 shl id)
        values[id] = value
        return this
    }

    /** Returns the configured value for `id`, or 0 if unset.  */
    operator fun get(id: Int): Int {
        return values[id]
    }

    /**
     * Returns the header table size, or -1 if unset.
     */
    fun getHeaderTableSize(): Int {
        // Unset yields -1, not the 0 that get would return.
        return if (flags and (1 shl HEADER_TABLE_SIZE) != 0) values[HEADER_TABLE_SIZE] else -1
    }

    /**
     * Falls back to 65535 when the peer never sent this setting.
     */
    val initialWindowSize: Int
        get() = if (flags and (1 shl INITIAL_WINDOW_SIZE) != 0) values[INITIAL_WINDOW_SIZE] else 65535

    /**
     * Unset means no limit, reported as Int.MAX_VALUE.
     */
    val maxConcurrentStreams: Int
        get() = if (flags and (1 shl MAX_CONCURRENT_STREAMS) != 0) values[MAX_CONCURRENT_STREAMS]
        else Int.MAX_VALUE

    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (flags and (1 shl MAX_FRAME_SIZE) != 0) values[MAX_FRAME_SIZE] else defaultValue
    }

    /**
     * No range check: shl uses only the low five bits of id, so id 33 tests bit 1.
     */
    fun isSet(id: Int): Boolean {
        return flags and (1 shl id) != 0
    }

    /** Returns the number of settings that are set.  */
    val size: Int
        get() = Integer.bitCount(flags)

    companion object {
        const val MAX_ENTRIES = 10
        const val HEADER_TABLE_SIZE = 1
        const val MAX_CONCURRENT_STREAMS = 4
        const val MAX_FRAME_SIZE = 5
        const val INITIAL_WINDOW_SIZE = 7
    }
}
