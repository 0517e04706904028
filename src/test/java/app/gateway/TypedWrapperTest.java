/*
 * Exercises TypedWrapper, which is built through several constructors that take an int, an object,
 * or both, and then acts on whatever it was built around. Each test builds one kind and checks it
 * only through observable results: consent codes as text, content-info fields, a swipe-dismiss
 * animation, a data store's state, coroutine flows, measurement sessions, log output, and small
 * delegates such as a latch or an animator. Robolectric supplies working platform classes such as
 * View, Bundle and ClipData, and the shared application serves as their Context.
 */
package app.gateway;

import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;
import com.google.android.material.behavior.SwipeDismissBehavior;
import datastore.*;
import java.io.IOException;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowCollector;
import measurement.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TypedWrapperTest {

    /**
     * Robolectric's application, used as the Context for views and for the measurement context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void consentMapAndStatusCode() {
        var source = new EnumMap<ConsentType, ConsentValue>(ConsentType.class);
        source.put(ConsentType.AD_STORAGE, ConsentValue.MANIFEST);
        TypedWrapper consent = new TypedWrapper(source);
        // The source map is changed after wrapping and one entry is added through the wrapper, so
        // the expected "13004" fixes the combined result; a change in whether the wrapper shares
        // or copies the map shows up here.
        source.put(ConsentType.AD_STORAGE, ConsentValue.TCF);
        consent.putConsent(ConsentType.AD_PERSONALIZATION, ConsentValue.INITIALIZATION);
        assertEquals("13004", consent.toString());
        // Each priority goes to putConsentSource for AD_USER_DATA, and the fourth character of the
        // text must match the same position in "123240": -30 gives '1', -20 '2', -10 '3', 0 '2',
        // 30 '4' and 5 '0'.
        int[] priorities = {-30, -20, -10, 0, 30, 5};
        for (int i = 0; i < priorities.length; i++) {
            consent.putConsentSource(ConsentType.AD_USER_DATA, priorities[i]);
            assertEquals("123240".charAt(i), consent.toString().charAt(3));
        }

        StringBuilder got = new StringBuilder();
        // Only "1" and "0" map to GRANTED and DENIED; empty, null, "10" and "x" all fall back to
        // UNINITIALIZED, so null input must not throw.
        for (String code : new String[] {"1", "0", "", null, "10", "x"}) {
            got.append(TypedWrapper.fromStatusCode(code).delegate).append(' ');
        }
        assertEquals("GRANTED DENIED UNINITIALIZED UNINITIALIZED UNINITIALIZED UNINITIALIZED ", got.toString());
    }

    @Test
    public void contentInfoBuilderAndWrapper() {
        ClipData clip = ClipData.newPlainText("l", "hi");
        TypedWrapper builder = new TypedWrapper(clip, ContentInfo.SOURCE_CLIPBOARD);
        Bundle extras = new Bundle();
        builder.setExtras(extras);
        builder.setLinkUri(Uri.EMPTY);
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT);
        // build() returns a wrapper whose access field holds the built content-info wrapper; the
        // cast depends on that.
        TypedWrapper info = (TypedWrapper) builder.build().access;
        assertSame(clip, info.getClip());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.getFlags());
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.getSource());
        assertSame(Uri.EMPTY, info.getContentInfo().getLinkUri());
        assertSame(extras, info.getContentInfo().getExtras());
        // The text is the platform ContentInfo's own text inside "ContentInfoCompat{...}".
        assertEquals("ContentInfoCompat{" + info.getContentInfo() + "}", info.toString());
    }

    @Test
    public void swipeDismissPerform() {
        var start = new SwipeDismissBehavior<View>();
        start.setSwipeDirection(0);
        var end = new SwipeDismissBehavior<View>();
        end.setSwipeDirection(1);
        var never = new SwipeDismissBehavior<View>() {
            @Override
            public boolean canSwipeDismissView(View view) {
                return false;
            }
        };
        List<View> dismissed = new ArrayList<>();
        String moved = "";
        // Each behavior gets a fresh 300-pixel-wide view at left 0. Direction 0 must slide it a
        // full width to left 300, and direction 1 to left -300. Both fade it to alpha 0 and report
        // it to the listener. The behavior that refuses dismissal leaves it at 0 and opaque, and
        // perform returns false.
        for (SwipeDismissBehavior<View> behavior : List.of(start, end, never)) {
            // The listener collects dismissed views; the contains check shows whether each view
            // was reported.
            behavior.listener = dismissed::add;
            View view = new View(app);
            view.layout(0, 0, 300, 40);
            moved += new TypedWrapper(3, behavior).perform(view) + " " + view.getLeft() + " " + view.getAlpha() + " " + dismissed.contains(view) + ",";
        }
        assertEquals("true 300 0.0 true,true -300 0.0 true,false 0 1.0 false,", moved);
    }

    @Test
    public void storeTryUpdate() {
        TypedWrapper store = new TypedWrapper(22);
        assertSame(Uninitialized.INSTANCE, store.getState());
        // Versions decide acceptance: the DataState at version 2 replaces the read failure at 0,
        // and version 1 is rejected as older. The FinalState at version 3 replaces it, after which
        // even version 9 is ignored, so a final state is never left.
        store.tryUpdate(new ReadFailure(new IOException(), 0));
        DataState data = new DataState("a", 2);
        store.tryUpdate(data);
        store.tryUpdate(new DataState("older", 1));
        assertSame(data, store.getState());
        FinalState closed = new FinalState(new IOException(), 3);
        store.tryUpdate(closed);
        store.tryUpdate(new DataState("newer", 9));
        assertSame(closed, store.getState());
    }

    @Test
    public void flowsCollect() throws Exception {
        List<Object> got = new ArrayList<>();
        // Returns Unit when the value is stored; ArrayList.add always returns true.
        FlowCollector<Object> out = (value, k) -> got.add(value) ? Unit.INSTANCE : null;
        // Keeps the collector handed to the block, so it can still be used after collection has
        // finished.
        FlowCollector<Object>[] held = new FlowCollector[1];
        TypedWrapper block = new TypedWrapper((c, k) -> {
            held[0] = c;
            c.emit("a", k);
            throw new IllegalStateException("boom");
        });
        // The block emits "a" and then throws; the exception must leave collect with its message
        // intact, and "a" has already reached got.
        assertEquals("boom", assertThrows(IllegalStateException.class, () -> collect(block, out)).getMessage());
        // Emitting through the kept collector after its collection ended must fail with a message
        // containing "ended".
        assertTrue(assertThrows(IllegalStateException.class, () -> BuildersKt.runBlocking(
                EmptyCoroutineContext.INSTANCE, (s, k) -> held[0].emit("late", k))).getMessage().contains("ended"));

        UpstreamFlow upstream = (c, k) -> {
            c.emit(1, k);
            return c.emit(2, k);
        };
        // Built with 3 and an UpstreamFlow, the wrapper forwards 1 and 2, which land after the
        // earlier "a".
        collect(new TypedWrapper(3, upstream), out);
        assertEquals(List.of("a", 1, 2), got);
    }

    private static void collect(TypedWrapper flow, FlowCollector<Object> out) throws InterruptedException {
        // runBlocking runs the suspending collect on the test thread; k is the continuation it
        // supplies.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, k) -> flow.collect(out, k));
    }

    @Test
    public void measurementSessions() throws Exception {
        List<String> seen = new ArrayList<>();
        // The handler records three callbacks as text: origin and name, name and the first
        // parameter's value, or name=value.
        var handler = new AbstractEventHandler() {
            public void logEvent(String origin, String name, Bundle p, boolean a, boolean b, long t) {
                seen.add(origin + " " + name);
            }
            public void logEventAt(long t, Bundle p, String origin, String name) {
                seen.add(name + " " + p.get(p.keySet().iterator().next()));
            }
            public void setUserProperty(long t, Object value, String origin, String name) {
                seen.add(name + "=" + value);
            }
        };
        var context = new AppMeasurementContext(app, handler);
        var dispatcher = new EventDispatcher(context);
        dispatcher.initialize();
        TypedWrapper w = new TypedWrapper(dispatcher);
        SessionPreferences prefs = context.getSessionPreferences();
        long t = 10_000_999L;
        // The worker is joined before the checks, so every event it causes is recorded by then.
        Thread worker = new Thread(() -> {
            // While measurement is disabled, startSession records nothing. The first update after
            // enabling gives _sid=10000, which is 10_000_999 ms in whole seconds. One minute later
            // it is still the same session, and past the timeout a new session starts at 11861,
            // followed by _ssr with the referrer set just before.
            context.setEnabled(false);
            w.startSession(t);
            context.setEnabled(true);
            w.updateSession(t);
            w.updateSession(t + 60_000);
            prefs.firstReferrer.set("ref");
            w.updateSession(t + 60_000 + SessionPreferences.SESSION_TIMEOUT_MS + 1);
            w.refreshSessionIfExpired();
        });
        worker.start();
        worker.join();
        // Only the first five entries are fixed; refreshSessionIfExpired may add more.
        assertEquals(List.of("_sid=10000", "_s 10000", "_sid=11861", "_s 11861", "_ssr ref"), seen.subList(0, 5));
        // refreshSessionIfExpired starts its session from the wall clock, so the stored id is
        // checked against now with a 5-second margin.
        assertEquals(System.currentTimeMillis() / 1000, prefs.sessionId.get(), 5);

        seen.clear();
        TypedWrapper events = new TypedWrapper(handler);
        // An empty origin is not rejected: the event is logged as _err with origin "auto", while
        // origin "app" throws.
        events.onEvent("", "x", null);
        assertEquals(List.of("auto _err"), seen);
        assertThrows(IllegalStateException.class, () -> events.onEvent("app", "x", null));
    }

    @Test
    public void logAtLevelChannels() {
        TypedWrapper w = new TypedWrapper(new AppMeasurementHolder(new AppMeasurementContext(app, null)));
        // As the assertions fix it, level 1 logs as Log type 2, level 2 as 6, level 4 as 3, level
        // 5 as 5 and level 6 as 4. The service flag picks tag "FA-SVC" over "FA", and arguments
        // are joined after ": ".
        assertEquals("2 FA m: a", log(w, 1, List.of("a"), false));
        assertEquals("6 FA-SVC m: a, b", log(w, 2, List.of("a", "b"), true));
        assertEquals("6 FA m: a, b, c", log(w, 2, List.of("a", "b", "c"), false));
        assertEquals("3 FA m", log(w, 4, List.of(), false));
        assertEquals("5 FA-SVC m", log(w, 5, List.of(1, 2, 3, 4), true));
        assertEquals("4 FA m: a", log(w, 6, List.of("a"), false));
    }

    private static String log(TypedWrapper w, int level, List<?> args, boolean fromService) {
        // The last two flags are always opposite, so each call sets exactly one of them.
        w.logAtLevel(level, "m", args, fromService, !fromService);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only the newest log entry is read, so each call must log at least once.
        ShadowLog.LogItem item = logs.get(logs.size() - 1);
        return item.type + " " + item.tag + " " + item.msg;
    }

    @Test
    public void smallKinds() {
        // Built with 9, the wrapper holds a CountDownLatch that one countDown brings to zero.
        TypedWrapper latch = new TypedWrapper(9);
        latch.countDown();
        assertEquals(0, ((CountDownLatch) latch.delegate).getCount());

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.start();
        new TypedWrapper(10, animator).endAnimation();
        assertFalse(animator.isRunning());

        // The arguments are selected, row index, row span, column index and column span, in that
        // order.
        CollectionItemInfo info = (CollectionItemInfo) TypedWrapper.collectionItemInfo(true, 1, 2, 3, 4).delegate;
        assertTrue(info.isSelected());
        assertEquals("1 2 3 4", info.getRowIndex() + " " + info.getRowSpan() + " " + info.getColumnIndex() + " "
                + info.getColumnSpan());
        // Built with 19 and a string, toString shows the string in angle brackets.
        assertEquals("<x>", new TypedWrapper(19, "x").toString());
    }
}
