/*
 * Robolectric tests of the local reader opened from the home grid. They cover tab switching,
 * paging between surahs, playback on the Full Surah tab, word playback and highlighting on the
 * Word by Word tab, the back key and ayah numbering. Playback runs on ShadowMediaPlayer, whose
 * hooks record every player and data source in static lists. The static helpers here are shared
 * with the other test classes, and AdsTest and StreamingReaderTest call hostMedia to reset those
 * lists.
 */
package com.evlelor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlelor.quran.utils.ReusableMethod;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /** Every sound the app gave a MediaPlayer, in order. */
    static final List<DataSource> played = new ArrayList<>();
    /** Every MediaPlayer the app made, in order. */
    static final List<MediaPlayer> players = new ArrayList<>();
    /** The gain of the default volume level 4. */
    static final float GAIN = 1 - (float) (Math.log(3) / Math.log(7));

    @Before
    public void hostMedia() {
        // The lists are static and shared with other test classes, so they are emptied before each
        // test.
        played.clear();
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The host's part: each sound lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            // A duration of 1000 ms and a preparation delay of 0; the looper clock that play()
            // advances is what lets each sound reach its end.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the surah at this grid position and opens the reader it asks for. */
    static Intent tapOnHome(int position) {
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.surahs_grid);
        grid.getChildAt(position).findViewById(R.id.grid_item_button).performClick();
        assertTrue(home.isFinishing());
        // Returns the intent without building the reader, so callers drive its lifecycle through
        // their own controller.
        return shadowOf(home).getNextStartedActivity();
    }

    static ReaderActivityLocal openFromHome(int position) {
        return Robolectric.buildActivity(ReaderActivityLocal.class, tapOnHome(position)).setup().get();
    }

    /**
     * Both pages exist at once because the pager keeps the page beside the current one, so either
     * fragment can be found here; a missing one fails with its class name.
     */
    static View page(ReaderActivityLocal reader, Class<? extends Fragment> type) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the sounds play for this long, a tenth of a second at a time. */
    /** Opens the surah at this grid position on its Word by Word tab. */
    static View wordTab(int position) {
        ReaderActivityLocal reader = openFromHome(position);
        reader.findViewById(R.id.txtWord).performClick();
        return page(reader, WordFragment.class);
    }

    /**
     * Advances the main looper clock in steps of at most 100 ms, running whatever falls due at
     * each step. play(250) goes 100, 100, 50, and play(1) is a single 1 ms step that runs work
     * posted for now.
     */
    static void play(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
        }
    }

    /** How many players the app has not released. */
    static long live() {
        // Released players reach state END, so this counts the rest.
        return players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count();
    }

    static float lastVolume() {
        return shadowOf(players.get(players.size() - 1)).getLeftVolume();
    }

    static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    static int color(View root, int id) {
        return text(root, id).getCurrentTextColor();
    }

    static void tapWord(TextView ayah, int index) {
        ClickableSpan[] words = ((Spanned) ayah.getText()).getSpans(0, ayah.length(), ClickableSpan.class);
        // Calls the span's handler directly, as a tap on that word would, and play(1) then runs
        // whatever the tap posted.
        words[index].onClick(ayah);
        play(1);
    }

    /** The words drawn in red in this ayah. */
    static String red(TextView ayah) {
        Spanned text = (Spanned) ayah.getText();
        StringBuilder red = new StringBuilder();
        // Joins the text under every ForegroundColorSpan with no separator, so no coloured span
        // gives "" and a span over two words gives both words with their space.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            red.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return red.toString();
    }

    @Test
    public void surahOpensFromHomeWithBothTabs() {
        ReaderActivityLocal reader = openFromHome(1);
        // One player for each tab, the others released.
        assertEquals(2, live());
        assertEquals("Al-Ikhlas", text(reader.getWindow().getDecorView(), R.id.reader_title_text).getText().toString());
        TabLayout tabs = reader.findViewById(R.id.tabLayout);
        assertEquals("Full Surah", tabs.getTabAt(0).getText());
        assertEquals("Word by Word", tabs.getTabAt(1).getText());
        assertEquals("قل هو الله أحد", text(page(reader, TextFragment.class), R.id.ayah_text2).getText().toString());

        ViewPager pager = reader.findViewById(R.id.viewPager);
        reader.findViewById(R.id.txtWord).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Showing the word tab leaves a single live player, set to the default volume.
        assertEquals(1, live());
        assertEquals(GAIN, lastVolume(), 1e-6f);
        reader.findViewById(R.id.txtFull).performClick();
        assertEquals(0, pager.getCurrentItem());

        // btnNext moves to the following surah. After two presses the last surah is shown and
        // btnNext is INVISIBLE, and three btnPrevious presses then reach the first surah, which
        // hides btnPrevious.
        reader.findViewById(R.id.btnNext).performClick();
        assertEquals("Al-Falaq", text(reader.getWindow().getDecorView(), R.id.reader_title_text).getText().toString());
        assertEquals("قل أعوذ برب الفلق", text(page(reader, TextFragment.class), R.id.ayah_text2).getText().toString());
        reader.findViewById(R.id.btnNext).performClick();
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.btnNext).getVisibility());
        reader.findViewById(R.id.btnPrevious).performClick();
        reader.findViewById(R.id.btnPrevious).performClick();
        reader.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Al-Fatiha", text(reader.getWindow().getDecorView(), R.id.reader_title_text).getText().toString());
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.btnPrevious).getVisibility());

        reader.findViewById(R.id.reader_settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullSurahTabPlaysEachAyahInTurnToTheEnd() {
        View tab = page(openFromHome(1), TextFragment.class);
        // Play highlights the first row at once; after each one-second sound the highlight moves
        // to the next row and the row before turns black.
        tab.findViewById(R.id.play_button).performClick();
        assertEquals(Color.RED, color(tab, R.id.ayah_text1));
        play(1000);
        assertEquals(Color.BLACK, color(tab, R.id.ayah_text1));
        assertEquals(Color.RED, color(tab, R.id.ayah_text2));
        assertEquals(GAIN, lastVolume(), 1e-6f);
        play(4000);
        // Five rows, each played exactly once, then every row is black again.
        assertEquals(5, played.size());
        for (int i = 1; i <= 5; i++) {
            // Row views are looked up by resource name, ayah_text1 to ayah_text5.
            assertEquals(Color.BLACK, color(tab, tab.getResources().getIdentifier("ayah_text" + i, "id", tab.getContext().getPackageName())));
        }
        // Idle again: play starts over from the first ayah.
        tab.findViewById(R.id.play_button).performClick();
        assertEquals(Color.RED, color(tab, R.id.ayah_text1));
    }

    @Test
    public void fullSurahTabPlaysTappedAyahPausesResumesAndStops() {
        View tab = page(openFromHome(2), TextFragment.class);
        // Tapping a row starts from it. The next play press pauses, so 3 s later row 3 is still
        // red, and a further press resumes, reaching row 4 once the remaining second has run.
        tab.findViewById(R.id.ayah_layout3).performClick();
        assertEquals(Color.RED, color(tab, R.id.ayah_text3));

        tab.findViewById(R.id.play_button).performClick();
        play(3000);
        assertEquals(Color.RED, color(tab, R.id.ayah_text3));
        tab.findViewById(R.id.play_button).performClick();
        play(1000);
        assertEquals(Color.BLACK, color(tab, R.id.ayah_text3));
        assertEquals(Color.RED, color(tab, R.id.ayah_text4));

        // Stop clears the highlight and nothing advances during the next 3 s; play then starts
        // over from row 1.
        tab.findViewById(R.id.stop_button).performClick();
        assertEquals(Color.BLACK, color(tab, R.id.ayah_text4));
        play(3000);
        assertEquals(Color.BLACK, color(tab, R.id.ayah_text5));
        tab.findViewById(R.id.play_button).performClick();
        assertEquals(Color.RED, color(tab, R.id.ayah_text1));
    }

    @Test
    public void wordTabPlaysTappedWordAndStepsAcrossAyat() {
        View tab = wordTab(0);
        TextView ayah2 = text(tab, R.id.ayah_text2);

        // Tapping the second word span of row 2 plays one sound and fills the current word,
        // transliteration and translation fields from that word.
        tapWord(ayah2, 1);
        assertEquals(1, played.size());
        assertEquals("لله", red(ayah2));
        assertEquals("لله", text(tab, R.id.txtCurrentWord).getText().toString());
        assertEquals("lillahi", text(tab, R.id.txtCurrentTransliteration).getText().toString());
        assertEquals("à", text(tab, R.id.txtCurrentTranslation).getText().toString());

        // arrowBack steps forward in reading order, one word at a time, moving to the next row's
        // first word after a row's last word; each step plays one sound, four in all by here.
        tab.findViewById(R.id.arrowBack).performClick();
        play(1);
        assertEquals("رب", red(ayah2));
        tab.findViewById(R.id.arrowBack).performClick();
        tab.findViewById(R.id.arrowBack).performClick();
        play(1);
        assertEquals("الرحمن", red(text(tab, R.id.ayah_text3)));
        assertEquals(4, played.size());

        // arrowNext and imgVolume each start another sound, bringing the count to six.
        tab.findViewById(R.id.arrowNext).performClick();
        assertEquals("الحمد", red(ayah2));
        tab.findViewById(R.id.imgVolume).performClick();
        assertEquals("لله", red(ayah2));
        assertEquals(6, played.size());

        // Stop while the next ayah's first word is still being prepared: that ayah keeps its own
        // words, none of them red.
        for (int i = 0; i < 3; i++) {
            // Three arrowBack steps from the second word reach row 3's first word, and stop is
            // pressed before any play() call.
            tab.findViewById(R.id.arrowBack).performClick();
        }
        tab.findViewById(R.id.stop_button).performClick();
        assertEquals("", red(text(tab, R.id.ayah_text3)));
        assertTrue(text(tab, R.id.ayah_text3).getText().toString().startsWith("الرحمن الرحيم"));
    }

    @Test
    public void wordTabGroupsTheWordsOfAStreamModeSurah() {
        View tab = wordTab(3);
        TextView ayah2 = text(tab, R.id.ayah_text2);
        // MOT_MOT_NUMBER 1,1,2,0: the last two words are one sound.
        tapWord(ayah2, 2);
        // The third span covers both words, so one tap colours them together.
        assertEquals("برب الناس", red(ayah2));
        tab.findViewById(R.id.arrowBack).performClick();
        play(1);
        assertEquals("ملك", red(text(tab, R.id.ayah_text3)));
        // The two-word group counted as one sound before the step to row 3.
        assertEquals(2, played.size());
    }

    @Test
    public void backKeyReturnsHomeFromEitherTab() {
        for (Class<? extends Fragment> tab : List.of(TextFragment.class, WordFragment.class)) {
            ReaderActivityLocal reader = openFromHome(0);
            reader.findViewById(tab == TextFragment.class ? R.id.txtFull : R.id.txtWord).performClick();
            // play(1) lets the tab switch settle before the key goes to the page's view.
            play(1);
            // Only ACTION_UP is sent, and that alone starts HomeActivity and finishes the reader.
            page(reader, tab).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            Intent home = shadowOf(reader).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(reader.isFinishing());
        }
    }

    @Test
    public void ayahNumbersRunFromOneToThirtyFive() {
        // Zero and negative numbers give an empty string, 1 through 35 give one character each,
        // and 36 throws ArrayIndexOutOfBoundsException, so the characters come from a 35-entry
        // table.
        assertEquals("", ReusableMethod.toNumber(0));
        assertEquals("", ReusableMethod.toNumber(-1));
        assertEquals("\u2460", ReusableMethod.toNumber(1));
        assertEquals("\u325F", ReusableMethod.toNumber(35));
        try {
            ReusableMethod.toNumber(36);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
            assertNotNull(expected);
        }
    }
}
