/*
 * Holds two fixed integer constants, statusBar and secondId, for other code to reference.
 */
package plugins;

public final class PluginColors {
    public static final int statusBar = 2131034147;

    public static final int secondId = 2131034148;
}
