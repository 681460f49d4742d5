package com.bralerex.finder.map.locator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.FinderService;

import static com.bralerex.finder.map.locator.TestSupport.*;

/**
 * Starts the app (README: mvn -B test -Dtest=AppStart; not part of the test run): the web-service
 * stand-in, then MainActivity under Robolectric, its host, fed a device location, and prints the
 * pins that the home map then shows. Two other users have reported sightings near that location.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        double lat = Double.parseDouble(System.getProperty("lat", "48.8566"));
        double lng = Double.parseDouble(System.getProperty("lng", "2.3522"));
        FinderService service = FinderService.start();
        try {
            report("pikachu", lat + 0.01, lng, "user-2", "Misty");
            report("abra", lat, lng + 0.02, "user-3", "Brock");
            final GoogleMap map = homeMap(startAt(lat, lng));
            waitFor(() -> !map.getMarkers().isEmpty());
            settle();
            System.out.println("Home map at " + map.getCameraPosition().target.latitude + ","
                    + map.getCameraPosition().target.longitude + ", zoom " + map.getCameraPosition().zoom);
            for (Marker marker : map.getMarkers()) {
                System.out.println("pin: " + marker.getTitle() + " | " + marker.getSnippet());
            }
        } finally {
            service.stop();
        }
    }
}
