/*
 * Holds three groups of static helpers and two abstract hooks for subclasses. The Rect functions
 * work on the View.FOCUS_* directions, and any other direction value throws
 * IllegalArgumentException. isInDirectionBounds and isBeamBeyond test overlap and reach,
 * majorAxisDistance and minorAxisDistance measure gaps, and isBestCandidate combines them to rank
 * two candidates. The Parcel writers emit id-tagged fields, each framed by beginObjectHeader and
 * finishObjectHeader so the body length is written back after the body. getDynamiteClassLoader
 * finds or starts a parked loader thread and keeps its context class loader in the two static
 * fields.
 */
package app.dynamite;

import token.NamedToken;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract only because of writeBytes and handleIntent; every other member is static and needs no
 * instance.
 */
public abstract class DynamiteUtils {
    /**
     * Result kept by getDynamiteClassLoader; while it is null, each call repeats the lookup.
     */
    public static ClassLoader cachedClassLoader;
    /**
     * Loader thread found or started by getDynamiteClassLoader; once it is non-null, later calls
     * skip the thread-group search.
     */
    public static Thread loaderThread;

    // Whether rect2 beats rect3 as the next focus target from rect in direction.
    public static boolean isBestCandidate(int direction, Rect rect, Rect rect2, Rect rect3) {
        boolean isInDirectionBounds = isInDirectionBounds(direction, rect, rect2);
        boolean isInDirectionBounds2 = isInDirectionBounds(direction, rect, rect3);
        // rect2 must overlap rect across the direction and rect3 must not, or rect2 never wins.
        // Example for DOWN with rect x 0..20: rect2 x 0..10 overlaps and rect3 x 50..60 does not,
        // so the checks go on.
        if (isInDirectionBounds2 || !isInDirectionBounds) {
            return false;
        }
        // Each branch tests rect's leading edge against rect3's far edge, and rect2 wins at once
        // when rect3 is not wholly past it. Example for DOWN: rect.bottom 50 and rect3.top 40 give
        // true.
        if (direction == View.FOCUS_LEFT) {
            if (rect.left < rect3.right) {
                return true;
            }
        } else if (direction == View.FOCUS_UP) {
            if (rect.top < rect3.bottom) {
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (rect.right > rect3.left) {
                return true;
            }
        } else if (direction == View.FOCUS_DOWN) {
            if (rect.bottom > rect3.top) {
                return true;
            }
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // LEFT and RIGHT end here with rect2 chosen, whatever the distances; only UP and DOWN go
        // on to compare gaps.
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }
        // rect2 wins when its gap is smaller than rect3's far-edge distance, floored at 1. Example
        // for DOWN: rect.bottom 50 and rect2.top 70 give 20, rect3.bottom 100 gives 50, and 20 <
        // 50. A gap of 0 still wins when the far distance is 0 or less, since the floor makes the
        // test 0 < 1.
        int distanceInDirection = majorAxisDistance(direction, rect, rect2);
        int farEdgeDistance;
        if (direction == View.FOCUS_LEFT) {
            farEdgeDistance = rect.left - rect3.left;
        } else if (direction == View.FOCUS_UP) {
            farEdgeDistance = rect.top - rect3.top;
        } else if (direction == View.FOCUS_RIGHT) {
            farEdgeDistance = rect3.right - rect.right;
        } else if (direction == View.FOCUS_DOWN) {
            farEdgeDistance = rect3.bottom - rect.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return distanceInDirection < Math.max(1, farEdgeDistance);
    }

    /**
     * True when rect2 overlaps rect on the axis perpendicular to direction. Touching edges count
     * as overlap.
     */
    public static boolean isInDirectionBounds(int direction, Rect rect, Rect rect2) {
        // LEFT falls through to the vertical test below, which it shares with RIGHT, while UP and
        // DOWN test horizontal overlap. Example for UP: rect x 0..10 and rect2 x 10..20 share edge
        // 10 and count as overlapping.
        if (direction != View.FOCUS_LEFT) {
            if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                if (rect2.right >= rect.left && rect2.left <= rect.right) {
                    return true;
                }
                return false;
            }
            if (direction != View.FOCUS_RIGHT) {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
        }
        if (rect2.bottom >= rect.top && rect2.top <= rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Zero passes; any negative value throws IllegalArgumentException with no message.
     */
    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Throws NullPointerException carrying message when value is null, and otherwise does nothing.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * True when rect2 reaches further than rect in direction. For down, rect 0..50 against rect2
     * 10..60 qualifies, while rect2 10..50 does not.
     */
    public static boolean isBeamBeyond(int direction, Rect rect, Rect rect2) {
        if (direction != View.FOCUS_LEFT) {
            if (direction != View.FOCUS_UP) {
                if (direction != View.FOCUS_RIGHT) {
                    if (direction == View.FOCUS_DOWN) {
                        // rect2.top must lie below rect.top, or at or below rect.bottom, and
                        // rect2.bottom must lie below rect.bottom; the other branches mirror this
                        // on their own axis.
                        if ((rect.top < rect2.top || rect.bottom <= rect2.top) && rect.bottom < rect2.bottom) {
                            return true;
                        }
                        return false;
                    }
                    throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                }
                if ((rect.left < rect2.left || rect.right <= rect2.left) && rect.right < rect2.right) {
                    return true;
                }
                return false;
            }
            if ((rect.bottom > rect2.bottom || rect.top >= rect2.bottom) && rect.top > rect2.top) {
                return true;
            }
            return false;
        }
        // Example for LEFT: rect x 50..100 against rect2 x 30..80 qualifies, because 100 > 80 and
        // 50 > 30.
        if ((rect.right > rect2.right || rect.left >= rect2.right) && rect.left > rect2.left) {
            return true;
        }
        return false;
    }

    /**
     * Subclasses supply the byte sink, and failures surface as IOException.
     */
    public abstract void writeBytes(byte[] buffer, int offset, int length) throws IOException;

    /**
     * A null name is rejected by the Kotlin intrinsic before any token is built.
     */
    public static final NamedToken newNamedToken(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return new NamedToken(name);
    }

    /**
     * A null bundle writes nothing, not even a header, so the field is absent from the parcel;
     * every object writer below that takes a nullable value does the same.
     */
    public static void writeBundle(Parcel parcel, int id, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int beginObjectHeader = beginObjectHeader(parcel, id);
        parcel.writeBundle(bundle);
        finishObjectHeader(parcel, beginObjectHeader);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder iBinder) {
        if (iBinder == null) {
            return;
        }
        int beginObjectHeader = beginObjectHeader(parcel, id);
        parcel.writeStrongBinder(iBinder);
        finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * The Parcelable writes its own body using flags, and the header brackets whatever it writes.
     */
    public static void writeParcelable(Parcel parcel, int id, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            return;
        }
        int beginObjectHeader = beginObjectHeader(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, beginObjectHeader);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int beginObjectHeader = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Layout is the field header, then the element count, then for each element either 0 for null
     * or its byte size followed by its bytes.
     */
    public static void writeParcelableArray(Parcel parcel, int id, Parcelable[] parcelables, int flags) {
        if (parcelables == null) {
            return;
        }
        int beginObjectHeader = beginObjectHeader(parcel, id);
        int length = parcelables.length;
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            Parcelable parcelable = parcelables[index];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                // Each element is prefixed with its size, written after the element itself.
                int dataPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int dataPosition2 = parcel.dataPosition();
                parcelable.writeToParcel(parcel, flags);
                int dataPosition3 = parcel.dataPosition();
                // Seeks back to the placeholder 1, overwrites it with the element's byte count,
                // then returns to the end. Example: slot at 100 and element written from 104 to
                // 116, so 12 lands at 100 and writing resumes at 116.
                parcel.setDataPosition(dataPosition);
                parcel.writeInt(dataPosition3 - dataPosition2);
                parcel.setDataPosition(dataPosition3);
            }
        }
        finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Uses the same layout as writeParcelableArray, but every element is written with flags 0 and
     * cast to Parcelable, so an element of any other type throws ClassCastException.
     */
    public static void writeParcelableList(Parcel parcel, int id, List list) {
        if (list == null) {
            return;
        }
        int beginObjectHeader = beginObjectHeader(parcel, id);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            Parcelable parcelable = (Parcelable) list.get(index);
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                int dataPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int dataPosition2 = parcel.dataPosition();
                parcelable.writeToParcel(parcel, 0);
                int dataPosition3 = parcel.dataPosition();
                parcel.setDataPosition(dataPosition);
                parcel.writeInt(dataPosition3 - dataPosition2);
                parcel.setDataPosition(dataPosition3);
            }
        }
        finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Distance between the centres along the axis perpendicular to direction. Halving truncates, so
     * top 0 with height 5 gives centre 2.
     */
    public static int minorAxisDistance(int direction, Rect rect, Rect rect2) {
        int abs;
        // LEFT and RIGHT compare vertical centres, and UP and DOWN compare horizontal ones.
        // Example for LEFT: rect top 0 with height 10 has centre 5, rect2 top 20 with height 10
        // has centre 25, which gives 20.
        if (direction == View.FOCUS_LEFT) {
            abs = Math.abs((rect.top + rect.height() / 2) - (rect2.top + rect2.height() / 2));
        } else if (direction == View.FOCUS_UP) {
            abs = Math.abs((rect.left + rect.width() / 2) - (rect2.left + rect2.width() / 2));
        } else if (direction == View.FOCUS_RIGHT) {
            abs = Math.abs((rect.top + rect.height() / 2) - (rect2.top + rect2.height() / 2));
        } else if (direction != View.FOCUS_DOWN) {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        } else {
            abs = Math.abs((rect.left + rect.width() / 2) - (rect2.left + rect2.width() / 2));
        }
        return abs;
    }

    /**
     * Gap from rect's leading edge to rect2's facing edge in direction, clamped to 0 when they
     * overlap. Example moving right: rect.right=50 and rect2.left=70 give 20.
     */
    public static int majorAxisDistance(int direction, Rect rect, Rect rect2) {
        int near;
        int far;
        // UP and LEFT subtract rect2's far edge from rect's leading edge, for example rect.top -
        // rect2.bottom for UP. DOWN and RIGHT subtract rect's leading edge from rect2's near edge.
        // A negative difference means overlap and becomes 0.
        if (direction != View.FOCUS_LEFT) {
            if (direction != View.FOCUS_UP) {
                if (direction != View.FOCUS_RIGHT) {
                    if (direction != View.FOCUS_DOWN) {
                        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                    }
                    near = rect2.top;
                    far = rect.bottom;
                } else {
                    near = rect2.left;
                    far = rect.right;
                }
            } else {
                near = rect.top;
                far = rect2.bottom;
            }
        } else {
            near = rect.left;
            far = rect2.right;
        }
        return Math.max(0, near - far);
    }

    /**
     * Capacity that holds expectedSize entries under a 0.75 load factor. Below 3 it returns
     * expectedSize+1; 12 gives 17; from 2^30 on it saturates at Integer.MAX_VALUE. Negative input
     * comes back unchanged.
     */
    public static int nextCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                return expectedSize + 1;
            }
            if (expectedSize < 1073741824) {
                // The float division and the int cast truncate, so 4 gives 4/0.75 + 1 = 6.33,
                // which becomes 6.
                return (int) ((expectedSize / 0.75f) + 1.0f);
            }
            return Integer.MAX_VALUE;
        }
        return expectedSize;
    }

    /**
     * Zig-zag decoding: the unsigned shift recovers the magnitude, and XOR with 0 or with all ones
     * restores the sign. So 0→0, 1→-1, 2→1 and 3→-2.
     */
    public static long decodeZigZagLong(long value) {
        return (value >>> 1) ^ (-(value & 1));
    }

    public static void writeIntPair(Parcel parcel, int id, int size) {
        // Puts size in the high 16 bits and id in the low 16. id must lie in 0..65535 or it
        // overwrites size's bits. For example, id=5 and size=8 write 0x00080005.
        parcel.writeInt((size << 16) | id);
    }

    // Writes the field header with a placeholder length; finishObjectHeader fills it in.
    public static int beginObjectHeader(Parcel parcel, int id) {
        // The field id sits in the low 16 bits, with the high 16 bits all set, so id must fit in
        // 16 bits.
        parcel.writeInt(id | (-65536));
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * start must be the value from beginObjectHeader, because the length slot sits 4 bytes before
     * it. A body from 16 to 40 writes 24, then writing resumes at 40.
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int dataPosition = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(dataPosition - start);
        // Restoring the end position makes later writes append after the body instead of over it.
        parcel.setDataPosition(dataPosition);
    }

    public abstract Object handleIntent(int i, Intent intent);

    /**
     * The 32-bit form of decodeZigZagLong, where 4 gives 2 and 5 gives -3.
     */
    public static int decodeZigZag(int value) {
        return (value >>> 1) ^ (-(value & 1));
    }

    /**
     * Synchronized on the class, so callers within this class loader run the lookup one at a time.
     * A null result is stored as null, so only a non-null loader actually ends the repeated work.
     */
    public static synchronized ClassLoader getDynamiteClassLoader() {
        if (cachedClassLoader == null) {
            Thread thread = loaderThread;
            ClassLoader classLoader = null;
            if (thread == null) {
                // The search starts from the main thread's group; if that is null, nothing is
                // searched and loaderThread stays null.
                ThreadGroup threadGroup = Looper.getMainLooper().getThread().getThreadGroup();
                if (threadGroup != null) {
                    // Void.class comes from the boot class loader and is shared across the
                    // process. This lock therefore also serializes copies of this class loaded by
                    // other class loaders, each of which has its own static fields.
                    synchronized (Void.class) {
                        try {
                            int activeGroupCount = threadGroup.activeGroupCount();
                            ThreadGroup[] groups = new ThreadGroup[activeGroupCount];
                            threadGroup.enumerate(groups);
                            ThreadGroup loaderGroup = null;
                            for (int i = 0; i < activeGroupCount; i++) {
                                ThreadGroup group = groups[i];
                                // An existing child group named dynamiteLoader is reused;
                                // otherwise one is created under the main thread's group.
                                if ("dynamiteLoader".equals(group.getName())) {
                                    loaderGroup = group;
                                    break;
                                }
                            }
                            if (loaderGroup == null) {
                                loaderGroup = new ThreadGroup(threadGroup, "dynamiteLoader");
                            }
                            int activeCount = loaderGroup.activeCount();
                            Thread[] threads = new Thread[activeCount];
                            loaderGroup.enumerate(threads);
                            Thread found = null;
                            for (int i2 = 0; i2 < activeCount; i2++) {
                                Thread candidate = threads[i2];
                                // A running thread named GmsDynamite is reused. Otherwise a new
                                // LoaderThread is started, which lowers its priority and waits on
                                // its own monitor until interrupted.
                                if ("GmsDynamite".equals(candidate.getName())) {
                                    found = candidate;
                                    break;
                                }
                            }
                            if (found != null) {
                                thread = found;
                            } else {
                                thread = new LoaderThread(loaderGroup, "GmsDynamite");
                                // The new thread's context class loader starts out null, so the
                                // read below returns null for it.
                                thread.setContextClassLoader(null);
                                thread.start();
                            }
                        } catch (SecurityException e) {
                            Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.getMessage());
                        }
                    }
                }
                loaderThread = thread;
            }
            if (thread != null) {
                // LoaderThread releases this monitor while it waits, so the lock can be taken
                // here.
                synchronized (thread) {
                    try {
                        classLoader = loaderThread.getContextClassLoader();
                    } catch (SecurityException e) {
                        Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.getMessage());
                    }
                }
            }
            cachedClassLoader = classLoader;
        }
        return cachedClassLoader;
    }
}
