/*
 * Sends state changes to a remote callback over a binder. onStateChanged writes the interface
 * token, the state and a fixed text, sends code 1 and waits for the reply, rethrowing any remote
 * exception. The remote field must be set before any call.
 */
package app.proxy.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CallbackProxy implements IServiceCallback {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onStateChanged(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IServiceCallback");
            data.writeInt(state);
            data.writeString("state changed");
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
