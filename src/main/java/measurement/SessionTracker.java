/*
 * Holds a TimerTask that ends the session by clearing the stored session bundle, after which
 * SessionMonitor reports no active session.
 */
package measurement;

import java.util.TimerTask;

public final class SessionTracker extends Component {
    /* The pending task that ends the session. */
    public final TimerTask timer = new TimerTask() {
        @Override
        public void run() {
            getPrefs().sessionData.set(null);
        }
    };

    public SessionTracker(MeasurementCore core) {
        super(core);
    }
}
