/*
 * Speech-package callback type with the same onEvent signature as its parent.
 */
package app.speech;

public interface EventListener extends events.EventCallback {
    void onEvent(String name, String json, byte[] data, int offset, int length);
}
