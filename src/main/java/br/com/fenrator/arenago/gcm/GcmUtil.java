/*
 * Returns true only when GoogleApiAvailability reports ConnectionResult.SUCCESS for the context;
 * any other status, such as missing or outdated services, gives false.
 */
package br.com.fenrator.arenago.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GcmUtil {

    public boolean checkPlayServices(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }
}
