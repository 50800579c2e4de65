/*
 * Two layout resource ids, kept as literal int constants.
 */
package plugins;

public final class PluginLayouts {
    public static final int inputCodeCharge = 2131492872;

    public static final int qrCode = 2131492873;
}
