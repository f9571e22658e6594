package kotlin.jvm.internal

import ei.d_2

/**
 * A declaration container that is backed by a Java [java.lang.Class].
 */
public interface ClassBasedDeclarationContainer : d_2 {
    /**
     * Returns the [java.lang.Class] object of this container.
     */
    public val jClass: Class<*>
}
