/*
 * Declares no members; implementing it adds no state or behaviour.
 */
package app.web;

public interface WebPageState {
}
