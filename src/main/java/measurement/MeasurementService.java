/*
 * Declares the four calls a measurement service answers, each keyed by the app's metadata; any of
 * them may fail with RemoteException.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMetadata;

/* The measurement service as the client calls it. */
public interface MeasurementService {
    void sendConsentSettings(AppMetadata app) throws RemoteException;

    void setDefaultEventParameters(Bundle params, AppMetadata app) throws RemoteException;

    Bundle getDefaultEventParameters(AppMetadata app) throws RemoteException;

    String getAppInstanceId(AppMetadata app) throws RemoteException;
}
