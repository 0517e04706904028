/*
 * Each component keeps the shared context and a flag that initialize sets and nothing clears;
 * ensureInitialized throws until then. The flag is volatile, so setting it on one thread reaches
 * checks on another.
 */
package measurement;

/** A part of the measurement code; it must be initialized before use. */
public abstract class MeasurementComponent {

    private final AppMeasurementContext context;
    private volatile boolean initialized;

    protected MeasurementComponent(AppMeasurementContext context) {
        this.context = context;
    }

    public AppMeasurementContext getContext() {
        return context;
    }

    public void initialize() {
        initialized = true;
    }

    public void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
