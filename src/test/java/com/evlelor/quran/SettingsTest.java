/*
 * Robolectric tests of SettingsActivity opened from the local reader. The translation and
 * transliteration toggles and the language spinner change what the Full Surah tab shows once the
 * reader resumes, and reset asks before it clears the SETTINGS preferences. Controls with a word
 * drawn over them are tapped through real touch events instead of performClick.
 */
package com.evlelor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static ActivityController<SettingsActivity> openSettings(ReaderActivityLocal reader) {
        reader.findViewById(R.id.reader_settings_button).performClick();
        // Builds the screen from the intent the reader started, so it gets the extras the reader
        // put there.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
    }

    static void chooseLanguage(SettingsActivity settings, int position) {
        Spinner spinner = settings.findViewById(R.id.langugae_spinner);
        // play(1) lets the spinner's selection be delivered before Save is tapped.
        spinner.setSelection(position);
        ReaderTest.play(1);
        tap(settings.findViewById(R.id.imageSave));
        // The toast shows that the tap reached Save.
        assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast());
    }

    /** A finger on the middle of the control, so the word drawn over it is hit first. */
    static void tap(View control) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Centre of the control in window coordinates: a control at (100, 200) of size 40 × 20
        // gives (120, 210).
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        View window = control.getRootView();
        // Sent to the root view so normal hit-testing picks the target; 10 ms between down and up
        // keeps it a tap, not a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click on ACTION_UP, so play(1) is needed for the handler to run.
        ReaderTest.play(1);
    }

    @Test
    public void readerFollowsTranslationTransliterationAndLanguage() {
        ActivityController<ReaderActivityLocal> readerScreen =
                Robolectric.buildActivity(ReaderActivityLocal.class, ReaderTest.tapOnHome(1)).setup();
        ReaderActivityLocal reader = readerScreen.get();
        ActivityController<SettingsActivity> screen = openSettings(reader);
        SettingsActivity settings = screen.get();
        ImageView translation = settings.findViewById(R.id.img_translation);
        translation.performClick();
        // The toggle shows its on image right after the click, before anything is saved.
        assertEquals(R.drawable.img_on, shadowOf(translation.getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.img_transliteration).performClick();
        Spinner spinner = settings.findViewById(R.id.langugae_spinner);
        assertEquals("En", ((SpinnerData) spinner.getItemAtPosition(0)).getCountryName());
        assertEquals("Fr", ((SpinnerData) spinner.getItemAtPosition(1)).getCountryName());
        chooseLanguage(settings, 0);
        TextView chosen = spinner.getSelectedView().findViewById(R.id.CountryName);
        assertEquals(Color.RED, chosen.getCurrentTextColor());
        screen.pause().stop().destroy();
        // The reader is paused and resumed so that it reads the saved settings again.
        readerScreen.pause().resume();

        View tab = ReaderTest.page(reader, TextFragment.class);
        TextView english = tab.findViewById(R.id.ayah_translate_text2);
        assertEquals(View.VISIBLE, english.getVisibility());
        assertEquals("Say: He is God, the One", english.getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ayah_phonetic_text2).getVisibility());

        screen = openSettings(reader);
        chooseLanguage(screen.get(), 1);
        // The second transliteration click turns it off, which hides the phonetic row as
        // INVISIBLE, not GONE.
        screen.get().findViewById(R.id.img_transliteration).performClick();
        screen.pause().stop().destroy();
        readerScreen.pause().resume();
        tab = ReaderTest.page(reader, TextFragment.class);
        assertEquals("Dis : Il est Dieu, l'Unique", ((TextView) tab.findViewById(R.id.ayah_translate_text2)).getText().toString());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.ayah_phonetic_text2).getVisibility());
    }

    @Test
    public void resetAsksThenClearsTheSettings() {
        ReaderActivityLocal reader = ReaderTest.openFromHome(1);
        SettingsActivity settings = openSettings(reader).get();
        settings.findViewById(R.id.img_translation).performClick();
        SharedPreferences prefs = settings.getSharedPreferences("SETTINGS", 0);

        tap(settings.findViewById(R.id.imageReset));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves the preference set and the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ReaderTest.play(1);
        assertTrue(prefs.getBoolean("IS_TRANSLATE", false));
        assertFalse(settings.isFinishing());

        tap(settings.findViewById(R.id.imageReset));
        // Confirming clears the settings, removing IS_ENGLISH instead of storing a default, and
        // finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReaderTest.play(1);
        assertFalse(prefs.getBoolean("IS_TRANSLATE", false));
        assertFalse(prefs.contains("IS_ENGLISH"));
        assertTrue(settings.isFinishing());
        // The open surah stays the reader's.
        assertEquals(1, prefs.getInt("ID", 0));
    }
}
