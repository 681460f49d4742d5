/*
 * Starts the app and keeps the device's position flowing. The device id is read into Constant
 * first. Then the home map is committed, and the list button is wired. Location updates start
 * either at once, if fine location is already granted, or later from onRequestPermissionsResult
 * once the user grants it. After that, each fix overwrites the static coordinates before the
 * broadcast goes out, so a receiver that reads Constant sees that fix. The listener is removed
 * again in onDestroy.
 */
package com.bralerex.finder.map.locator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.fragment.MapFragmentHome;
import com.bralerex.finder.map.locator.fragment.MyPokeList;
import com.bralerex.finder.map.locator.utils.Constant;

/**
 * The launcher. It hosts the home map in R.id.tabcontent and hands every device location to
 * Constant, then tells the map with the "KEY" broadcast.
 */
public class MainActivity extends FragmentActivity implements LocationListener {
	/**
	 * Lets onRequestPermissionsResult tell the answer to this activity's own location request
	 * apart from any other.
	 */
	private static final int REQUEST_PERMISSIONS = 111;
	/**
	 * The type that the home map fetches when the camera moves far.
	 */
	public String pokename = "All Pokemon";
	/**
	 * Set in onCreate before either path can call requestLocation. onDestroy uses it again to stop
	 * the updates.
	 */
	LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Kept in a static field so other code can read the id without a Context. It is read once
		// per creation.
		Constant.Android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// replace, not add, empties the container first, so it holds only this home map even if a
		// fragment came back with the saved state.
		getSupportFragmentManager().beginTransaction().replace(R.id.tabcontent, new MapFragmentHome()).commit();

		findViewById(R.id.btn_mypokes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// add keeps the home map alive underneath, and the back-stack entry lets Back pop
				// the list and show the map again.
				getSupportFragmentManager().beginTransaction().add(R.id.tabcontent, new MyPokeList())
						.addToBackStack(null).commit();
			}
		});

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Without the grant, no updates are requested here. The system dialog's answer arrives in
		// onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			requestLocation();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A cancelled dialog gives empty grantResults and a refusal gives PERMISSION_DENIED.
		// Either way no updates start, and Constant keeps whatever coordinates it held before.
		if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			requestLocation();
		}
	}

	private void requestLocation() {
		// With enabledOnly true, only a provider that is switched on is returned. If none is on,
		// the result is null and no fix will ever arrive.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider != null) {
			// A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
			// produces.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Constant.lattitude = location.getLatitude();
		Constant.longitude = location.getLongitude();
		// The intent carries no extras, so a receiver must read the position from Constant.
		sendBroadcast(new Intent("KEY"));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops fixes from reaching an activity that no longer has a map to update.
		locationManager.removeUpdates(this);
	}
}
