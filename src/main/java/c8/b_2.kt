package c8

/**
 * A callable whose result is of type R.
 */
public interface b_2<out R> {

    /** Whether calling it suspends. */
    public val isSuspend: Boolean
}
