/*
 * Covers reporting a sighting. The pin button opens a type list with the names capitalised, and a
 * tap passes the lowercase name to the pin map fragment. Submitting the pin sends the device id,
 * the stored name and the dragged position to the service, then returns to the home map, or stays
 * and toasts the service's refusal. The Movemappin activity hosts the same pin map behind a name
 * prompt. It refuses a blank name, stores a name trimmed, and does not ask again once a name is
 * stored. Each test gets an empty service.
 */
package com.bralerex.finder.map.locator;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.fragment.MapFragmentHome;
import com.bralerex.finder.map.locator.fragment.MovepinmapFragment;
import com.bralerex.finder.map.locator.helper.SecurePreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.FinderService;

import static com.bralerex.finder.map.locator.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The same application the app runs in, so secure settings and preferences written through it
     * are what the app reads.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private FinderService service;

    @Before
    public void setUp() throws Exception {
        service = FinderService.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void typeListShowsTheNamesCapitalisedAndATapOpensThePinMapForIt() throws Exception {
        MainActivity activity = startAt(48.8566, 2.3522);
        activity.findViewById(R.id.pokemon_pin).performClick();
        // The list lives in a fragment that appears only after the click has been processed.
        waitFor(() -> activity.findViewById(R.id.rec_pokemon_list) != null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rec_pokemon_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // 150 types. Row 1 reads "Aerodactyl", yet the argument at the end is "aerodactyl", so
        // only the shown name is capitalised.
        assertEquals(150, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Aerodactyl", ((TextView) row.findViewById(R.id.pokemonname)).getText().toString());

        row.findViewById(R.id.pokemonname).performClick();
        // The holder is fetched again each time, because the row may be rebound when the check
        // mark appears.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_check).getVisibility() == View.VISIBLE);
        Fragment pinMap = activity.getSupportFragmentManager().findFragmentByTag("MovepinmapFragment");
        assertEquals("aerodactyl", pinMap.getArguments().getString("pokyname"));
    }

    @Test
    public void reportSendsTheDraggedPinAndGoesBackToTheMapElseToastsTheRefusal() throws Exception {
        // The reporter's name sent with the sighting. It is checked later in this device's list
        // from the service.
        SecurePreferences.savePreferences(application, "username", "Ash");
        MainActivity activity = startAt(48.8566, 2.3522);
        activity.findViewById(R.id.pokemon_pin).performClick();
        waitFor(() -> activity.findViewById(R.id.rec_pokemon_list) != null
                && ((RecyclerView) activity.findViewById(R.id.rec_pokemon_list)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) activity.findViewById(R.id.rec_pokemon_list)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.pokemonname).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MovepinmapFragment") != null);
        MovepinmapFragment report = (MovepinmapFragment) activity.getSupportFragmentManager().findFragmentByTag("MovepinmapFragment");
        GoogleMap map = ((SupportMapFragment) report.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // The pin is added after the map is ready, so the test waits for exactly one marker.
        waitFor(() -> map.getMarkers().size() == 1);
        Marker pin = map.getMarkers().get(0);
        assertEquals(5, map.getCameraPosition().zoom, 0);

        // A device without an id: the service refuses, and the screen stays.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        report.getView().findViewById(R.id.rel_submit).performClick();
        waitFor(() -> "Missing udid".equals(ShadowToast.getTextOfLatestToast()));
        // On a refusal the pin map must stay in the container.
        assertSame(report, activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent));

        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // dragMarker moves only a draggable pin. The reported lat 48.5 and lng 2.1 prove the
        // dragged position is what gets sent.
        map.dragMarker(pin, new LatLng(48.5, 2.1));
        report.getView().findViewById(R.id.rel_submit).performClick();
        // Success pops back to the home map and toasts a confirmation.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof MapFragmentHome);
        assertEquals("Sighting reported", ShadowToast.getTextOfLatestToast());
        String mine = call("pr_my_pokes.php?udid=device-1&username=Ash");
        for (String field : new String[]{"\"poke_type\":\"abra\"", "\"lat\":\"48.5\"", "\"lng\":\"2.1\"", "\"username\":\"Ash\""}) {
            // Passing the whole answer as the message shows it if a field is missing.
            assertTrue(mine, mine.contains(field));
        }
    }

    @Test
    public void movemappinHostsThePinMapWithItsBackArrowAndFooter() {
        Movemappin activity = startMovemappin();
        // No name is stored in this test, so the prompt is already showing on start.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Fragment pinMap = activity.getSupportFragmentManager().findFragmentById(R.id.mapshowpin);
        assertEquals("abra", ((MovepinmapFragment) pinMap).getArguments().getString("pokyname"));

        activity.findViewById(R.id.footer).performClick();
        // The footer starts MainActivity without finishing this activity. Only the back arrow
        // finishes it.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.menu_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void namePromptRefusesABlankNameStoresItTrimmedAndIsNotAskedAgain() {
        startMovemappin();
        // Spaces alone count as blank: a toast appears and nothing is saved, so the name still
        // reads "".
        answerPrompt("   ");
        assertEquals("Please Enter name", ShadowToast.getTextOfLatestToast());
        assertEquals("", SecurePreferences.getStringPreference(application, "username"));

        startMovemappin();
        // The name is trimmed before saving: "  Ash  " becomes "Ash".
        answerPrompt("  Ash  ");
        assertEquals("Ash", SecurePreferences.getStringPreference(application, "username"));

        // The third start must show no new dialog, so the latest one stays the same object.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        startMovemappin();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    private Movemappin startMovemappin() {
        Intent intent = new Intent(application, Movemappin.class).putExtra("pokyname", "abra");
        // setup() runs the activity through create, start and resume, so its views and the prompt
        // exist.
        return Robolectric.buildActivity(Movemappin.class, intent).setup().get();
    }

    private static void answerPrompt(String name) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.edt_text)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click, so the toast and the saved name are in place before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
