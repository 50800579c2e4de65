package protocol.stream

import java.io.IOException

/**
 * Thrown when a stream was reset.
 */
class StreamResetException(
        /**
         * Returns the reason why the corresponding stream was reset.
         */
        @JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
