/*
 * Equality and hashCode use only jClass, so two references with different module names compare
 * equal. members throws because full Kotlin reflection is not available.
 */
package kotlin.jvm.internal

/**
 * Container reference identified by its Java class and module name.
 */
class PackageReference(
    override val jClass: Class<*>,
    private val moduleName: String
): ClassBasedDeclarationContainer {
    override fun equals(other: Any?): Boolean {
        return other is PackageReference && jClass == other.jClass
    }
    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()
    override fun hashCode(): Int {
        return jClass.hashCode()
    }
    override fun toString(): String {
        return jClass.toString() + " (Kotlin reflection is not available)"
    }
}
