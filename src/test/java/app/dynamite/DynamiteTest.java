/*
 * Robolectric tests for focus geometry, the safe-parcel writers with their zig-zag and capacity
 * helpers, the loader thread that supplies a class loader, and the loader proxies. The proxies are
 * driven against an in-process BaseStub that records each transaction. Within each test the
 * asserts run in order, and later ones rely on state left by earlier calls.
 */
package app.dynamite;

import static app.dynamite.DynamiteUtils.*;
import static org.junit.Assert.*;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.remote.RemoteModuleProxy;
import app.remote.RemoteModuleService;

import ipc.BaseStub;
import ipc.BinderProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamiteTest {
    @Test
    public void focusGeometry() {
        Rect from = new Rect(0, 100, 50, 150);
        Rect outOfBeam = new Rect(100, 40, 150, 60);
        assertTrue(isBestCandidate(View.FOCUS_UP, from, new Rect(0, 50, 50, 90), outOfBeam));
        assertFalse(isBestCandidate(View.FOCUS_UP, from, new Rect(0, 0, 50, 20), outOfBeam));
        assertTrue(isBeamBeyond(View.FOCUS_DOWN, new Rect(0, 0, 10, 50), new Rect(0, 10, 10, 60)));
        // 20 is the gap from the source's right edge at 50 to the target's left edge at 70.
        assertEquals(20, majorAxisDistance(View.FOCUS_RIGHT, new Rect(0, 0, 50, 10), new Rect(70, 0, 90, 10)));
        // 13 comes from comparing vertical centres with integer halving: 0 + 5/2 = 2 against 10 +
        // 10/2 = 15.
        assertEquals(13, minorAxisDistance(View.FOCUS_RIGHT, new Rect(0, 0, 10, 5), new Rect(0, 10, 10, 20)));
        Rect r = new Rect();
        // Direction 0 is none of the View.FOCUS_ constants, so every helper must reject it with
        // IllegalArgumentException.
        for (ThrowingRunnable bad : new ThrowingRunnable[] {() -> isInDirectionBounds(0, r, r),
                () -> isBeamBeyond(0, r, r), () -> majorAxisDistance(0, r, r), () -> minorAxisDistance(0, r, r)}) {
            assertThrows(IllegalArgumentException.class, bad);
        }
    }

    /**
     * A length-prefixed field starts with its id in the low 16 bits and 0xFFFF above, then the
     * payload length in bytes.
     */
    private static void header(Parcel p, int id, int length) {
        assertEquals(id | 0xFFFF0000, p.readInt());
        assertEquals(length, p.readInt());
    }

    @Test
    public void safeParcelWriters() {
        Parcel p = Parcel.obtain();
        writeBundle(p, 1, null);
        writeBinder(p, 1, null);
        writeParcelable(p, 1, null, 0);
        writeString(p, 1, null);
        writeParcelableArray(p, 1, null, 0);
        writeParcelableList(p, 1, null);
        assertEquals(0, p.dataSize());
        writeString(p, 3, "ab");
        writeParcelableArray(p, 4, new Parcelable[] {new Rect(1, 2, 3, 4), null}, 0);
        writeParcelableList(p, 5, Arrays.asList(new Rect(5, 6, 7, 8)));
        writeIntPair(p, 5, 8);
        p.setDataPosition(0);
        // 12 bytes: the string's length int, then 'a', 'b' and a terminator as UTF-16, padded from
        // 6 to 8.
        header(p, 3, 12);
        assertEquals("ab", p.readString());
        // 28 bytes = count 4 + size marker 4 + Rect 16 + null marker 4; a null element is written
        // as a single 0.
        header(p, 4, 28);
        assertEquals(2, p.readInt());
        assertEquals(16, p.readInt());
        assertEquals(new Rect(1, 2, 3, 4), Rect.CREATOR.createFromParcel(p));
        assertEquals(0, p.readInt());
        header(p, 5, 24);
        assertEquals(1, p.readInt());
        assertEquals(16, p.readInt());
        assertEquals(new Rect(5, 6, 7, 8), Rect.CREATOR.createFromParcel(p));
        // A short field is one int, with id 5 in the low 16 bits, 8 in the high 16 and no separate
        // length.
        assertEquals(0x00080005, p.readInt());
        p.recycle();

        // Zig-zag decoding: 3 >>> 1 is 1 and the low bit 1 gives mask -1, so 1 ^ -1 = -2; -1L
        // decodes to Long.MIN_VALUE the same way.
        assertEquals(-2, decodeZigZag(3));
        assertEquals(Long.MIN_VALUE, decodeZigZagLong(-1L));
        assertEquals(17, nextCapacity(12));
        assertEquals(Integer.MAX_VALUE, nextCapacity(1 << 30));
        assertThrows(IllegalArgumentException.class, () -> checkNonNegative(-1));
        assertEquals("x", assertThrows(NullPointerException.class, () -> checkNotNull(null, "x")).getMessage());
        assertEquals("a", newNamedToken("a").name);
        assertTrue(assertThrows(NullPointerException.class, () -> newNamedToken(null)).getMessage().contains("name"));
    }

    @Test
    public void loaderThreadGivesClassLoader() throws Exception {
        cachedClassLoader = null;
        loaderThread = null;
        // A new parked thread has no class loader yet.
        assertNull(getDynamiteClassLoader());
        Thread thread = loaderThread;
        assertTrue(thread instanceof LoaderThread);
        ClassLoader loader = getClass().getClassLoader();
        thread.setContextClassLoader(loader);
        loaderThread = null;
        // Found again in its group; then the loader is cached.
        assertSame(loader, getDynamiteClassLoader());
        assertSame(thread, loaderThread);
        thread.setContextClassLoader(null);
        assertSame(loader, getDynamiteClassLoader());
        // Interrupting lets the parked thread finish; the join waits at most five seconds before
        // the thread is checked as ended.
        thread.interrupt();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void remoteModuleCalls() throws Exception {
        List<String> calls = new ArrayList<>();
        // The fake loader logs the code, whether the first binder is non-null, the name, the int
        // (int and long for code 7) and whether a trailing binder came. It then echoes the first
        // binder, or a fresh Binder for code 4.
        BaseStub loader = new BaseStub("test.Loader") {
            @Override
            public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
                IBinder first = data.readStrongBinder();
                String name = data.readString();
                String rest = code == 7 ? data.readInt() + "," + data.readLong() : "" + data.readInt();
                calls.add(code + ":" + (first != null) + name + rest + (data.readStrongBinder() != null));
                reply.writeNoException();
                reply.writeStrongBinder(code == 4 ? new Binder() : first);
                return true;
            }
        };
        RemoteModuleService local = new RemoteModuleService() { };
        RemoteLoaderProxyV1 v1 = new RemoteLoaderProxyV1(loader, "test.Loader", 0);
        RemoteLoaderProxyV2 v2 = new RemoteLoaderProxyV2(loader, "test.Loader", 0);
        // Because the fake echoes the passed binder, each proxy call resolves it locally under
        // DESCRIPTOR and returns the very same object.
        assertSame(local, v1.createModuleFallback(local, "a", 1, local));
        assertSame(local, v1.createModuleAlternate(local, "b", 2, null));
        assertSame(local, v2.createModule(local, "c", 3));
        assertSame(local, v2.createModuleWithFallback(local, "d", 4, local));
        assertSame(local, v2.createModuleWithOptions(local, "e", true, 5L));
        // The fresh Binder has no local interface, so it comes back wrapped in RemoteModuleProxy.
        assertTrue(v2.queryModuleVersion(local, "f", 6) instanceof RemoteModuleProxy);
        // A missing or null trailing binder reads as false. createModule reuses code 2, and
        // createModuleWithOptions sends its boolean as int 1 before the long 5.
        assertEquals(Arrays.asList("2:truea1true", "3:trueb2false", "2:truec3false",
                "8:trued4true", "7:truee1,5false", "4:truef6false"), calls);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("other");
        // The wrong token is rejected before dispatch, so the call list stays at six entries.
        assertThrows(SecurityException.class, () -> new BinderProxy(loader).transactAndReadException(data, 2));
        assertEquals(6, calls.size());
        FixedModuleSelector selector = new FixedModuleSelector(7);
        assertEquals(7, selector.getLocalVersion(null, "k"));
        assertEquals(0, selector.selectModuleVersion(null, "k", true));
        assertEquals(0L, new ZeroLongLocal().get());
    }
}
