package task.state

/**
 * Runs when the work it is attached to is cancelled.
 */
internal abstract class CancelHandler {
    abstract fun onCancelled(cause: Throwable?)
}
