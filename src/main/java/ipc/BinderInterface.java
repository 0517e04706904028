package ipc;

import android.os.IInterface;

/**
 * Binder interface type shared by the proxy BinderProxy and the stub base BinderStub.
 */
public interface BinderInterface extends IInterface {
}
