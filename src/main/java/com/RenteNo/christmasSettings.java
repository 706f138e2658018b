/*
 * Settings screen for the wallpaper. It loads XML preferences into the shared preferences file
 * named by RenteNo.SHARED_PREF_NAME and appends an image chooser entry. Tapping that entry opens
 * the system content picker for images. A result with RESULT_OK and data stores the picked content
 * string under IMAGE_KEY. The change listener is registered in onCreate and removed in onDestroy.
 */
package com.RenteNo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class christmasSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {


	/**
	 * Key for the picked image's content string, saved in the same file as the XML preferences.
	 */
	private static final String IMAGE_KEY = "user_image";
	private static final String TAG = "cashSettings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty root screen is installed first, and the XML entries and the chooser are then
		// added into it.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(
				this));

		// This must be set before the XML is loaded, so that the preferences are read from and
		// written to the wallpaper's settings file.
		getPreferenceManager().setSharedPreferencesName(RenteNo.SHARED_PREF_NAME);
		addPreferencesFromResource(R.xml.christmas_settings);
		ImageChooser imageChooser = new ImageChooser(this);
		imageChooser.setTitle("Choose an image");
		getPreferenceScreen().addPreference(imageChooser);

		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.i(null, "Shared Pref Changed");

	}

	// When the image chooser returns, save the data
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		Log.i(TAG, "activity result");
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null) {
			final String filename = data.getDataString();
			Log.i(TAG, String.valueOf(filename));
			if (filename != null) {
				// commit writes at once and notifies the registered listener.
				getPreferenceManager().getSharedPreferences().edit()
						.putString(IMAGE_KEY, filename).commit();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Links the picker launched by ImageChooser to the check in onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;

	/**
	 * An inner class so that onClick can call the activity's startActivityForResult.
	 */
	public class ImageChooser extends Preference {
		public ImageChooser(final Context context) {
			super(context);
		}

		// On shared preference click, open up the images list
		@Override
		protected void onClick() {
			super.onClick();
			Log.i(TAG, "start activity");
			final Intent i1 = new Intent(Intent.ACTION_GET_CONTENT);
			i1.setType("image/*");
			try {
				// If no app can pick images, the exception is caught and the tap does nothing.
				startActivityForResult(i1, IMAGE_REQUEST_CODE);
			} catch (final ActivityNotFoundException e) {
			}
		}
	}

}
