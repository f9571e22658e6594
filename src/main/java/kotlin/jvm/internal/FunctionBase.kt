package kotlin.jvm.internal

/**
 * A function type with a known number of parameters.
 */
public interface FunctionBase<R> : Function<R> {
    /**
     * The fixed number of parameters this function type takes.
     */
    val arity: Int
}
