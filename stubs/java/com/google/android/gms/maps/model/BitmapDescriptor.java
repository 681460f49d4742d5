/*
 * Stand-in for Google Maps for Android, which Google Play services draws on a device; no served
 * version has the API that this app calls. Only the members that the app calls, plus what a finger
 * would do on the map, as plain methods.
 */
package com.google.android.gms.maps.model;

/** An icon for a marker: the drawable resource that it is made from. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
