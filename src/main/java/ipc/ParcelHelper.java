/*
 * writeInterface puts the interface's binder in the parcel, so the reader can take it back with
 * readStrongBinder.
 */
package ipc;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelHelper {
    private ParcelHelper() {
    }

    /** Writes the interface's binder; a null interface is written as a null binder. */
    public static void writeInterface(Parcel parcel, IInterface iface) {
        parcel.writeStrongBinder(iface == null ? null : iface.asBinder());
    }
}
