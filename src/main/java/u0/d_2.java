package u0;

import android.os.IInterface;

/**
 * Binder interface type shared by the proxy b_2 and the stub base c.
 */
public interface d_2 extends IInterface {
}
