package task.state

/**
 * A resource that is released once it is no longer needed.
 */
internal fun interface Disposable {
    fun dispose()
}
