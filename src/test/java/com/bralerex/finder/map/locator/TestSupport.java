package com.bralerex.finder.map.locator;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.utils.Constant;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a device would: its location, its clock and looper, and others' reports. */
public class TestSupport {

    /** Runs the main looper, with the clock moving on, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met in time");
    }

    /** Runs the main looper for a while, letting answers in flight arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            step();
        }
    }

    /** 50 ms of the app's clock on the main looper, then 20 ms of real time for other threads. */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    /** Sends a request to the web service, as another user's app would, and returns the answer. */
    public static String call(String endpointAndQuery) throws Exception {
        try (Scanner in = new Scanner(new URL(Constant.base_url + endpointAndQuery).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    public static void report(String type, double lat, double lng, String udid, String username) throws Exception {
        call("pr_create_pokemon.php?lat=" + lat + "&long=" + lng + "&poke_type=" + URLEncoder.encode(type, "UTF-8")
                + "&udid=" + udid + "&username=" + URLEncoder.encode(username, "UTF-8"));
    }

    /** Starts the app on a device with the id "device-1" that finds itself at the given place. */
    public static MainActivity startAt(double lat, double lng) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return activity;
    }

    public static GoogleMap homeMap(MainActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent)
                .getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    public static Set<String> titles(GoogleMap map) {
        Set<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
