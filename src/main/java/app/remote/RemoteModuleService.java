/*
 * Ties ModuleHandle to binder: construction attaches the instance under DESCRIPTOR, and
 * asInterface turns an incoming IBinder back into a handle.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;

import ipc.BaseStub;

/**
 * Local binder side of ModuleHandle. Calls are checked against DESCRIPTOR by BaseStub.
 */
public abstract class RemoteModuleService extends BaseStub implements ModuleHandle {
    public static final String DESCRIPTOR = "app.remote.ModuleHandle";

    public RemoteModuleService() {
        super(DESCRIPTOR);
    }

    /** The local object when the binder lives in this process, otherwise a proxy; null stays null. */
    public static ModuleHandle asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This finds an object only when it lives in this process and was attached under the same
        // descriptor; any other binder gets a RemoteModuleProxy.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ModuleHandle) {
            return (ModuleHandle) local;
        }
        return new RemoteModuleProxy(binder, DESCRIPTOR, 0);
    }
}
