/*
 * Stand-in for Google Maps for Android, which Google Play services draws on a device; no served
 * version has the API that this app calls. Only the members that the app calls, plus what a finger
 * would do on the map, as plain methods.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator: the world is 256 x 2^zoom pixels wide and high, x from longitude -180 and y from
 * the north edge.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double[] centre = toPixels(camera.target, camera.zoom);
        LatLng southwest = fromPixels(centre[0] - width / 2.0, centre[1] + height / 2.0, camera.zoom);
        LatLng northeast = fromPixels(centre[0] + width / 2.0, centre[1] - height / 2.0, camera.zoom);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    static double[] toPixels(LatLng latLng, float zoom) {
        double world = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360 * world,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    static LatLng fromPixels(double x, double y, float zoom) {
        double world = 256 * Math.pow(2, zoom);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, x / world * 360 - 180);
    }
}
