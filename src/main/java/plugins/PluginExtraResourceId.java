/*
 * Holds a single fixed integer constant, id, for other code to reference.
 */
package plugins;

public final class PluginExtraResourceId {
    public static final int id = 2131755242;
}
