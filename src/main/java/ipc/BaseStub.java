/*
 * Base for binder services. The constructor attaches the instance under the given descriptor,
 * onTransact screens every call, and subclasses answer by overriding dispatchTransaction for their
 * own codes. Left as is, dispatchTransaction returns false, which onTransact passes back as an
 * unhandled transaction.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub that checks the interface token and hands transactions to {@link #dispatchTransaction}.
 */
public abstract class BaseStub extends Binder implements IInterface {
    public final int kind;

    public BaseStub(String descriptor) {
        this.kind = 1;
        attachInterface(this, descriptor);
    }

    /** Subclasses override to handle their transaction codes. */
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) { return false; }

    @Override
    public IBinder asBinder() { return this; }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // kind is always 1 from the constructor, so the default branch is never taken.
        switch (kind) {
            case 1:
                // Codes above LAST_CALL_TRANSACTION are system transactions and go to Binder first.
                // User codes must carry the matching interface token.
                if (code > LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) return true;
                } else {
                    // enforceInterface throws SecurityException when the caller wrote a different
                    // token, so dispatchTransaction never sees such a call; DynamiteTest sends the
                    // token "other" to check this.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return dispatchTransaction(code, data, reply);
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
