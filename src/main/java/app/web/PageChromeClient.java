/*
 * Declares no members; it serves only as a page chrome client type.
 */
package app.web;

public interface PageChromeClient {
}
