/*
 * Declares the boolean feature flags of the measurement code, each with a name, a default and
 * Boolean::valueOf to parse its value; only TRIGGERS defaults to off.
 */
package measurement;

public final class MeasurementFlags {
    public static final FeatureFlag<Boolean> TRIGGERS = new FeatureFlag<>("triggers", false, Boolean::valueOf);
    public static final FeatureFlag<Boolean> CONSENT_VALUES = new FeatureFlag<>("consent_values", true, Boolean::valueOf);
    public static final FeatureFlag<Boolean> CONSENT_SOURCE_TRACKING = new FeatureFlag<>("consent_source_tracking", true, Boolean::valueOf);
    public static final FeatureFlag<Boolean> TCF_DATA = new FeatureFlag<>("tcf_data", true, Boolean::valueOf);

    private MeasurementFlags() {
    }
}
