/*
 * Covers the user's own sighting list. In setUp, device-1 reports abra and zubat as Ash and
 * another device reports pikachu. The name "Ash" is stored, the app starts, and the list is opened
 * from its button, with setUp waiting until both rows are bound. Tests delete rows with a long
 * press and confirmation, including a delete the service refuses. They also go through the
 * first-visit name prompt and check how WebApiHelper's progress dialog behaves around a failed
 * HTTP answer.
 */
package com.bralerex.finder.map.locator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.fragment.MapFragmentHome;
import com.bralerex.finder.map.locator.fragment.MyPokeList;
import com.bralerex.finder.map.locator.helper.SecurePreferences;
import com.bralerex.finder.map.locator.helper.WebApiHelper;
import com.bralerex.finder.map.locator.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import webservice.FinderService;

import static com.bralerex.finder.map.locator.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyPokeListTest {
    private FinderService service;
    private MainActivity activity;
    private MyPokeList myPokeList;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        service = FinderService.start();
        // device-1 matches the id that startAt writes, so these two become this device's
        // sightings, ids 1 and 2.
        report("abra", 48.86, 2.35, "device-1", "Ash");
        report("zubat", 48.87, 2.36, "device-1", "Ash");
        report("pikachu", 48.88, 2.37, "other", "Misty");
        // With a name already stored, opening the list shows no name prompt. The second test
        // clears it to bring the prompt back.
        SecurePreferences.savePreferences(RuntimeEnvironment.getApplication(), "username", "Ash");
        activity = startAt(48.8566, 2.3522);
        activity.findViewById(R.id.btn_mypokes).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof MyPokeList);
        myPokeList = (MyPokeList) activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
        list = (RecyclerView) myPokeList.getView().findViewById(R.id.rec_pokemon_list);
        // Row 1 being bound means both of Ash's rows are on screen. Pikachu, from another device,
        // must not be listed.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void myListDeletesOnALongPressToastsARefusalAndBackReturns() throws Exception {
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is abra, which is why the service's list for this device no longer contains abra
        // afterwards.
        deleteRow();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(call("pr_my_pokes.php?udid=device-1&username=Ash").contains("abra"));

        // Zubat, id 2, is deleted on the service first. The app's own delete of the remaining row
        // is then refused: the message is toasted and the row stays.
        call("pr_delete_poke.php?id=2");
        deleteRow();
        waitFor(() -> "No such sighting".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());

        // The back button must pop the list and leave the home map in the container.
        myPokeList.getView().findViewById(R.id.id_mypokeback).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof MapFragmentHome);
    }

    @Test
    public void aFirstVisitAsksForTheNameAndThenListsTheSightings() throws Exception {
        // Storing "" reads back the same as never having stored a name, so the prompt appears on
        // the next open.
        SecurePreferences.savePreferences(activity, "username", "");
        // Pops the list pushed in setUp, so that pressing the button again pushes a fresh list.
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof MapFragmentHome);
        activity.findViewById(R.id.btn_mypokes).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.edt_text)).setText("Ash");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Looked up again from the activity, because a new list fragment replaced the one held in
        // the fields.
        final RecyclerView again = (RecyclerView) activity.findViewById(R.id.rec_pokemon_list);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
    }

    @Test
    public void helperShowsProgressWhileARequestRunsAndAFailureOnlyClosesIt() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        // Port 0 picks any free port. The backlog of 1 and loopback-only binding are enough for
        // one request.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                // The answer is held back until the test has seen the dialog showing, so the
                // dialog cannot close before it is checked.
                answer.await();
                byte[] body = "{\"status\":\"0\",\"msg\":\"routed\"}".getBytes(StandardCharsets.UTF_8);
                // Status 500 with a JSON body. Since no toast may follow, the failed request must
                // not show this body's msg.
                out.write(("HTTP/1.1 500 Server Error\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();

        // The request targets this local socket instead of the service. The list still having 2
        // rows afterwards shows that no delete result reached it.
        new WebApiHelper(Constant.deletepoke, myPokeList, true).callGetApi("http://localhost:" + server.getLocalPort() + "/");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebApiHelper.MyProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        answer.countDown();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // Once the answer is released, the dialog must close.
        waitFor(() -> !progress.isShowing());
        server.close();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private void deleteRow() {
        // A long press on row 0 opens the confirmation. It is read at once without running the
        // looper, so it must be shown synchronously by the long press.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
