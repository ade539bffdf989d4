/*
 * Holds one ConsentValue per Type in an EnumMap, together with the number of the source that set
 * them; a missing type reads as UNINITIALIZED. toString and parse convert to and from the stored
 * digit string, and canOverride decides whether a new source may replace a stored one.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/* Consent values with the source that set them. A lower source number wins; nothing stored is source 100. */
public class ConsentSettings {
    public enum Type {
        AD_STORAGE("ad_storage"), ANALYTICS_STORAGE("analytics_storage"), AD_USER_DATA("ad_user_data");

        final String key;

        Type(String key) {
            this.key = key;
        }
    }

    final EnumMap<Type, ConsentValue> values;
    public final int source;

    public ConsentSettings(EnumMap<Type, ConsentValue> values, int source) {
        // Copied, so later changes to the caller's map do not reach this object.
        this.values = new EnumMap<>(values);
        this.source = source;
    }

    public ConsentSettings(Boolean adStorage, Boolean analyticsStorage, int source) {
        // AD_USER_DATA is left out and reads as UNINITIALIZED; a null Boolean also gives
        // UNINITIALIZED.
        this(new EnumMap<>(Type.class), source);
        values.put(Type.AD_STORAGE, ConsentValue.of(adStorage));
        values.put(Type.ANALYTICS_STORAGE, ConsentValue.of(analyticsStorage));
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        return new ConsentSettings(read(bundle, Type.AD_STORAGE, Type.ANALYTICS_STORAGE), source);
    }

    static EnumMap<Type, ConsentValue> read(Bundle bundle, Type... types) {
        EnumMap<Type, ConsentValue> read = new EnumMap<>(Type.class);
        for (Type type : types) {
            // A missing key yields a null string, which parses as UNINITIALIZED.
            read.put(type, ConsentValue.parse(bundle.getString(type.key)));
        }
        return read;
    }

    public ConsentValue get(Type type) {
        return values.getOrDefault(type, ConsentValue.UNINITIALIZED);
    }

    public boolean hasAny() {
        for (ConsentValue value : values.values()) {
            if (value != ConsentValue.UNINITIALIZED) {
                return true;
            }
        }
        return false;
    }

    public boolean isGranted(Type type) {
        // Only DENIED counts as not granted; an unset value counts as granted.
        return get(type) != ConsentValue.DENIED;
    }

    public static boolean canOverride(int newSource, int oldSource) {
        // Equal sources may override, so a source can replace its own earlier value. For example,
        // new 0 over old 100 gives true, and new 100 over old 0 gives false.
        return newSource <= oldSource;
    }

    /* The stored form: one digit a type, the ordinal of its value. */
    @Override
    public String toString() {
        StringBuilder stored = new StringBuilder();
        for (Type type : Type.values()) {
            // The digits follow Type declaration order and ConsentValue ordinals, so reordering
            // either enum changes what existing stored strings mean. For example, ad granted,
            // analytics denied and ad_user_data unset give "120".
            stored.append(get(type).ordinal());
        }
        return stored.toString();
    }

    static EnumMap<Type, ConsentValue> parse(String stored) {
        EnumMap<Type, ConsentValue> parsed = new EnumMap<>(Type.class);
        // Reads at most one digit per Type. For example, "12" sets AD_STORAGE to GRANTED and
        // ANALYTICS_STORAGE to DENIED and leaves AD_USER_DATA absent.
        for (int i = 0; i < stored.length() && i < Type.values().length; i++) {
            parsed.put(Type.values()[i], ConsentValue.values()[stored.charAt(i) - '0']);
        }
        return parsed;
    }
}
