/*
 * Declares no members; implementing it asks nothing of a listener.
 */
package app.web;

public interface PageListener {
}
