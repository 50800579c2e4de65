package plugins;

public final class PluginResourceIds {
    public static final int firstId = 2131492872;

    public static final int secondId = 2131492873;
}
