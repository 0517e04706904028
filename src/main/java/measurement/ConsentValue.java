/*
 * Codes run '0' to '4' in declaration order, so each code matches its ordinal.
 */
package measurement;

/** Where a consent setting came from, with its one-character code. */
public enum ConsentValue {
    UNSET('0'),
    TCF('1'),
    API('2'),
    MANIFEST('3'),
    INITIALIZATION('4');

    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }
}
