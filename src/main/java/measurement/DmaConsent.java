/*
 * Reuses ConsentSettings' map and source rule for the AD_USER_DATA value alone. Its inherited
 * toString therefore has 0 for both storage types, for example "001" when ad_user_data is granted.
 * MeasurementApi.setDmaConsent stores it only when canOverride allows.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/* The DMA consent: ad_user_data with its source. The last two constructor values are not used here. */
public final class DmaConsent extends ConsentSettings {
    public DmaConsent(EnumMap<Type, ConsentValue> values, int source, Boolean adPersonalization, String origin) {
        super(values, source);
    }

    public DmaConsent(int source, Boolean adUserData, Boolean adPersonalization, String origin) {
        this(new EnumMap<>(Type.class), source, adPersonalization, origin);
        values.put(Type.AD_USER_DATA, ConsentValue.of(adUserData));
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(read(bundle, Type.AD_USER_DATA), source, null, null);
    }

    public boolean hasValue() {
        return get(Type.AD_USER_DATA) != ConsentValue.UNINITIALIZED;
    }

    public static Boolean getPersonalizedAds(Bundle bundle) {
        ConsentValue value = ConsentValue.parse(bundle.getString("ad_personalization"));
        // Has three states: "granted" gives TRUE, "denied" gives FALSE, and a missing or other
        // value gives null.
        return value == ConsentValue.UNINITIALIZED ? null : value == ConsentValue.GRANTED;
    }
}
