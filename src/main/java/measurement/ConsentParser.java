/*
 * Finds a status by linear search over the enum: '1' gives GRANTED, while '2' or any other stray
 * character gives UNINITIALIZED.
 */
package measurement;

/** Reads consent status codes. */
public final class ConsentParser {

    private ConsentParser() {
    }

    /** The status whose code is c; an unknown code is UNINITIALIZED. */
    public static ConsentStatus fromChar(char c) {
        for (ConsentStatus status : ConsentStatus.values()) {
            if (status.code == c) {
                return status;
            }
        }
        return ConsentStatus.UNINITIALIZED;
    }
}
