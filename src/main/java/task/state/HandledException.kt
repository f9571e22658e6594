/*
 * Wraps a failure cause with a handled flag that flips at most once, from 0 to 1, through an
 * atomic field updater on a volatile int.
 */
package task.state

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal open class HandledException(
    @JvmField val cause: Throwable, handled: Boolean = false
) {
    @Volatile
    private var _handled = if (handled) 1 else 0

    fun isHandled(): Boolean = handledUpdater.get(this) != 0

    /**
     * Returns true only for the one caller whose swap succeeds.
     */
    fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "${DebugNames.nameOf(this)}[$cause]"

    companion object {
        private val handledUpdater =
            AtomicIntegerFieldUpdater.newUpdater(
                HandledException::class.java,
                "_handled"
            )
    }
}
