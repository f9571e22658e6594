/*
 * Adapts a Disposable to both a CancelHandler and a function, so cancelling or invoking it
 * disposes the resource and ignores the cause.
 */
package task.state

/**
 * 释放资源适配器
 */
internal class DisposeHandler(
    private val disposable: Disposable
) : CancelHandler(), Function1<Throwable?, Unit> {
    override fun onCancelled(cause: Throwable?) {
        disposable.dispose()
    }

    override fun invoke(cause: Throwable?) {
        onCancelled(cause)
    }

    override fun toString(): String = "DisposeOnCancel[$disposable]"
}
