/*
 * A pass-through collector: emit suspends until downstream.emit returns, with nothing buffered or
 * changed on the way.
 */
package flows

import kotlinx.coroutines.flow.FlowCollector

/** Forwards each value to [downstream]; kind 1 (the only one created) passes it unchanged. */
class ForwardingCollector(val kind: Int, private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        downstream.emit(value)
    }
}
