/*
 * Declares no members; it stands only as a web page client type.
 */
package app.web;

public interface WebPageClient {
}
