package app.layout.behavior;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import creators.IndexedCreator;
import state.SuperSavedState;

/**
 * Adds per-child Parcelable states, keyed by int, to the superclass state.
 */
public final class SavedState extends SuperSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new IndexedCreator(8);
    public SparseArray childStates;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Read order must mirror writeToParcel: count, then key array, then Parcelable array.
        int readInt = parcel.readInt();
        int[] iArr = new int[readInt];
        // readIntArray needs an array of exactly the written length, which is why the count is
        // written first.
        parcel.readIntArray(iArr);
        Parcelable[] readParcelableArray = parcel.readParcelableArray(classLoader);
        this.childStates = new SparseArray(readInt);
        for (int i = 0; i < readInt; i++) {
            this.childStates.append(iArr[i], readParcelableArray[i]);
        }
    }

    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        SparseArray sparseArray = this.childStates;
        // A null childStates is written as count 0, so reading it back gives an empty SparseArray,
        // not null.
        int size = sparseArray != null ? sparseArray.size() : 0;
        parcel.writeInt(size);
        int[] iArr = new int[size];
        Parcelable[] parcelableArr = new Parcelable[size];
        for (int i2 = 0; i2 < size; i2++) {
            iArr[i2] = this.childStates.keyAt(i2);
            parcelableArr[i2] = (Parcelable) this.childStates.valueAt(i2);
        }
        parcel.writeIntArray(iArr);
        parcel.writeParcelableArray(parcelableArr, i);
    }
}
