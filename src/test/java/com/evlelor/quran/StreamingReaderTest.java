/*
 * Robolectric tests of ReaderActivityStreaming, opened straight from an intent rather than through
 * the home grid. They cover row display, playback and its controls, word mode with grouped word
 * sounds, surahs longer than the 31 rows, per-ayah sound addresses and the memorized check. Two
 * tests rewrite the AYAT table through DatabaseHelper before a reader opens. Sounds go through
 * ReaderTest's ShadowMediaPlayer hooks, which record every data source played.
 */
package com.evlelor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evlelor.quran.db.DatabaseHelper;
import com.evlelor.quran.db.SurahsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StreamingReaderTest {

    @Before
    public void hostMedia() {
        // Resets the recorded players and sources and sets each sound to last one second.
        new ReaderTest().hostMedia();
    }

    static Intent intent(int surahId, String title) {
        // IS_MEMORIZED false leaves the memorized check unset when the reader opens.
        return new Intent(RuntimeEnvironment.getApplication(), ReaderActivityStreaming.class)
                .putExtra("SURAH_ID", surahId)
                .putExtra("SURAH_TITLE", title)
                .putExtra("IS_MEMORIZED", false)
                .putExtra("CURRENT_SECTION", 0);
    }

    static ReaderActivityStreaming open(int surahId, String title) {
        return Robolectric.buildActivity(ReaderActivityStreaming.class, intent(surahId, title)).setup().get();
    }

    static TextView ayah(ReaderActivityStreaming reader, int row) {
        // Finds ayah_text<row> by resource name, so rows are numbered from 1 as in the layout.
        return reader.findViewById(reader.getResources().getIdentifier("ayah_text" + row, "id", reader.getPackageName()));
    }

    static boolean inWords(TextView ayah) {
        // True once the row's text is split into tappable words, that is, it is Spanned and
        // carries at least one ClickableSpan.
        return ayah.getText() instanceof Spanned
                && ((Spanned) ayah.getText()).getSpans(0, ayah.length(), ClickableSpan.class).length > 0;
    }

    @Test
    public void streamingReaderShowsPlaysAndGoesHome() {
        ReaderActivityStreaming reader = open(4, "An-Nas");
        assertEquals("An-Nas", ((TextView) reader.findViewById(R.id.reader_title_text)).getText().toString());
        // Row 2 holds the surah's first numbered ayah, with its number after the text.
        assertEquals("قل أعوذ برب الناس (1)", ayah(reader, 2).getText().toString());
        // Rows beyond the surah's length are GONE, not just left empty.
        assertEquals(View.GONE, reader.findViewById(R.id.ayah_layout8).getVisibility());

        reader.findViewById(R.id.play_button).performClick();
        assertEquals(Color.RED, ayah(reader, 1).getCurrentTextColor());
        ReaderTest.play(1000);
        assertEquals(Color.RED, ayah(reader, 2).getCurrentTextColor());
        assertEquals(ReaderTest.GAIN, ReaderTest.lastVolume(), 1e-6f);
        // next_button moves the highlight to row 3 at once, without waiting for the sound to end.
        reader.findViewById(R.id.next_button).performClick();
        assertEquals(Color.RED, ayah(reader, 3).getCurrentTextColor());
        assertEquals(Color.BLACK, ayah(reader, 2).getCurrentTextColor());
        reader.findViewById(R.id.stop_button).performClick();

        reader.findViewById(R.id.ayah_layout5).performClick();
        assertEquals(Color.RED, ayah(reader, 5).getCurrentTextColor());
        // Four sounds: rows 1, 2 and 3 from playing, and row 5 from the tap.
        assertEquals(4, ReaderTest.played.size());

        reader.findViewById(R.id.reader_settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        reader.onBackPressed();
        Intent home = shadowOf(reader).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(home.getBooleanExtra("MASHALLAH", true));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void wordModeWaitsForStopThenPlaysGroupsFromTheirAddress() {
        ReaderActivityStreaming reader = open(4, "An-Nas");
        reader.findViewById(R.id.play_button).performClick();
        reader.findViewById(R.id.words_mode_button).performClick();
        // Word mode chosen during playback waits: the row stays plain until stop.
        assertFalse(inWords(ayah(reader, 2)));
        reader.findViewById(R.id.stop_button).performClick();
        assertTrue(inWords(ayah(reader, 2)));

        // MOT_MOT_NUMBER 1,1,2,0: the third group is the last two words.
        ReaderTest.tapWord(ayah(reader, 2), 2);
        assertEquals("برب الناس", ReaderTest.red(ayah(reader, 2)));
        // Each second the next group plays, from the last group of row 2 to row 3's first group
        // and then to its second, the last word of that row.
        ReaderTest.play(1000);
        assertEquals("ملك", ReaderTest.red(ayah(reader, 3)));
        ReaderTest.play(1000);
        assertEquals("الناس", ReaderTest.red(ayah(reader, 3)));
        // The last source is compared in full with the address expected for that group.
        assertEquals(DataSource.toDataSource("http://media.example/ftp/app-quran/An-Nas/word-word/an-nas2_2.mp3"),
                ReaderTest.played.get(ReaderTest.played.size() - 1));
    }

    @Test
    public void wordModeWorksBeforeAnythingPlayedAndFromAPendingSwitch() {
        ReaderActivityStreaming reader = open(2, "Al-Ikhlas");
        reader.findViewById(R.id.words_mode_button).performClick();
        // Word mode chosen before any playback applies at once, so row 4 can be tapped by word,
        // and next_button alone plays nothing.
        reader.findViewById(R.id.next_button).performClick();
        assertEquals(0, ReaderTest.played.size());
        ReaderTest.tapWord(ayah(reader, 4), 1);
        assertEquals("يلد", ReaderTest.red(ayah(reader, 4)));
        assertEquals(1, ReaderTest.played.size());
        reader.findViewById(R.id.stop_button).performClick();

        reader = open(2, "Al-Ikhlas");
        reader.findViewById(R.id.play_button).performClick();
        reader.findViewById(R.id.words_mode_button).performClick();
        // A row tap while a switch is pending applies it, so row 2 is in words afterwards.
        reader.findViewById(R.id.ayah_layout1).performClick();
        assertTrue(inWords(ayah(reader, 2)));
    }

    @Test
    public void surahLongerThanTheRowsShowsAndPlaysItsFirst31Ayat() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Copies row serial 2 of surah 2 to serials 5 through 32, 28 new rows, so the surah has
        // more ayat than the 31 rows can show.
        for (int serial = 5; serial <= 32; serial++) {
            helper.getWritableDatabase().execSQL("INSERT INTO AYAT (SURA_ID, SERIAL, ARABIC_TEXT, ENGLISH_TEXT,"
                    + " FRENCH_TEXT, PHONETIC_TEXT, FULL_SOUND_FILE, WORDS_SOUND_FILE, MOT_MOT_NUMBER) SELECT SURA_ID, ?,"
                    + " ARABIC_TEXT, ENGLISH_TEXT, FRENCH_TEXT, PHONETIC_TEXT, FULL_SOUND_FILE, WORDS_SOUND_FILE,"
                    + " MOT_MOT_NUMBER FROM AYAT WHERE SURA_ID = 2 AND SERIAL = 2", new Object[]{serial});
        }
        helper.close();

        View tab = ReaderTest.page(ReaderTest.openFromHome(1), TextFragment.class);
        // Row 31 shows one of the copies.
        assertEquals("الله الصمد", ReaderTest.text(tab, R.id.ayah_text31).getText().toString());
        tab.findViewById(R.id.play_button).performClick();
        ReaderTest.play(32000);
        // Only the 31 shown rows are played, though 32 s of clock would leave room for more.
        assertEquals(31, ReaderTest.played.size());

        ReaderActivityStreaming reader = open(2, "Al-Ikhlas");
        reader.findViewById(R.id.play_button).performClick();
        for (int i = 0; i < 32; i++) {
            // 32 presses of next_button, more than there are rows, leave the highlight on row 31.
            reader.findViewById(R.id.next_button).performClick();
        }
        assertEquals(Color.RED, ayah(reader, 31).getCurrentTextColor());
    }

    @Test
    public void ayahWithAnAddressIsPlayedFromIt() {
        ContentValues address = new ContentValues();
        address.put("FULL_SOUND_FILE", "http://media.example/ftp/app-quran/002001.mp3");
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Gives serial 1 of surah 2 its own FULL_SOUND_FILE address.
        helper.getWritableDatabase().update("AYAT", address, "SURA_ID=? AND SERIAL=?", new String[]{"2", "1"});
        helper.close();
        ReaderActivityStreaming reader = open(2, "Al-Ikhlas");
        // Row 2 holds serial 1, so tapping it plays from that address.
        reader.findViewById(R.id.ayah_text2).performClick();
        ReaderTest.play(1);
        assertEquals(DataSource.toDataSource("http://media.example/ftp/app-quran/002001.mp3"), ReaderTest.played.get(0));
        assertEquals(Color.RED, ayah(reader, 2).getCurrentTextColor());
    }

    @Test
    public void memorizedCheckStoresTheFlagAndGoesHome() {
        ReaderActivityStreaming reader = open(2, "Al-Ikhlas");
        // Marking from the streaming reader stores the flag, starts home with MASHALLAH and
        // finishes the reader, as the local reader does.
        reader.findViewById(R.id.memorized_circle).performClick();
        assertTrue(new SurahsDatabase(reader).getSurahById(2).isMemorized());
        assertTrue(shadowOf(reader).getNextStartedActivity().getBooleanExtra("MASHALLAH", false));
        assertTrue(reader.isFinishing());
    }
}
