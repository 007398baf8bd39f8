// Stand-in for Google Play services (maps / location client): the real client needs the Play
// services app, which nothing serves here. Only the members the app calls.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
