/*
 * Client-side binder proxy whose two calls marshal the same four arguments and differ only in
 * transaction code, 2 or 3. Each call takes a parcel already carrying the interface token from
 * BaseProxy. It writes the first service binder, the string, the int and the second service binder
 * in that order, because the remote end reads them by position. It then transacts, reads the
 * reply's strong binder back as a ModuleHandle through RemoteModuleService.asInterface, and
 * recycles the reply.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.remote.ModuleHandle;
import app.remote.RemoteModuleService;

import com.google.android.gms.internal.measurement.BaseProxy;

import ipc.ParcelHelper;

public final class RemoteLoaderProxyV1 extends BaseProxy {
    public RemoteLoaderProxyV1(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    public final ModuleHandle createModuleFallback(RemoteModuleService remoteModuleService, String str, int i, RemoteModuleService remoteModuleService2) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelHelper.writeInterface(data, remoteModuleService);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeInterface(data, remoteModuleService2);
        // Uses transaction code 2; createModuleAlternate below sends identical arguments with code
        // 3.
        Parcel reply = transactAndReadException(data, 2);
        ModuleHandle result = RemoteModuleService.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final ModuleHandle createModuleAlternate(RemoteModuleService remoteModuleService, String str, int i, RemoteModuleService remoteModuleService2) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelHelper.writeInterface(data, remoteModuleService);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeInterface(data, remoteModuleService2);
        Parcel reply = transactAndReadException(data, 3);
        ModuleHandle result = RemoteModuleService.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
