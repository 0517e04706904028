/*
 * Adds nothing to MeasurementComponent, so it too needs initialize before ensureComponent passes.
 */
package measurement;

/** Gives access to the measurement context. */
public class AppMeasurementHolder extends MeasurementComponent {

    public AppMeasurementHolder(AppMeasurementContext context) {
        super(context);
    }
}
