package kotlin.jvm.internal

import kotlin.reflect.KDeclarationContainer

/**
 * A declaration container that is backed by a Java [java.lang.Class].
 */
public interface ClassBasedDeclarationContainer : KDeclarationContainer {
    /**
     * Returns the [java.lang.Class] object of this container.
     */
    public val jClass: Class<*>
}
