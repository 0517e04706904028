/*
 * The object that measurement components share. It owns the logger and session clock, takes its
 * event handler from the creator, and builds the session preferences against itself. The static
 * ensure methods fail fast with IllegalStateException when a piece is missing or not initialized.
 */
package measurement;

import android.content.Context;

/** The shared measurement state: enabled flag, session preferences, logger and event handler. */
public class AppMeasurementContext {

    /**
     * Volatile so a change on one thread is seen by readers on others; measurement starts enabled.
     */
    private volatile boolean enabled = true;
    private final SessionPreferences sessionPreferences;
    private final MeasurementLogger logger = new MeasurementLogger();
    private final AbstractEventHandler eventHandler;
    private final SessionState sessionState = new SessionState();

    public AppMeasurementContext(Context context, AbstractEventHandler eventHandler) {
        this.eventHandler = eventHandler;
        // Field initializers and eventHandler are already set here, so SessionPreferences gets a
        // context that is complete except for itself.
        sessionPreferences = new SessionPreferences(this,
                context.getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE));
        // From here on, ensureComponent on the session preferences passes.
        sessionPreferences.initialize();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SessionPreferences getSessionPreferences() {
        return sessionPreferences;
    }

    public MeasurementLogger getLogger() {
        return logger;
    }

    public AbstractEventHandler getEventHandler() {
        return eventHandler;
    }

    public SessionState sessionState() {
        return sessionState;
    }

    /** Throws unless the component exists and is initialized. */
    public static void ensureComponent(MeasurementComponent component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        component.ensureInitialized();
    }

    public static void ensureLogger(MeasurementLogger logger) {
        if (logger == null) {
            throw new IllegalStateException("Logger not created");
        }
    }

    public static void ensureHandler(AbstractEventHandler handler) {
        if (handler == null) {
            throw new IllegalStateException("Event handler not created");
        }
    }
}
