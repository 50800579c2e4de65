/*
 * Declares no members; any class can implement this renderer type.
 */
package app.render;

public interface Renderer {
}
