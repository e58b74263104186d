// Stand-in for an outside location library that no registry serves, written from its callers.
package lib.location.tracking.core;

import android.location.Location;

public interface LocationUpdateListener {

    void onError(String error);

    void onLocationChanged(Location location);
}
