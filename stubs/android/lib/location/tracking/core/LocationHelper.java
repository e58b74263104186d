// Stand-in for an outside location library that no registry serves, written from its callers.
// Location updates from the platform LocationManager. Update mode 1 prefers GPS, other modes the network.
package lib.location.tracking.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationHelper {

    private static final int MODE_HIGH_ACCURACY = 1;
    private static final long MIN_TIME_MS = 1000L;

    private final Context context;
    private final LocationManager locationManager;
    private int updateMode = MODE_HIGH_ACCURACY;
    private LocationListener activeListener;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationEnabled() {
        if (locationManager == null) {
            return false;
        }
        for (String provider : locationManager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)
                    && locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    public void setUpdateMode(int mode) {
        this.updateMode = mode;
    }

    public void startLocationUpdates(final LocationUpdateListener listener) {
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!fine && !coarse) {
            listener.onError("Location permission not granted");
            return;
        }
        if (locationManager == null) {
            listener.onError("Location service not available");
            return;
        }
        String provider = chooseProvider(fine);
        if (provider == null) {
            listener.onError("No location provider is enabled");
            return;
        }
        stopLocationUpdates();
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onError("Location provider disabled: " + provider);
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, locationListener, Looper.getMainLooper());
            activeListener = locationListener;
        } catch (SecurityException | IllegalArgumentException e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
    }

    public void stopLocationUpdates() {
        if (activeListener != null && locationManager != null) {
            locationManager.removeUpdates(activeListener);
        }
        activeListener = null;
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private String chooseProvider(boolean fineGranted) {
        String[] order = updateMode == MODE_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : order) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !fineGranted) {
                continue;
            }
            if (locationManager.getAllProviders().contains(provider)
                    && locationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }
}
