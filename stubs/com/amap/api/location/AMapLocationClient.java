/*
 * Stand-in for the AMap location client: no AMap service is reached. It answers one fix from Android's
 * LocationManager (last known GPS or network position); the place names come from the fix's extras
 * "province", "city", "district" and "adCode" when the provider gives them, and error code 12 (no
 * location) when there is no fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class AMapLocationClient {
    public static final int ERROR_CODE_NO_LOCATION = 12;

    public interface Listener {
        void onLocationChanged(AMapLocation location);

        void onError(int errorCode, String errorInfo);
    }

    private final Context context;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SuppressWarnings("MissingPermission")
    public void requestOnce(Listener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            listener.onError(ERROR_CODE_NO_LOCATION, e.getMessage());
            return;
        }
        if (fix == null) {
            listener.onError(ERROR_CODE_NO_LOCATION, "no location");
            return;
        }
        Bundle extras = fix.getExtras() == null ? new Bundle() : fix.getExtras();
        listener.onLocationChanged(new AMapLocation(fix.getLatitude(), fix.getLongitude(),
                extras.getString("province"), extras.getString("city"), extras.getString("district"),
                extras.getString("adCode")));
    }
}
