package app.remote;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Local binder side of ModuleHandle. Calls are checked against DESCRIPTOR by v0.a_2.
 */
public abstract class RemoteModuleService extends v0.a_2 implements ModuleHandle {
    public static final String DESCRIPTOR = "app.remote.ModuleHandle";

    public RemoteModuleService() {
        super(DESCRIPTOR);
    }

    /** The local object when the binder lives in this process, otherwise a proxy; null stays null. */
    public static ModuleHandle asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ModuleHandle) {
            return (ModuleHandle) local;
        }
        return new RemoteModuleProxy(binder, DESCRIPTOR, 0);
    }
}
