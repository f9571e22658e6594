package task.state

internal object DebugNames {
    /**
     * The short class name of [value], e.g. "HandledException".
     */
    fun nameOf(value: Any): String = value::class.java.simpleName
}
