/*
 * Holds one value in delegate and picks its behaviour by the integer kind, fixed when a
 * constructor runs. Each interface method casts delegate to the type it needs, so calling it on a
 * wrapper that holds another type throws ClassCastException. The wrapper serves as a consent map,
 * a content-info builder or result, a swipe-dismiss action, a latch, a state cache, a flow and an
 * event-session driver. updateSession and refreshSessionIfExpired decide whether a new session is
 * needed and then both hand off to startSession. The companion offers factories for kinds 2 and 13
 * and two static slots.
 */
package app.gateway

import measurement.AbstractEventHandler
import measurement.AppMeasurementContext
import measurement.AppMeasurementHolder
import measurement.ConsentParser
import measurement.ConsentStatus
import measurement.ConsentType
import measurement.ConsentValue
import measurement.EventCallback
import measurement.EventDispatcher
import measurement.LogChannel
import measurement.MeasurementComponent
import measurement.UpstreamFlow

import accessibility.StateFlowSubscriber
import accessibility.StateHolder
import accessibility.ViewCommand

import cancel.CancelListener

import contentinfo.ContentInfoApi

import datastore.DataState
import datastore.FinalState
import datastore.ReadFailure
import datastore.StateCollector
import datastore.StateValue
import datastore.Uninitialized

import flowinternal.CheckedCollector

import flows.ForwardingCollector

import handlers.MainThreadCallback

import lifecycle.CompletionListener

import tasks.TaskCallback

import viewcompat.ContentInfoAccess
import viewcompat.ContentInfoBuilderAccess
import viewcompat.ContentInfoHolder
import viewcompat.ViewLayoutHelper

import android.animation.Animator
import android.app.ActivityManager
import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import com.google.android.material.behavior.SwipeDismissBehavior

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import java.util.EnumMap
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.coroutineContext

/**
 * Single-field holder whose behaviour is selected by [kind]; [delegate] holds the value
 * the chosen kind works on.
 */
open class TypedWrapper : EventCallback, CompletionListener, ViewCommand, ContentInfoBuilderAccess,
    ContentInfoAccess, TaskCallback, Flow<Any?>, StateCollector, CancelListener {

    /**
     * collect, toString and the constructor that takes only a kind branch on this value; every
     * other member ignores it and just casts delegate.
     */
    @JvmField val kind: Int
    /**
     * This is public and mutable, so assigning a value of another type makes the casting methods
     * throw on their next call.
     */
    @JvmField var delegate: Any? = null

    /**
     * Stores any value under any kind; the companion factories use it for kinds 2 and 13.
     */
    constructor(kind: Int, v: Any?) {
        this.kind = kind
        delegate = v
    }

    /** kind 5 */
    constructor(handler: AbstractEventHandler) { kind = 5; delegate = handler }

    /** kind 7 */
    constructor(dispatcher: EventDispatcher) { kind = 7; delegate = dispatcher }

    /** kind 4 */
    constructor(holder: AppMeasurementHolder) { kind = 4; delegate = holder }

    /** kind 1 — copy of the given consent values. */
    constructor(consents: EnumMap<ConsentType, ConsentValue>) {
        // The map is a fresh EnumMap filled from consents, so later changes to consents do not
        // reach this wrapper and changes made here do not reach consents.
        kind = 1
        // The map starts empty from the enum class and is filled by putAll after it is stored.
        val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
        delegate = map
        map.putAll(consents)
    }

    /**
     * Builds a fresh default delegate for the kind. Any kind not listed gets an empty HashSet. For
     * example, TypedWrapper(9) holds a latch with count 1, which a single countDown call opens.
     */
    constructor(kind: Int) {
        this.kind = kind
        delegate = when (kind) {
            1 -> EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
            9 -> CountDownLatch(1)
            8 -> null
            20 -> AtomicInteger(0)
            // The holder receives this wrapper as its argument.
            14 -> StateHolder(this)
            28 -> {
                // The handler is only created, not kept.
                Handler(Looper.getMainLooper(), MainThreadCallback(0, this))
                Any()
            }
            // Starting at Uninitialized means the first tryUpdate always stores its state.
            22 -> MutableStateFlow<StateValue?>(Uninitialized)
            else -> HashSet<Any?>()
        }
    }

    /** kind 18 — block run for each collection. */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) { kind = 18; delegate = block }

    /** kind 12 */
    constructor(contentInfo: ContentInfo) { kind = 12; delegate = contentInfo }

    /** kind 25 */
    constructor(initial: Boolean) { kind = 25; delegate = AtomicBoolean(initial) }

    /** kind 11 — builder for a [ContentInfo]. */
    constructor(clipData: ClipData, source: Int) { kind = 11; delegate = ContentInfoApi.createBuilder(clipData, source) }

    /**
     * These three read the wrapped ContentInfo, so they only work when delegate holds one, as kind
     * 12 does.
     */
    override val clip: ClipData get() = (delegate as ContentInfo).clip
    override val flags: Int get() = (delegate as ContentInfo).flags
    override val source: Int get() = (delegate as ContentInfo).source

    override val contentInfo: ContentInfo get() = delegate as ContentInfo

    /**
     * collector and updateData both forward to a StateCollector held in delegate.
     */
    override val collector: Flow<Any?> get() = (delegate as StateCollector).collector

    /**
     * Reads the current value of the kind 22 state flow without suspending.
     */
    val state: StateValue?
        get() = (delegate as MutableStateFlow<StateValue?>).value

    /**
     * Here the three slot methods report no slot and no handled action; they are open so a
     * subclass can supply real ones.
     */
    open fun findSlot(index: Int): StateFlowSubscriber? = null

    open fun peekSlot(index: Int): StateFlowSubscriber? = null

    open fun performSlotAction(index: Int, action: Int, arguments: Bundle?): Boolean = false

    /**
     * No constructor here stores an Animator, so this needs the generic constructor or a direct
     * assignment to delegate.
     */
    override fun endAnimation() { (delegate as Animator).end() }

    /**
     * Meant for kind 9; once the count reaches zero, further calls change nothing.
     */
    override fun countDown() { (delegate as CountDownLatch).countDown() }

    /**
     * put replaces any earlier value for the same type.
     */
    fun putConsent(type: ConsentType, value: ConsentValue) {
        (delegate as EnumMap<ConsentType, ConsentValue>).put(type, value)
    }

    /** Maps a consent source priority to its [ConsentValue]; unknown priorities are UNSET. */
    fun putConsentSource(type: ConsentType, priority: Int) {
        // For example, priority -10 stores MANIFEST and priority 5 stores UNSET; both -20 and 0
        // give API.
        val value = when (priority) {
            -30 -> ConsentValue.TCF
            -20 -> ConsentValue.API
            -10 -> ConsentValue.MANIFEST
            0 -> ConsentValue.API
            30 -> ConsentValue.INITIALIZATION
            else -> ConsentValue.UNSET
        }
        (delegate as EnumMap<ConsentType, ConsentValue>).put(type, value)
    }

    /**
     * The three setters change the builder made by the kind 11 constructor, which build later
     * reads.
     */
    override fun setExtras(extras: Bundle?) { ContentInfoApi.setExtras(delegate as ContentInfo.Builder, extras) }

    override fun setLinkUri(linkUri: Uri?) { ContentInfoApi.setLinkUri(delegate as ContentInfo.Builder, linkUri) }

    override fun setFlags(flags: Int) { ContentInfoApi.setFlags(delegate as ContentInfo.Builder, flags) }

    /**
     * The built ContentInfo goes into a new kind 12 wrapper, whose clip, flags, source and
     * toString read it, and that wrapper is placed in a ContentInfoHolder.
     */
    override fun build(): ContentInfoHolder =
        ContentInfoHolder(TypedWrapper((delegate as ContentInfo.Builder).build()))

    /**
     * Only a null or empty origin is logged. The event is "_err" with origin "auto" and the
     * current wall-clock time, and params are passed through. Any other origin throws. The cast
     * comes first, so a wrong delegate type fails even for a non-empty origin.
     */
    override fun onEvent(origin: String?, name: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(origin)
        val handler = delegate as AbstractEventHandler
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        handler.logEvent("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    /** Moves a dismissible view off-screen in its swipe direction, hides it and tells the listener. */
    override fun perform(view: View): Boolean {
        // delegate must be a SwipeDismissBehavior.
        val behavior = delegate as SwipeDismissBehavior<*>
        if (behavior.canSwipeDismissView(view)) {
            val rtl = ViewLayoutHelper.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL
            val direction = behavior.swipeDirection
            // The view moves left by its width when the direction is start-to-end under
            // right-to-left layout or end-to-start under left-to-right layout, and moves right
            // otherwise. For example, a 300px view with direction start-to-end under left-to-right
            // layout moves by +300.
            view.offsetLeftAndRight(
                if (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && rtl ||
                    direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !rtl
                ) -view.width else view.width
            )
            // Setting alpha to zero hides the view in addition to moving it, the listener is told
            // of the dismissal, and true reports that it was applied.
            view.alpha = 0.0f
            // With no listener the view is still moved and hidden, and true is still returned.
            behavior.listener?.onDismiss(view)
            return true
        }
        // When the behaviour refuses dismissal, the view is left untouched.
        return false
    }

    /**
     * transform is wrapped in a new lambda, and the delegate decides when and how often it runs.
     */
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? =
        (delegate as StateCollector).updateData { transform(it) }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            18 -> {
                // The checked collector is built with the caller's coroutine context. The finally
                // releases it whether the block completes, throws or is cancelled.
                val safeCollector = CheckedCollector(collector, coroutineContext)
                try {
                    (delegate as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    safeCollector.release()
                }
            }
            else -> (delegate as UpstreamFlow).collect(ForwardingCollector(1, collector))
        }
    }

    /** Replaces the cached state unless the current one is final or holds a newer version. */
    fun tryUpdate(newState: StateValue) {
        (delegate as MutableStateFlow<StateValue?>).update { current ->
            when (current) {
                is ReadFailure, Uninitialized -> newState
                is DataState -> if (newState.version > current.version) newState else current
                is FinalState -> current
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    /**
     * Must run on the worker thread. If measurement is disabled it returns before storing
     * anything, which leaves startNewSession as it was. Otherwise it records the activity time,
     * sets the "_sid" user property, stores the session id, clears the new-session flag and logs
     * "_s". When a first referrer exists it also logs "_ssr".
     */
    fun startSession(timestamp: Long) {
        val dispatcher = delegate as EventDispatcher
        dispatcher.ensureWorkerThread()
        val appMeasurement = dispatcher.context
        if (!appMeasurement.isEnabled()) return

        val preferences = appMeasurement.sessionPreferences
        AppMeasurementContext.ensureComponent(preferences)
        preferences.lastActivityTime.set(timestamp)
        // Elapsed realtime only appears in the debug log; every stored value uses timestamp.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val logger = appMeasurement.logger
        AppMeasurementContext.ensureLogger(logger)
        logger.debug.logArg(elapsedRealtime, "Session started, time")
        // The session id is timestamp in whole seconds; integer division truncates, so 5_999 ms
        // gives 5.
        val sessionID = timestamp / 1000L
        val handler = appMeasurement.eventHandler
        AppMeasurementContext.ensureHandler(handler)
        handler.setUserProperty(timestamp, sessionID, "auto", "_sid")
        AppMeasurementContext.ensureComponent(preferences)
        preferences.sessionId.set(sessionID)
        // Clearing the flag keeps updateSession from starting another session until a timeout sets
        // it again.
        preferences.startNewSession.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionID)
        AppMeasurementContext.ensureHandler(handler)
        handler.logEventAt(timestamp, bundle, "auto", "_s")
        // A null or empty first referrer skips only the extra "_ssr" event.
        val referrer = preferences.firstReferrer.get()
        if (!TextUtils.isEmpty(referrer)) {
            val bundle2 = Bundle()
            bundle2.putString("_ffr", referrer)
            AppMeasurementContext.ensureHandler(handler)
            handler.logEventAt(timestamp, bundle2, "auto", "_ssr")
        }
    }

    /** Starts a new session when the previous one timed out while the app is in the foreground. */
    fun refreshSessionIfExpired() {
        // Wall-clock time is read twice, once for the timeout check and once for the new session
        // start, so the two values can differ slightly.
        val dispatcher = delegate as EventDispatcher
        dispatcher.ensureWorkerThread()
        val appMeasurement = dispatcher.context
        val preferences = appMeasurement.sessionPreferences
        AppMeasurementContext.ensureComponent(preferences)
        if (preferences.isSessionTimedOut(System.currentTimeMillis())) {
            val current = appMeasurement.sessionPreferences
            AppMeasurementContext.ensureComponent(current)
            // The flag is set even when the app is not in the foreground, so a later updateSession
            // call starts the session.
            current.startNewSession.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills info with this process's state, including its importance.
            ActivityManager.getMyMemoryState(info)
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger = appMeasurement.logger
                AppMeasurementContext.ensureLogger(logger)
                logger.debug.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * The index is level minus one. Level 1 logs verbose, 2 error, 4 debug and 5 warning; every
     * other level, 3 included, logs info. For errors and warnings, fromService wins first, then an
     * unmonitored channel when monitored is false, else the plain one.
     */
    fun logAtLevel(level: Int, message: String?, args: List<*>, fromService: Boolean, monitored: Boolean) {
        val index = level - 1
        val holder: MeasurementComponent = delegate as AppMeasurementHolder
        val logger = holder.context.logger
        AppMeasurementContext.ensureLogger(logger)
        val channel: LogChannel = when (index) {
            0 -> logger.verbose
            1 -> if (fromService) logger.errorFromService else if (!monitored) logger.errorNotMonitored else logger.error
            3 -> logger.debug
            4 -> if (fromService) logger.warningFromService else if (!monitored) logger.warningNotMonitored else logger.warning
            else -> logger.info
        }
        // One to three arguments go to the matching method, and logArg takes its argument before
        // the message. With zero or more than three arguments only the message is logged and the
        // arguments are dropped.
        when (args.size) {
            1 -> channel.logArg(args[0], message)
            2 -> channel.logTwoArgs(message, args[0], args[1])
            3 -> channel.logThreeArgs(message, args[0], args[1], args[2])
            else -> channel.log(message)
        }
    }

    /**
     * Requires the worker thread and an initialized dispatcher. It starts a session whenever the
     * new-session flag is set, whether this call's timeout check set it or an earlier call left it
     * set.
     */
    fun updateSession(timestamp: Long) {
        val dispatcher = delegate as EventDispatcher
        dispatcher.ensureWorkerThread()
        dispatcher.ensureInitialized()
        val appMeasurement = dispatcher.context
        val preferences = appMeasurement.sessionPreferences
        AppMeasurementContext.ensureComponent(preferences)
        // The timeout is checked against the given timestamp before lastActivityTime is
        // overwritten below; done the other way round, the check would compare the timestamp with
        // itself.
        val timedOut = preferences.isSessionTimedOut(timestamp)
        val current = appMeasurement.sessionPreferences
        if (timedOut) {
            AppMeasurementContext.ensureComponent(current)
            current.startNewSession.set(true)
            // The session state is reset only on timeout, before the new activity time is stored.
            appMeasurement.sessionState().reset()
        }
        AppMeasurementContext.ensureComponent(current)
        current.lastActivityTime.set(timestamp)
        if (current.startNewSession.get()) {
            startSession(timestamp)
        }
    }

    /**
     * Kind 1 gives "1" followed by one code per ConsentType in declaration order, using UNSET's
     * code for types that have no value.
     */
    override fun toString(): String {
        when (kind) {
            1 -> {
                val builder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    val value = (delegate as EnumMap<ConsentType, ConsentValue>)[type] ?: ConsentValue.UNSET
                    builder.append(value.code)
                }
                return builder.toString()
            }
            12 -> return "ContentInfoCompat{" + (delegate as ContentInfo) + "}"
            // Kind 19 expects a String delegate, which only the generic constructor can supply.
            19 -> return "<" + (delegate as String) + ">"
            else -> return super.toString()
        }
    }

    /**
     * No code in this class writes either slot.
     */
    companion object {
        @Volatile
        @JvmField
        var volatileInstance: TypedWrapper? = null

        @JvmField
        var instance: TypedWrapper? = null

        /** Wraps the status for a one-character code; anything else is UNINITIALIZED. */
        @JvmStatic
        fun fromStatusCode(code: String?): TypedWrapper {
            // Only a one-character code is parsed. Null, empty or longer codes such as "ab" give
            // UNINITIALIZED.
            val status = if (!TextUtils.isEmpty(code) && code!!.length <= 1) {
                ConsentParser.fromChar(code[0])
            } else {
                ConsentStatus.UNINITIALIZED
            }
            // The status is stored as a kind 2 wrapper through the generic constructor.
            return TypedWrapper(2, status)
        }

        /**
         * Builds a kind 13 wrapper around a CollectionItemInfo. The heading argument is always
         * false, and selected is passed last.
         */
        @JvmStatic
        fun collectionItemInfo(
            selected: Boolean,
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int
        ): TypedWrapper = TypedWrapper(
            13,
            AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected)
        )
    }
}
