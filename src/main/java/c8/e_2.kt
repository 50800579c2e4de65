/*
 * Extends b_2 and c_2 with external, infix, inline and operator flags, restating isSuspend.
 */
package c8

import n7.c_2

public interface e_2<out R> : b_2<R>, c_2<R> {

    public val isExternal: Boolean

    public val isInfix: Boolean

    public val isInline: Boolean

    public val isOperator: Boolean

    override val isSuspend: Boolean
}
