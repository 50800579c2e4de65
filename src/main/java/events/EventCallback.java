package events;

/**
 * Receives an engine's named events, each carrying JSON text and a byte range.
 */
public interface EventCallback {
    /**
     * An event's bytes are data from offset for length; the rest of the array is not part of it.
     */
    void onEvent(String name, String json, byte[] data, int offset, int length);
}
