/*
 * transactAndReadException sends a prepared request over remote with flags 0, so the call blocks
 * until the reply arrives. It returns that reply already past its exception header, ready for the
 * result reads.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IBinder proxy that sends a transaction and returns the reply parcel.
 * The request parcel is always recycled; the reply only on failure.
 */
public final class BinderProxy implements BinderInterface, IInterface {
    public final IBinder remote;

    public BinderProxy(IBinder remote) { this.remote = remote; }

    @Override public final IBinder asBinder() { return remote; }

    /**
     * The caller owns the returned reply and must recycle it. readException rethrows a remote
     * failure locally before any reply data is read.
     */
    public final Parcel transactAndReadException(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            // The reply is recycled here only because it never reaches the caller.
            reply.recycle();
            throw e;
        } finally {
            // data is recycled on every path, success included, so callers must not touch it after
            // this call.
            data.recycle();
        }
        return reply;
    }
}
