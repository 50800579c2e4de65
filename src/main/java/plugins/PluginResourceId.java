/*
 * Holds a single fixed integer constant, id, for other code to reference.
 */
package plugins;

public final class PluginResourceId {
    public static final int id = 2131689515;
}
