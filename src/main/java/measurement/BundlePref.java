/*
 * Stores a Bundle under one preference key as a JSON string. set serializes through toJson and get
 * rebuilds through fromJson, and null means no value is stored. MeasurementEngine uses the same
 * two helpers for its per-app default params.
 */
package measurement;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* A Bundle of plain values, stored as JSON. */
public final class BundlePref extends Pref {
    public BundlePref(MeasurementPrefs prefs, String key) {
        super(prefs, key);
    }

    public Bundle get() {
        String json = stored().getString(key, null);
        // An absent key gives null here, whereas fromJson(null) would give an empty Bundle.
        return json == null ? null : fromJson(json);
    }

    /* Setting null removes the key. */
    public void set(Bundle value) {
        stored().edit().putString(key, value == null ? null : toJson(value)).apply();
    }

    static String toJson(Bundle bundle) {
        Map<String, Object> values = new HashMap<>();
        for (String name : bundle.keySet()) {
            values.put(name, bundle.get(name));
        }
        return new JSONObject(values).toString();
    }

    /* null gives an empty Bundle. Whole numbers come back as longs. */
    static Bundle fromJson(String json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        try {
            // Input that is not valid JSON throws in this constructor before any key is read, so
            // it yields an empty Bundle.
            JSONObject object = new JSONObject(json);
            for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                String name = names.next();
                Object value = object.get(name);
                if (value instanceof Boolean) {
                    bundle.putBoolean(name, (Boolean) value);
                } else if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(name, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(name, ((Number) value).doubleValue());
                } else {
                    // Everything else, including nested objects and arrays, is stored as its
                    // string form.
                    bundle.putString(name, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            // A damaged value reads as the values parsed before it.
        }
        return bundle;
    }
}
