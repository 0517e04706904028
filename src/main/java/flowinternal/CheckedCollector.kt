/*
 * Every emit runs two checks before forwarding: release() turns the collector off for good, and
 * the caller's coroutine context must equal collectContext exactly. A failed check throws
 * IllegalStateException, and nothing reaches downstream.
 */
package flowinternal

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/**
 * Passes values to [downstream] while checking that each emission comes from the collecting
 * coroutine and that the collector has not been released.
 */
class CheckedCollector(
    private val downstream: FlowCollector<Any?>,
    private val collectContext: CoroutineContext
) : FlowCollector<Any?> {

    /**
     * Volatile so a release on one thread is seen by the next emit on another.
     */
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector used after its collection ended" }
        check(currentCoroutineContext() == collectContext) {
            "Flow invariant is violated: emission from another coroutine"
        }
        downstream.emit(value)
    }

    /** Ends the collection: later emissions throw. */
    fun release() {
        released = true
    }
}
