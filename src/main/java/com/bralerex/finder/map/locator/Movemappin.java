/*
 * Hosts the pin-placing map screen and asks once for a user name. On every onCreate it builds a
 * name prompt but shows it only while the stored "username" preference is empty. It then places a
 * MovepinmapFragment in the mapshowpin container. The back image finishes this activity, and the
 * footer starts MainActivity on top of it.
 */
package com.bralerex.finder.map.locator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.fragment.MovepinmapFragment;
import com.bralerex.finder.map.locator.helper.SecurePreferences;

public class Movemappin extends FragmentActivity {
	ImageView menu_back;
	RelativeLayout footer;
	AsyncHttpClient client;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappin_view);

		menu_back = (ImageView) findViewById(R.id.menu_back);
		footer = (RelativeLayout) findViewById(R.id.footer);

		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(Movemappin.this);
		View dialogView = layoutInflaterAndroid.inflate(R.layout.edittext, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Movemappin.this);
		alertDialogBuilder.setView(dialogView);

		alertDialogBuilder.setMessage("Enter your name first time");

		final EditText edt_name = (EditText) dialogView.findViewById(R.id.edt_text);

		// The prompt is shown only while no name is stored, so once a name has been saved it never
		// appears again on later launches.
		if (SecurePreferences.getStringPreference(Movemappin.this, "username").equals("")) {

			// setup a dialog window
			alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int whichButton) {
					// Because of the trim, a name of only spaces counts as empty: a toast shows
					// and nothing is saved, so the prompt comes back on the next onCreate.
					String nm = edt_name.getText().toString().trim();
					if (nm.isEmpty()) {
						Toast.makeText(Movemappin.this, "Please Enter name", Toast.LENGTH_SHORT).show();
					} else {
						SecurePreferences.savePreferences(Movemappin.this, "username", nm);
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

		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Movemappin.this, MainActivity.class);
				startActivity(i);
			}
		});
		MovepinmapFragment mapFragment = new MovepinmapFragment();
		// The launching intent's extras become the fragment's arguments, and MovepinmapFragment
		// reads its "pokyname" key from them.
		mapFragment.setArguments(getIntent().getExtras());

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.mapshowpin, mapFragment);
		fragmentTransaction.commit();

	}

}
