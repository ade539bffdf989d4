/*
 * A typed flag whose get returns the last loaded value, or the default when nothing was loaded or
 * the parser returned null. load reads a system property and runs it through the parser.
 */
package measurement;

import java.util.function.Function;

/* A named flag with a default, loaded by the flag loaders of com.google.android.gms.internal.measurement. */
public final class FeatureFlag<T> {
    public final String name;
    private final T defaultValue;
    private final Function<String, T> parser;
    /**
     * volatile, so a value loaded on one thread is seen by get on another.
     */
    private volatile T value;

    public FeatureFlag(String name, T defaultValue, Function<String, T> parser) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public T get() {
        T loaded = value;
        return loaded == null ? defaultValue : loaded;
    }

    /* Stands in for the remote flag service: the value comes from the system property measurement.flag.NAME. */
    public void load() {
        String loaded = System.getProperty("measurement.flag." + name);
        // A missing property clears any earlier value, so get falls back to the default. A parser
        // exception propagates out of load.
        value = loaded == null ? null : parser.apply(loaded);
    }
}
