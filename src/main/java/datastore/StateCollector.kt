/*
 * A single-value store, read as a flow of values and changed through suspending transforms passed
 * to updateData.
 */
package datastore

import kotlinx.coroutines.flow.Flow

/** A store: its values as a flow, and atomic updates. */
interface StateCollector {
    val collector: Flow<Any?>

    /** Replaces the stored value with transform(current) and returns the new value. */
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
