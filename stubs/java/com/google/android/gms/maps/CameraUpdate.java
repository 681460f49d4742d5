/*
 * Stand-in for Google Maps for Android, which Google Play services draws on a device; no served
 * version has the API that this app calls. Only the members that the app calls, plus what a finger
 * would do on the map, as plain methods.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
