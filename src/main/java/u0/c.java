package u0;

import android.os.Binder;
import android.os.IInterface;

/**
 * Abstract binder base for d_2 implementations. Its a is always 0.
 */
public abstract class c extends Binder implements d_2, IInterface {
    public static final int a;

    static {
        a = 0;
    }
}
