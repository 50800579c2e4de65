/*
 * Holds four fixed integer constants, including the torchOff and torchOn pair, for other code to
 * reference.
 */
package plugins;

public final class PluginDrawables {
    public static final int firstId = 2131165275;

    public static final int secondId = 2131165288;

    public static final int torchOff = 2131165393;

    public static final int torchOn = 2131165400;
}
