/*
 * Drives the home map the way a user would. Before each test, a fresh service gets three sightings
 * from another user and one like on sighting 1. The app then starts at LAT, LNG and waits until
 * exactly the two nearby pins, abra and pikachu, are shown, while zubat, a few hundred km away, is
 * left out. Tests pan the map, open info windows and the detail screen, and press buttons. They
 * check views, toasts, the started intent and the service's own answers. Pikachu's like count of 1
 * and the refused vote on abra after deleting id 2 rely on ids following report order.
 */
package com.bralerex.finder.map.locator;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.fragment.PokeDetailFragment;
import com.bralerex.finder.map.locator.utils.Constant;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TreeSet;

import webservice.FinderService;

import static com.bralerex.finder.map.locator.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    /**
     * The device fix that startAt feeds in. The camera assertions compare against it.
     */
    private static final double LAT = 48.8566, LNG = 2.3522;
    private FinderService service;
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        service = FinderService.start();
        report("pikachu", 48.86, 2.35, "other", "Misty");
        report("abra", 48.90, 2.40, "other", "Brock");
        report("zubat", 45.76, 4.83, "other", "Lyon");
        // A like on sighting 1, pikachu, from another device. Pikachu's info window and detail
        // screen must then show likes 1 and dislikes 0.
        call("pr_vote_pokemon.php?poke_id=1&udid=x&vote=1");
        activity = startAt(LAT, LNG);
        map = homeMap(activity);
        // A TreeSet makes the check independent of marker order. waitFor fails the setup after 500
        // steps.
        waitFor(() -> titles(map).equals(new TreeSet<>(Arrays.asList("abra", "pikachu"))));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void startCentresOnTheUserAndShowsTheSightingsNearby() throws Exception {
        // Lets any answers still in flight arrive, so a stray second fetch would change the marker
        // count.
        settle();
        assertEquals(2, map.getMarkers().size());
        assertEquals("device-1", Constant.Android_id);
        assertEquals(LAT, Constant.lattitude, 0);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(10, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void infoWindowShowsTypeIconAndVotes() throws Exception {
        Marker pikachu = marker("pikachu");
        pikachu.showInfoWindow();
        View window = pikachu.getInfoWindowView();
        assertEquals("pikachu", ((TextView) window.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("1", ((TextView) window.findViewById(R.id.txt_like_count)).getText().toString());
        assertEquals("0", ((TextView) window.findViewById(R.id.txt_unlike_count)).getText().toString());
        // The icon loads off the main thread. The window's ImageView gets a drawable only after
        // that load and the redraw that follows it.
        waitFor(() -> ((ImageView) window.findViewById(R.id.img_infowindow)).getDrawable() != null);
    }

    @Test
    public void recentreButtonBringsTheMapBackToTheUser() {
        // At zoom 10 the world is 256 × 1024 = 262144 px wide, so 400 px moves the target about
        // 0.55° west of LNG.
        map.pan(400, -300);
        assertNotEquals(LNG, map.getCameraPosition().target.longitude, 0.1);
        activity.findViewById(R.id.img_currentlocation).performClick();
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(10, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void onlyAMoveOfMoreThan200KmFetchesAgainWithTheChosenType() throws Exception {
        report("ditto", 48.85, 2.36, "other", "Late");
        // 100 px is about 0.14° of longitude, roughly 10 km at this latitude. That is far below
        // 200 km, so no new fetch happens and ditto, reported after start, stays off the map.
        map.pan(-100, 0);
        settle();
        assertFalse(titles(map).contains("ditto"));

        // 3000 pixels east at zoom 10 is about 300 km here.
        double farLng = LNG + 3000 * 360 / (256 * 1024.0);
        report("zubat", LAT, farLng, "other", "East");
        report("pikachu", LAT, farLng, "other", "East");
        // Must be set before the pan, because the far move reads this type for its fetch. Pikachu
        // sits at the same spot but must not appear.
        activity.pokename = "zubat";
        map.pan(-3000, 0);
        waitFor(() -> titles(map).equals(new TreeSet<>(Arrays.asList("zubat"))));
    }

    @Test
    public void infoWindowOpensTheDetailAndBackReturnsToTheMap() throws Exception {
        Marker pikachu = marker("pikachu");
        PokeDetailFragment detail = openDetail(pikachu);
        View view = detail.getView();
        assertEquals("By Misty", text(view, R.id.txt_username));
        assertEquals("pikachu", text(view, R.id.txt_pokename));
        assertEquals("1", text(view, R.id.txt_likecount));
        assertEquals("0", text(view, R.id.txt_dislikecount));
        // The snippet is split on ";" and field 7 holds the creation time as yyyy-MM-dd HH:mm:ss.
        // The detail screen shows it reformatted in the default locale.
        String created = pikachu.getSnippet().split(";")[7];
        assertEquals(new SimpleDateFormat("dd MMM yyyy hh:mm:ss a").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created)),
                text(view, R.id.txt_date));
        waitFor(() -> ((ImageView) view.findViewById(R.id.img_poke)).getDrawable() != null);
        GoogleMap small = ((SupportMapFragment) detail.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // The detail's small map puts its first pin on the sighting's latitude, 48.86, at zoom 15.
        assertEquals(48.86, small.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(15, small.getCameraPosition().zoom, 0);

        view.findViewById(R.id.menu_back).performClick();
        // Back must pop the detail fragment by its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PokeDetailFragment") == null);
    }

    @Test
    public void votesCountOnSuccessAndAFailureIsToasted() throws Exception {
        View view = openDetail(marker("abra")).getView();
        // Abra has no votes yet, so a successful like takes the count from 0 to 1.
        view.findViewById(R.id.lin_like).performClick();
        waitFor(() -> text(view, R.id.txt_likecount).equals("1"));
        // A radius-1 query around abra's spot, filtered by type, shows that the service recorded
        // the vote.
        assertTrue(call("pr_get_pokemon.php?lat=48.90&long=2.40&radius=1&type=abra").contains("\"u_vote\":\"1\""));

        // Removing sighting 2, abra, from the service makes the next vote fail. The service's
        // message is toasted and the dislike count stays 0.
        call("pr_delete_poke.php?id=2");
        view.findViewById(R.id.lin_dislike).performClick();
        waitFor(() -> "No such sighting".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(view, R.id.txt_dislikecount));
    }

    @Test
    public void directionsOpenAMapsUrlFromTheUserToTheSighting() throws Exception {
        openDetail(marker("pikachu")).getView().findViewById(R.id.img_open_map).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // saddr comes from the device fix and daddr from the sighting, each written as Java prints
        // the doubles.
        assertEquals("https://maps.google.com/maps?saddr=48.8566,2.3522&daddr=48.86,2.35", intent.getDataString());
    }

    /**
     * Takes the first pin with that title. If there is none, the test fails with the title in the
     * message.
     */
    private Marker marker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no pin " + title);
    }

    private PokeDetailFragment openDetail(Marker marker) throws Exception {
        // Fires the listener the home map set. The detail then appears under the tag
        // "PokeDetailFragment".
        map.clickInfoWindow(marker);
        // Both checks are needed, because the fragment can be found by tag before its view exists.
        waitFor(() -> detail() != null && detail().getView() != null);
        return detail();
    }

    private PokeDetailFragment detail() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("PokeDetailFragment");
        // null passes through the cast, which is why callers can test for null.
        return (PokeDetailFragment) fragment;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
