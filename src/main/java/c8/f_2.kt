/*
 * Combines g_2 and a_2 and adds a parameterless get returning V.
 */
package c8

import x7.a_2

public interface f_2<V> : g_2<V>, a_2<V> {

    fun get(): V
}
