/*
 * Judges the session stored in the measurement preferences: any stored bundle means a session
 * exists, and it is expired once its last_activity is more than 30 minutes old.
 */
package measurement;

import android.os.Bundle;

/* Tells whether the stored session is still going. */
public final class SessionMonitor {
    static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;
    public final MeasurementCore core;

    public SessionMonitor(MeasurementCore core) {
        this.core = core;
    }

    public boolean isActive() {
        return core.prefs.sessionData.get() != null;
    }

    public boolean isExpired() {
        Bundle session = core.prefs.sessionData.get();
        // Example: a last_activity 31 minutes ago gives 1,860,000 > 1,800,000, so the session is
        // expired; a bundle without last_activity reads 0 and counts as expired.
        return session != null && System.currentTimeMillis() - session.getLong("last_activity") > SESSION_TIMEOUT_MILLIS;
    }
}
