/*
 * Shows pins from the server on a Google map and opens a detail screen for a tapped pin. A "KEY"
 * broadcast received while the fragment is resumed recenters the map once and requests all types.
 * After that, any camera move of more than 200 km from the last request's center requests again
 * with the activity's chosen type. getPokymon hands the request to WebApiHelper with this fragment
 * and Constant.get_Poky; setResponse parses a body for that number into poky_array, and
 * DrawMarkersTask adds one marker per entry. Each marker's snippet packs the record into
 * ';'-separated fields, which the info window and onInfoWindowClick split apart again.
 */
package com.bralerex.finder.map.locator.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.MainActivity;
import com.bralerex.finder.map.locator.container.PokePojo;
import com.bralerex.finder.map.locator.helper.WebApiHelper;
import com.bralerex.finder.map.locator.utils.Constant;
import com.bralerex.finder.map.locator.utils.GetOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapFragmentHome extends Fragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener {
    private GoogleMap googleMap;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Replaced by a new list on each get_Poky response; each DrawMarkersTask keeps the list that
     * was current when the task was created.
     */
    ArrayList<PokePojo> poky_array;
    /**
     * Assigned by each DrawMarkersTask on its background thread; every marker gets the same pin
     * drawable.
     */
    BitmapDescriptor icon;
    /**
     * Center of the visible region at the last getPokymon call. Both values start at 0.0, so
     * before the first request onCameraChange measures from latitude 0, longitude 0.
     */
    double latitudeold, longtitudeold;
    /**
     * The first "KEY" broadcast clears this, so only it recenters the map and loads pins.
     */
    boolean locationflag = true;
    /**
     * The most recent draw task, kept so that addPokyOnMap can cancel it.
     */
    private DrawMarkersTask drawMarkersTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mapfragmenthome, container, false);
        // The shared ImageLoader must be configured before the info window adapter calls
        // displayImage.
        imageLoader.init(GetOption.getConfig(getActivity()));
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnCameraChangeListener(this);
        // The adapter inflates its one reused view in its constructor, while getActivity() is
        // still available inside onCreateView.
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        view.findViewById(R.id.img_currentlocation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    // Zoom 10 around the location held in Constant; moving the camera can also
                    // trigger onCameraChange.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constant.lattitude, Constant.longitude), 10));
                }
            }
        });

        ImageView pokemon_pin = (ImageView) view.findViewById(R.id.pokemon_pin);
        pokemon_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowpokemonListFragment listFragment = new ShowpokemonListFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tabcontent, listFragment);
                // With addToBackStack, pressing back returns to this map.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

    /**
     * Does nothing while googleMap is null. The radius is the distance from the view center to the
     * top edge at the same longitude, cut to whole km by integer division: 57,800 m gives 57, and
     * anything under 1,000 m gives 0. The center is saved as the new reference for onCameraChange,
     * and flag goes to WebApiHelper unchanged.
     */
    public void getPokymon(String poky_type, boolean flag) {
        if (googleMap != null) {
            VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();

            double top = visibleRegion.latLngBounds.northeast.latitude;

            Location center = new Location("center");
            center.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
            center.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);

            latitudeold = visibleRegion.latLngBounds.getCenter().latitude;
            longtitudeold = visibleRegion.latLngBounds.getCenter().longitude;

            Location topCenterCornerLocation = new Location("center");
            topCenterCornerLocation.setLatitude(top);
            topCenterCornerLocation.setLongitude(center.getLongitude());

            float radiusinmeter = center.distanceTo(topCenterCornerLocation);
            int radius = ((int) radiusinmeter) / 1000;

            WebApiHelper helper = new WebApiHelper(Constant.get_Poky, this, flag);
            // The coordinates go in as plain double text; only the type is URL-encoded, so "All
            // Pokemon" is sent as All+Pokemon.
            String url = Constant.base_url + "pr_get_pokemon.php?lat=" + center.getLatitude() + "&long=" + center.getLongitude()
                    + "&radius=" + radius + "&type=" + encodeParam(poky_type);
            helper.callGetApi(url);
        }
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. The Java platform
     * always supports UTF-8, so the rethrow is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so "KEY" broadcasts sent
        // while the fragment is paused are not received.
        getActivity().registerReceiver(updateViewBroadcast, new IntentFilter("KEY"));

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(updateViewBroadcast);
    }

    public BroadcastReceiver updateViewBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Any exception is swallowed here; if clear() throws, locationflag stays true and the
            // next broadcast tries again.
            try {
                if (locationflag) {
                    googleMap.clear();
                    locationflag = false;
                    // The recenter and fetch wait 500 ms after the map is cleared.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constant.lattitude, Constant.longitude), 10));
                            // Broadcast-started fetches pass true, while camera-started fetches
                            // pass false.
                            getPokymon("All Pokemon", true);
                        }
                    }, 500);
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Only request Constant.get_Poky is handled. poky_array is rebuilt from the "data" array, and
     * fields missing from an entry become "" through optString. If parsing fails, addPokyOnMap is
     * never called, so the markers already on the map stay as they were.
     */
    public void setResponse(int requestnumber, String response) {
        if (requestnumber == Constant.get_Poky) {
            // The list is replaced before parsing, so after a parse error poky_array holds only
            // the entries read before the failure.
            poky_array = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getJSONArray throws if "data" is missing or is not an array, and that lands in
                // the catch below.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PokePojo pokePojo = new PokePojo();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    pokePojo.id = jsonObject1.optString("id");
                    pokePojo.lat = jsonObject1.optString("lat");
                    pokePojo.lng = jsonObject1.optString("lng");
                    pokePojo.poke_type = jsonObject1.optString("poke_type");
                    pokePojo.u_vote = jsonObject1.optString("u_vote");
                    pokePojo.d_vote = jsonObject1.optString("d_vote");
                    pokePojo.username = jsonObject1.optString("username");
                    pokePojo.created_date = jsonObject1.optString("created_date");
                    poky_array.add(pokePojo);
                }
                addPokyOnMap();
            } catch (Exception e) {

            }
        }
    }

    /**
     * A newer answer cancels the pins still being drawn from an older one, so that two answers
     * close together don't draw every pin twice.
     */
    private void addPokyOnMap() {
        if (drawMarkersTask != null) {
            // cancel(true) also interrupts the task's 50 ms sleep; its loop keeps running, but
            // once cancelled, onProgressUpdate no longer adds markers.
            drawMarkersTask.cancel(true);
        }
        drawMarkersTask = new DrawMarkersTask();
        // execute calls onPreExecute at once on this thread, so the map is cleared before the new
        // task adds any markers.
        drawMarkersTask.execute();
    }

    /**
     * Looks up a drawable by name in this app's package and scales it to width by height, ignoring
     * aspect ratio and without filtering. When no bitmap decodes for that name, the map_pin
     * drawable is scaled instead.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        Bitmap resizedBitmap;
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        if (imageBitmap != null) {
            resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        } else {
            Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin);
            resizedBitmap = Bitmap.createScaledBitmap(bMap, width, height, false);
        }
        if (imageBitmap != null) {
            imageBitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Clears the map on the UI thread, then builds one MarkerOptions per record in the background
     * and passes each to onProgressUpdate, which adds it on the UI thread. The 50 ms pause spaces
     * the markers out, so 100 pins take about five seconds to appear.
     */
    public class DrawMarkersTask extends AsyncTask<Void, MarkerOptions, Void> {
        // A newer answer replaces poky_array while this task may still be reading its own.
        private final ArrayList<PokePojo> pokies = poky_array;

        @Override
        protected void onPreExecute() {
            googleMap.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < pokies.size(); i++) {
                // A null activity means the fragment is detached; the loop then keeps going but
                // builds no more markers.
                if (getActivity() != null) {
                    PokePojo pokePojo = pokies.get(i);
                    int icon_id = getResources().getIdentifier(pokePojo.getPoke_type(), "drawable", getActivity().getPackageName());
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.pin);
                    // The snippet holds eight fields in this order: username, up votes, down
                    // votes, lat, lng, id, type and created date. onInfoWindowClick and
                    // getInfoWindow read them by position, so a ';' inside any value would shift
                    // every later field.
                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.valueOf(pokePojo.getLat()), Double.valueOf(pokePojo.getLng())))
                            .title(pokePojo.getPoke_type()).snippet(pokePojo.username + ";" + pokePojo.u_vote + ";" + pokePojo.d_vote + ";" + pokePojo.lat + ";" + pokePojo.lng + ";" + pokePojo.id + ";" + pokePojo.poke_type + ";" + pokePojo.created_date)
                            .icon(icon);
                    publishProgress(markerOptions);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(MarkerOptions... markerOptions) {
            // Updates already queued when a newer task cancels this one are dropped here, so old
            // pins don't appear after the newer task's clear().
            if (!isCancelled()) {
                googleMap.addMarker(markerOptions[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * The snippet's ';' fields become the arguments of PokeDetailFragment. The split keeps trailing
     * empty fields, so an empty created_date still gives eight parts.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        String[] data;
        try {
            data = marker.getSnippet().split(";", -1);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            PokeDetailFragment pokeDetailFragment = new PokeDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("username", data[0]);
            bundle.putString("like", data[1]);
            bundle.putString("dislike", data[2]);
            bundle.putString("lat", data[3]);
            bundle.putString("lng", data[4]);
            bundle.putString("id", data[5]);
            bundle.putString("poke_type", data[6]);
            bundle.putString("createdate", data[7]);
            pokeDetailFragment.setArguments(bundle);

            // add, unlike replace, leaves the map fragment in tabcontent under the detail view,
            // and back removes only the detail.
            transaction.add(R.id.tabcontent, pokeDetailFragment, "PokeDetailFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * Supplies the whole info window from one view, which is inflated once and filled in again on
     * each call.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private View view;

        public CustomInfoWindowAdapter() {
            view = getActivity().getLayoutInflater().inflate(R.layout.info_window_map, null);

        }

        @Override
        public View getInfoContents(final Marker marker) {

            // The map draws an info window as a still image, so after the picture has loaded,
            // hiding and showing the window again makes the map call getInfoWindow once more and
            // draw the loaded picture.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            return null;
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            ImageView image = ((ImageView) view.findViewById(R.id.img_infowindow));
            String title = marker.getTitle();
            int resID = getResources().getIdentifier(title, "drawable", getActivity().getPackageName());

            imageLoader.displayImage("drawable://" + resID, image, GetOption.getOption(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    getInfoContents(marker);
                }
            });

            TextView txtinfowindowname = ((TextView) view.findViewById(R.id.txt_name));
            if (title != null)
                txtinfowindowname.setText(title);
            else
                txtinfowindowname.setText("");
            // Only the up and down votes, the snippet's second and third fields, are shown.
            String str_array[] = marker.getSnippet().split(";");
            String upvote = str_array[1];
            String downvote = str_array[2];

            TextView txt_like_count = (TextView) view.findViewById(R.id.txt_like_count);
            txt_like_count.setText(upvote);
            TextView txt_unlike_count = (TextView) view.findViewById(R.id.txt_unlike_count);
            txt_unlike_count.setText(downvote);
            return view;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        // distance in km the view center moved since the last request
        Location loc1 = new Location("");
        loc1.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        loc1.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);
        Location loc2 = new Location("");
        loc2.setLatitude(latitudeold);
        loc2.setLongitude(longtitudeold);
        float distanceInMeters = loc1.distanceTo(loc2);
        int radius = ((int) distanceInMeters) / 1000;
        // Example: panning 250 km from the last request's center gives 250, which starts a request
        // for MainActivity's pokename; getPokymon then moves the reference point to the new
        // center. The cast needs the host activity to be MainActivity.
        if (radius > 200) {
            getPokymon(((MainActivity) getActivity()).pokename, false);
        }
    }
}
