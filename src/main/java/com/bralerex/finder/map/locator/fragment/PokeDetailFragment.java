/*
 * Shows one posted entry passed in through fragment arguments: type name and drawable, poster,
 * like and dislike counts, formatted creation time and a fixed map marker at its lat/lng. The
 * arguments Bundle is kept in the bundle field and read again by the map callback, the directions
 * button and the vote request, so those need "lat", "lng" and "id" present. Tapping like or
 * dislike sends a vote and sets likeunlikeflag; setResponse reads that flag to pick which
 * on-screen counter to raise when the reply status is "1".
 */
package com.bralerex.finder.map.locator.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.helper.WebApiHelper;
import com.bralerex.finder.map.locator.utils.Constant;
import com.bralerex.finder.map.locator.utils.GetOption;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PokeDetailFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {
    ImageView img_open_map, img_poke;
    LinearLayout lin_like, lin_dislike;
    TextView txt_pokename, txt_username, txt_likecount, txt_dislikecount, txt_date;
    Bundle bundle;
    String id = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * true after a like tap, false after a dislike tap; setResponse uses it to choose the counter
     * to increment.
     */
    boolean likeunlikeflag = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.poke_detail_fragment, null);
        initView(view);
        setListener();
        return view;
    }

    private void setListener() {
        lin_like.setOnClickListener(this);
        lin_dislike.setOnClickListener(this);
    }

    /**
     * Binds views, starts the map, fills fields from the arguments and wires the back and
     * directions buttons.
     */
    private void initView(View view) {
        imageLoader.init(GetOption.getConfig(getActivity()));
        img_open_map = (ImageView) view.findViewById(R.id.img_open_map);
        img_poke = (ImageView) view.findViewById(R.id.img_poke);
        lin_like = (LinearLayout) view.findViewById(R.id.lin_like);
        lin_dislike = (LinearLayout) view.findViewById(R.id.lin_dislike);
        txt_pokename = (TextView) view.findViewById(R.id.txt_pokename);
        txt_username = (TextView) view.findViewById(R.id.txt_username);
        txt_likecount = (TextView) view.findViewById(R.id.txt_likecount);
        txt_dislikecount = (TextView) view.findViewById(R.id.txt_dislikecount);
        txt_date = (TextView) view.findViewById(R.id.txt_date);
        // An existing child map fragment in R.id.map is reused; a new one is created and committed
        // only when none is found, and in both cases onMapReady is requested.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        bundle = getArguments();
        if (bundle != null) {
            txt_username.setText("By " + bundle.getString("username"));
            txt_pokename.setText(bundle.getString("poke_type"));
            // Counts are shown as passed; setResponse later parses this text back with
            // Integer.valueOf, so it must be plain digits.
            txt_likecount.setText(bundle.getString("like"));
            txt_dislikecount.setText(bundle.getString("dislike"));

            int resID = getResources().getIdentifier(bundle.getString("poke_type"), "drawable", getActivity().getPackageName());
            imageLoader.displayImage("drawable://" + resID, img_poke);


            try {
                // Rewrites a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp as day, short month name,
                // full year and 12-hour time with an AM/PM marker; on a parse failure the date
                // view keeps its layout text.
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat targetFormat = new SimpleDateFormat("dd MMM yyy hh:mm:ss a");
                Date date = originalFormat.parse(bundle.getString("createdate"));
                String formattedDate = targetFormat.format(date);
                txt_date.setText(formattedDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }


        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.img_open_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a directions URL from the stored device position in Constant.lattitude
                // and Constant.longitude to the entry's lat/lng; the system picks the app that
                // handles this ACTION_VIEW intent.
                String map = "https://maps.google.com/maps?saddr=" + Constant.lattitude + "," + Constant.longitude + "&daddr=" + bundle.getString("lat") + "," + bundle.getString("lng");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Coordinates arrive as strings; a missing or non-numeric value makes Double.valueOf throw
        // here. Zoom 15 is applied and scrolling is turned off so the view stays on the marker.
        LatLng loc = new LatLng(Double.valueOf(bundle.getString("lat")), Double.valueOf(bundle.getString("lng")));
        googleMap.addMarker(new MarkerOptions()
                .position(loc)
                .title("Current"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
    }


    @Override
    public void onClick(View view) {
        // Vote 1 is like and 0 is dislike; the flag records which one was sent last.
        switch (view.getId()) {
            case R.id.lin_like:
                callLikeUnlikeApi(1);
                likeunlikeflag = true;
                break;
            case R.id.lin_dislike:
                callLikeUnlikeApi(0);
                likeunlikeflag = false;
                break;
        }
    }

    private void callLikeUnlikeApi(int like_unlike) {
        WebApiHelper helper = new WebApiHelper(Constant.likeunlike, PokeDetailFragment.this, true);
        // For id 42 and a like this gives base_url + "pr_vote_pokemon.php?poke_id=42&udid=" + the
        // device id + "&vote=1".
        String url = Constant.base_url + "pr_vote_pokemon.php?poke_id=" + bundle.getString("id") + "&udid=" + Constant.Android_id + "&vote=" + like_unlike;
        helper.callGetApi(url);
    }

    /**
     * requestnumber is not checked, so every reply is treated as a vote result. On status "1" the
     * counter chosen by likeunlikeflag is read back from its TextView and incremented, e.g. "7"
     * becomes "8"; otherwise the server's "msg" is toasted.
     */
    public void setResponse(int requestnumber, String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("1")) {
                if (likeunlikeflag) {
                    int current = Integer.valueOf(txt_likecount.getText().toString());
                    current++;
                    txt_likecount.setText(String.valueOf(current));
                } else {
                    int current = Integer.valueOf(txt_dislikecount.getText().toString());
                    current++;
                    txt_dislikecount.setText(String.valueOf(current));
                }
            } else {
                Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
