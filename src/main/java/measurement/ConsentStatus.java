/*
 * ConsentParser maps each code back to its constant, so codes must stay distinct.
 */
package measurement;

/** A consent status with its one-character status code. */
public enum ConsentStatus {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1');

    public final char code;

    ConsentStatus(char code) {
        this.code = code;
    }
}
