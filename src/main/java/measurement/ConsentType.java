/*
 * Reordering or inserting constants shifts which code each type reads.
 */
package measurement;

/** The kinds of consent; declaration order is the order of the codes in a consent string. */
public enum ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
