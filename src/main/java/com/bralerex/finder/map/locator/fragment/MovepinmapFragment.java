/*
 * Lets the user drag a pin to a spot and send it to the server as a new record of the type given
 * in the "pokyname" argument. After a 200 ms delay the camera moves to Constant's location at zoom
 * 5 and a draggable marker is placed there. lati and longti start at that location and follow the
 * end of each drag. Submit asks for a user name while none is stored; otherwise it sends a GET to
 * pr_create_pokemon.php. setResponse shows the server's msg and, when status is "1", pops two
 * back-stack entries.
 */
package com.bralerex.finder.map.locator.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.helper.SecurePreferences;
import com.bralerex.finder.map.locator.helper.WebApiHelper;
import com.bralerex.finder.map.locator.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MovepinmapFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {
    RelativeLayout rel_submit;
    private GoogleMap mGoogleMap;
    private static final int REQUEST_PERMISSIONS = 111;
    BitmapDescriptor icon;
    Marker now;
    String android_id = "", lati = "", longti = " ";
    String poke_type = " ";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movepinmap_view, container, false);
        // If "pokyname" is missing, poke_type becomes null, and encodeParam sends it as the text
        // "null".
        poke_type = getArguments().getString("pokyname");
        mGoogleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_icon);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom((new LatLng(Constant.lattitude, Constant.longitude)), 5));
                final LatLng target = mGoogleMap.getCameraPosition().target;
                // The marker is placed at the camera target after the move above, and its info
                // window opens at once to show the drag hint.
                Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(target).title("Drag to Move Pin").icon(icon).draggable(true));
                marker.showInfoWindow();
                lati = String.valueOf(Constant.lattitude);
                longti = String.valueOf(Constant.longitude);
            }
        }, 200);

        mGoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

                // Only the end of a drag updates the stored position; positions during the drag
                // are not recorded.
                lati = String.valueOf(marker.getPosition().latitude);
                longti = String.valueOf(marker.getPosition().longitude);
            }
        });


        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Runs on every onCreateView, but the dialog appears only while no name is stored.
        shownameAlert();


        rel_submit = (RelativeLayout) view.findViewById(R.id.rel_submit);
        rel_submit.setOnClickListener(this);
        return view;
    }


    /**
     * Builds the dialog on every call but shows it only when the stored "username" is empty. Yes
     * with trimmed non-empty text saves the name; Yes with blank text shows a toast and saves
     * nothing.
     */
    private void shownameAlert() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View dialogView = layoutInflaterAndroid.inflate(R.layout.edittext, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setMessage("Enter your name first time");

        final EditText edt_name = (EditText) dialogView.findViewById(R.id.edt_text);

        if (SecurePreferences.getStringPreference(getActivity(), "username").equals("")) {

            // setup a dialog window
            alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    String nm = edt_name.getText().toString().trim();
                    if (nm.isEmpty()) {
                        Toast.makeText(getActivity(), "Please Enter name", Toast.LENGTH_SHORT).show();
                    } else {
                        SecurePreferences.savePreferences(getActivity(), "username", nm);
                        dialogInterface.dismiss();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_submit:
                callApi();
                break;
            default:
                break;
        }
    }

    /**
     * Without a stored name, submit only reopens the name prompt, so the user has to tap submit
     * again after entering one. With a name it reads ANDROID_ID and URL-encodes every value, so a
     * type of "two words" is sent as two+words.
     */
    private void callApi() {
        if (SecurePreferences.getStringPreference(getActivity(), "username").equals("")) {
            shownameAlert();
        } else {
            String name = SecurePreferences.getStringPreference(getActivity(), "username");
            WebApiHelper helper = new WebApiHelper(Constant.createpokmon, this, true);
            android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            String url = Constant.base_url + "pr_create_pokemon.php?lat=" + encodeParam(lati) + "&long=" +
                    encodeParam(longti) + "&poke_type=" + encodeParam(poke_type) + "&udid=" + encodeParam(android_id) + "&username=" + encodeParam(name);
            helper.callGetApi(url);
        }
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * requestnumber is not checked, so any body is handled as a create result. Any status other
     * than "1", including a missing one (optString gives ""), only shows msg. A body that is not
     * JSON only logs the stack trace.
     */
    public void setResponse(int requestnumber, String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("1")) {
                Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; onCreateView gets the map directly through getMap instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

}
