/*
 * Holds one global switch, a static boolean that starts false.
 */
package app.speech;

public class FeatureFlags {
    public static boolean enabled = false;
}
