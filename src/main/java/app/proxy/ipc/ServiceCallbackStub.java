package app.proxy.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renvilia.fvpn.MainActivity;

/**
 * Binder stub the activity hands to the service so it can push state updates
 * back across the process boundary.
 */
public final class ServiceCallbackStub extends Binder implements IServiceCallback {
    public final MainActivity activity;

    public ServiceCallbackStub(MainActivity activity) {
        this.activity = activity;
        attachInterface(this, "com.renvilia.fvpn.IServiceCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user codes FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION carry the interface
        // token. System codes such as INTERFACE_TRANSACTION are handled without it.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.renvilia.fvpn.IServiceCallback");
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.renvilia.fvpn.IServiceCallback");
                return true;
            case 1:
                int state = data.readInt();
                // Discards the message string the proxy writes after the state.
                data.readString();
                onStateChanged(state);
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // Binder calls arrive on a binder thread, so the update is posted to the activity's
        // handler.
        activity.handler.post(new StateRunnable(this, state, 3));
    }
}
