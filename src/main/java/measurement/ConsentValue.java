/*
 * A three-state consent value whose ordinals 0, 1 and 2 are the digits that ConsentSettings
 * stores.
 */
package measurement;

public enum ConsentValue {
    UNINITIALIZED, GRANTED, DENIED;

    public static ConsentValue of(Boolean granted) {
        return granted == null ? UNINITIALIZED : granted ? GRANTED : DENIED;
    }

    /* "granted" or "denied", as consent bundles hold them. */
    public static ConsentValue parse(String value) {
        // Matches exactly and case-sensitively; null or any other text gives UNINITIALIZED.
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }
}
