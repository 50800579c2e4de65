package events;

/**
 * Sends named commands (JSON text and a byte range) to an engine and passes its events on to the
 * registered callbacks.
 */
public interface EventManager {
    void registerListener(EventCallback listener);

    void unregisterListener(EventCallback listener);

    /**
     * Only length bytes from offset are part of the command.
     */
    void send(String name, String json, byte[] data, int offset, int length);
}
