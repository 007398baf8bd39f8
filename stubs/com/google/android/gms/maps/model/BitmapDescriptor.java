// Stand-in for Google Play services (maps / location client): the real client needs the Play
// services app, which nothing serves here. Only the members the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
