/*
 * Writes messages at one fixed android.util.Log priority, with helpers that format values as
 * "message: value" or "message: first, second".
 */
package measurement;

import android.util.Log;

/* One log level of measurement, written under the tag FA. */
public final class LogChannel {
    private final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, "FA", message);
    }

    public void logValue(Object value, String message) {
        log(message + ": " + value);
    }

    public void logValues(Object first, String message, Object second) {
        // For example, logValues(8, "Api job params", b) writes "Api job params: 8, " followed by
        // b.
        log(message + ": " + first + ", " + second);
    }
}
