package datastore

/** A cached store state; a higher [version] is newer. */
sealed class StateValue(val version: Int)

/** Nothing has been read yet. */
object Uninitialized : StateValue(-1)

/** The stored value as read or written at [version]. */
class DataState(val value: Any?, version: Int) : StateValue(version)

/** Reading failed; the next state replaces it. */
class ReadFailure(val error: Throwable, version: Int) : StateValue(version)

/** The store is closed; no later state replaces it. */
class FinalState(val error: Throwable, version: Int) : StateValue(version)
