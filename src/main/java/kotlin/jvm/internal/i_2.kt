package kotlin.jvm.internal

/**
 * A function type with a known number of parameters.
 */
public interface i_2<R> : Function<R> {
    /**
     * The fixed number of parameters this function type takes.
     */
    val arity: Int
}
