package x7

/**
 * A supplier of R values.
 */
public interface a_2<out R>
