/*
 * Both createFromParcel overloads and newArray switch on kind, and only kind 8 is handled,
 * yielding SavedState objects or arrays. The constructor accepts any other kind, which then throws
 * IllegalStateException on first use.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import app.layout.behavior.SavedState;

/**
 * Parcelable creator whose kind says which class it makes. Kind 8: app.layout.behavior.SavedState.
 */
public final class IndexedCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (kind) {
            case 8:
                return new SavedState(parcel, classLoader);
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The overload without a loader goes through the same switch, passing null as the class
        // loader.
        return createFromParcel(parcel, null);
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 8:
                return new SavedState[size];
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
