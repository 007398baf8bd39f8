// Stand-in for Google Play services (maps / location client): the real client needs the Play
// services app, which nothing serves here. Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map; remove() takes it off that map.
 */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> onMap;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
