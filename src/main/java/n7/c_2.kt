package n7

/**
 * A function whose result is of type R.
 */
public interface c_2<out R>
