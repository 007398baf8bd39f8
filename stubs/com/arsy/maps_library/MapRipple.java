// Stand-in for the map ripple library: FragmentSport declares a MapRipple field and never calls it.
package com.arsy.maps_library;

public class MapRipple {
}
