/*
 * Records how a task finished: its result and, when cancelled, the cause, plus optional handlers
 * that dispatchCancel hands to a CancelDispatcher.
 */
package task.state

internal data class CompletedState(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    /**
     * A state counts as cancelled only when a cause was stored; a result or handlers alone do not
     * count.
     */
    fun isCancelled(): Boolean = cancelCause != null
    /**
     * Runs the cancel handler and the cancellation callback, if present, with the given [cause].
     */
    fun dispatchCancel(dispatcher: CancelDispatcher<*>, cause: Throwable) {
        // The handler runs before the onCancellation callback, and null entries are skipped.
        cancelHandler?.let { dispatcher.invokeHandler(it, cause) }
        onCancellation?.let { dispatcher.invokeOnCancellation(it, cause) }
    }

    override fun toString(): String =
        "CompletedContinuation(result=$result, cancelHandler=$cancelHandler, onCancellation=$onCancellation, idempotentResume=$idempotentResume, cancelCause=$cancelCause)"
}
