package measurement;

import kotlinx.coroutines.flow.Flow;

/** A flow whose values are forwarded to a downstream collector. */
public interface UpstreamFlow extends Flow<Object> {
}
