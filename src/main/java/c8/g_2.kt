package c8

/**
 * A value holder of type V; f_2 adds its getter.
 */
public interface g_2<out V>
