package task.state

/**
 * Hands a cancellation cause to the handler and to the cancellation callback of a completed state.
 */
internal open class CancelDispatcher<T> {
    fun invokeHandler(handler: CancelHandler, cause: Throwable) {
        handler.onCancelled(cause)
    }

    fun invokeOnCancellation(onCancellation: (cause: Throwable) -> Unit, cause: Throwable) {
        onCancellation(cause)
    }
}
