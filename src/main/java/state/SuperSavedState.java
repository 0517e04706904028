package state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

/**
 * Saved-state base that carries the superclass state; android.view.AbsSavedState does the work.
 */
public abstract class SuperSavedState extends AbsSavedState {
    protected SuperSavedState(Parcelable superState) {
        super(superState);
    }

    protected SuperSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
