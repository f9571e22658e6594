package kotlin.jvm.internal

/**
 * A function type with a known number of parameters.
 */
public interface i_2<R> : mh.c_2<R> {
    /**
     * The fixed number of parameters this function type takes.
     */
    val arity: Int
}
