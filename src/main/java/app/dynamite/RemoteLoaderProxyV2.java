/*
 * Binder proxy with four module calls told apart by transaction code: createModule 2,
 * queryModuleVersion 4, createModuleWithOptions 7 and createModuleWithFallback 8. Every call
 * follows the same sequence. A parcel bearing the token comes from BaseProxy, then the service
 * binder, the string and the per-call values are written, a transaction reads any exception, and
 * the reply's strong binder becomes a ModuleHandle before the reply is recycled. The remote side
 * reads the arguments in this order, so the order must not change.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.remote.ModuleHandle;
import app.remote.RemoteModuleService;

import com.google.android.gms.internal.measurement.BaseProxy;

import ipc.ParcelHelper;

public final class RemoteLoaderProxyV2 extends BaseProxy {
    public RemoteLoaderProxyV2(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    public final ModuleHandle createModule(RemoteModuleService remoteModuleService, String str, int i) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelHelper.writeInterface(data, remoteModuleService);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = transactAndReadException(data, 2);
        ModuleHandle result = RemoteModuleService.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final ModuleHandle createModuleWithFallback(RemoteModuleService remoteModuleService, String str, int i, RemoteModuleService remoteModuleService2) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelHelper.writeInterface(data, remoteModuleService);
        data.writeString(str);
        data.writeInt(i);
        // Apart from the transaction code, the only difference from createModule is this second
        // service binder, written after the int.
        ParcelHelper.writeInterface(data, remoteModuleService2);
        Parcel reply = transactAndReadException(data, 8);
        ModuleHandle result = RemoteModuleService.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final ModuleHandle queryModuleVersion(RemoteModuleService remoteModuleService, String str, int i) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelHelper.writeInterface(data, remoteModuleService);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = transactAndReadException(data, 4);
        ModuleHandle result = RemoteModuleService.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final ModuleHandle createModuleWithOptions(RemoteModuleService remoteModuleService, String str, boolean flag, long value) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelHelper.writeInterface(data, remoteModuleService);
        data.writeString(str);
        // The boolean travels as an int, 1 for true and 0 for false, followed by the 8-byte long.
        data.writeInt(flag ? 1 : 0);
        data.writeLong(value);
        Parcel reply = transactAndReadException(data, 7);
        ModuleHandle result = RemoteModuleService.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
