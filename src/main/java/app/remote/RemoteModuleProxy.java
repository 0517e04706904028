/*
 * ModuleHandle backed by a binder, with all behaviour coming from BaseProxy, which is built from a
 * binder, a string and an int.
 */
package app.remote;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.BaseProxy;

public final class RemoteModuleProxy extends BaseProxy implements ModuleHandle {
    public RemoteModuleProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
