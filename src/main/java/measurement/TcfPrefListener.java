/*
 * Watches the app's default preferences and, whenever an IABTCF_ key changes, posts the api's
 * shared TCF update task to the measurement worker.
 */
package measurement;

import android.content.SharedPreferences;

public final class TcfPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final MeasurementApi api;

    public TcfPrefListener(MeasurementApi api) {
        this.api = api;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The key can be null when the preferences are cleared on newer Android versions; such a
        // change is ignored.
        if (key != null && key.startsWith("IABTCF_")) {
            api.core.scheduler.post(api.tcfRunnable);
        }
    }
}
