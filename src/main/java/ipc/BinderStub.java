/*
 * Joins Binder and BinderInterface so subclasses serve the interface directly; it adds no methods.
 */
package ipc;

import android.os.Binder;
import android.os.IInterface;

/**
 * Abstract binder base for BinderInterface implementations. Its a is always 0.
 */
public abstract class BinderStub extends Binder implements BinderInterface, IInterface {
    public static final int a;

    static {
        a = 0;
    }
}
