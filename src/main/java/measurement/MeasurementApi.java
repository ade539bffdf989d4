/*
 * A Component through which the app and start-up code change consent, DMA consent, user
 * properties, the instance id and the enabled setting. A consent change is written to prefs only
 * when its source may override the stored one, and the in-memory consent field is then refreshed
 * from what was actually stored. refreshTcfData and setMeasurementEnabled must run on the core's
 * worker thread.
 */
package measurement;

import android.content.SharedPreferences;

/* The measurement settings the app and the start-up change: consent, user properties, the instance id. */
public final class MeasurementApi extends Component {
    /**
     * TCF consent uses source 0; under ConsentSettings' lower-wins rule, only another source 0 can
     * replace it.
     */
    static final int TCF_SOURCE = 0;
    public final SessionMonitor sessionMonitor;
    public TcfPrefListener tcfListener;
    public Runnable tcfRunnable;
    public volatile String instanceId;
    public volatile ConsentSettings consent;

    public MeasurementApi(MeasurementCore core) {
        super(core);
        sessionMonitor = new SessionMonitor(core);
    }

    /* Stores the consent when its source may override the stored one. */
    public void setConsent(ConsentSettings settings, long time, boolean trackSource) {
        // time is only logged; it has no effect on whether the consent is stored.
        if (getPrefs().canSetConsent(settings.source)) {
            getPrefs().setConsent(settings);
            if (trackSource) {
                getLog().verbose.logValues(settings.source, "Consent source set at", time);
            }
        }
    }

    public void applyConsent(ConsentSettings settings) {
        consent = settings;
    }

    public void setDmaConsent(DmaConsent settings, boolean trackSource) {
        // Compared with the stored DMA consent's source, so a higher-numbered source cannot
        // replace a lower one.
        if (ConsentSettings.canOverride(settings.source, getPrefs().getDmaConsent().source)) {
            getPrefs().setDmaConsent(settings);
            if (trackSource) {
                getLog().verbose.logValue(settings.source, "DMA consent source");
            }
        }
    }

    public void setUserProperty(String origin, String value, String name, boolean fromApp) {
        // Only allow_personalized_ads is persisted; any other property is just logged.
        if ("allow_personalized_ads".equals(name)) {
            getPrefs().adPersonalization.set(value);
        }
        getLog().debug.logValues(name, "Setting user property from " + origin, value);
    }

    /* Where GDPR applies, TCF purpose 1 grants or denies ad and analytics storage. */
    public void refreshTcfData() {
        checkOnWorkerThread();
        SharedPreferences tcf = getPrefs().getDefaultPreferences();
        // A missing key reads as 0, so nothing changes unless the stored GDPR-applies value is
        // exactly 1.
        if (tcf.getInt("IABTCF_gdprApplies", 0) != 1) {
            return;
        }
        // Purpose 1 is the first character. For example, "10110" grants both storages, while a
        // string starting with 0, or a missing one, denies both.
        Boolean purposeOne = tcf.getString("IABTCF_PurposeConsents", "").startsWith("1");
        setConsent(new ConsentSettings(purposeOne, purposeOne, TCF_SOURCE), System.currentTimeMillis(), false);
        // Reads back the stored consent instead of using the new object. If the store refused the
        // new consent, the previously stored one is applied.
        applyConsent(getPrefs().getConsent());
    }

    public void setInstanceId(String id) {
        instanceId = id;
    }

    public void startCollection() {
        getServiceClient().sendConsentSettings();
    }

    public void setMeasurementEnabled(Boolean enabled, boolean fromApp) {
        checkOnWorkerThread();
        getPrefs().setMeasurementEnabled(enabled);
        // Collection starts only after the core has started, measurement is enabled and upload is
        // possible; otherwise the setting is just stored.
        if (core.started && core.isEnabled() && core.canUpload()) {
            startCollection();
        }
    }
}
