/*
 * Builds the christmasSettings activity through Robolectric's full setup and drives its
 * preferences as a user would: a click opens a preference's dialog, then buttons and seek bars are
 * set. The values are read back from the preferences file RenteNo uses. idle runs the work clicks
 * post to the main looper before each check. The tests cover the sliders, the Santa speed list, a
 * colour picker added to the screen, and the image chooser's request and result.
 */
package com.RenteNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings screen and its preferences, as the activity inflates and shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String[] SLIDER_KEYS = { "snow_count", "snow_speed", "snow_size",
            "tree1_position", "tree2_position", "snowman_position", "tree1_duration", "tree2_duration" };

    /**
     * Field initialisers run for each test instance, so each test sets up its own activity.
     */
    private final christmasSettings activity = Robolectric.buildActivity(christmasSettings.class).setup().get();
    private final PreferenceScreen screen = activity.getPreferenceScreen();
    private final SharedPreferences cashSettings =
            activity.getSharedPreferences(RenteNo.SHARED_PREF_NAME, Context.MODE_PRIVATE);

    /**
     * Runs the main looper's pending tasks, so dialogs and saved values from a click take effect
     * before the test looks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the preference on the screen and returns the dialog it opens. */
    private AlertDialog open(Preference preference) {
        // Clicking through the screen is how a DialogPreference shows its dialog; the cast fails
        // for any other preference.
        preference.performClick(screen);
        idle();
        return (AlertDialog) ((DialogPreference) preference).getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Depth first in child order, so bars come in layout order, which the colour test relies on
     * for red, blue, green.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static List<SeekBar> seekBars(AlertDialog dialog) {
        return seekBars(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    private christmasSettings.ImageChooser imageChooser() {
        // Searches only the screen's top-level preferences and returns the first ImageChooser.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) instanceof christmasSettings.ImageChooser) {
                return (christmasSettings.ImageChooser) screen.getPreference(i);
            }
        }
        throw new AssertionError("no image chooser on the settings screen");
    }

    @Test
    public void showsEverySettingAndStoresTheChosenSantaSpeed() {
        for (String key : SLIDER_KEYS) {
            assertTrue(key, activity.findPreference(key) instanceof SliderPreference);
        }
        // Throws when the screen has no ImageChooser.
        imageChooser();
        ListPreference santaSpeed = (ListPreference) activity.findPreference("santaspeed");
        AlertDialog dialog = open(santaSpeed);
        // Picks the entry at position 2, id 2; the click needs no view.
        dialog.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("40", cashSettings.getString("santaspeed", null));
    }

    @Test
    public void sliderStoresMinimumPlusProgressOnOkAndRevertsOnCancel() {
        Preference snowSpeed = activity.findPreference("snow_speed"); // 1 to 10
        AlertDialog dialog = open(snowSpeed);
        // Progress counts from the minimum 1, so 5 stores 6.
        seekBars(dialog).get(0).setProgress(5);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, cashSettings.getInt("snow_speed", 0));

        dialog = open(snowSpeed);
        seekBars(dialog).get(0).setProgress(2);
        // Cancel keeps the stored 6, and reopening shows 6 less the minimum, progress 5, not the 2
        // left before cancelling.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(6, cashSettings.getInt("snow_speed", 0));
        assertEquals(5, seekBars(open(snowSpeed)).get(0).getProgress());
    }

    @Test
    public void colorPickerStoresOneOpaqueColourOnOkAndRevertsOnCancel() {
        // Built with only a key attribute and added to the screen, which open needs for
        // performClick.
        ColorPickerPreference picker = new ColorPickerPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "snow_colour").build());
        screen.addPreference(picker);
        AlertDialog dialog = open(picker);
        List<SeekBar> bars = seekBars(dialog); // red, blue, green
        bars.get(0).setProgress(10);
        bars.get(1).setProgress(20);
        bars.get(2).setProgress(30);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The second bar is blue and the third green, so 10, 20, 30 store red 10, green 30, blue
        // 20 at alpha 255.
        assertEquals(Color.argb(255, 10, 30, 20), cashSettings.getInt("snow_colour", 0));

        dialog = open(picker);
        seekBars(dialog).get(0).setProgress(200);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.argb(255, 10, 30, 20), cashSettings.getInt("snow_colour", 0));
        // Cancel leaves both the colour and the red bar at 10.
        assertEquals(10, seekBars(open(picker)).get(0).getProgress());
    }

    @Test
    public void imageChooserAsksForAnImageAndStoresWhatWasPicked() {
        // The click starts an activity for a result, whose request is checked for action and MIME
        // type.
        imageChooser().performClick(screen);
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        // A cancelled result stores nothing under user_image; an OK result stores the returned URI
        // as a string.
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(cashSettings.contains("user_image"));
        shadow.receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("content://media/external/images/media/7", cashSettings.getString("user_image", null));
    }
}
