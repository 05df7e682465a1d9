/*
 * Robolectric tests of marking a surah memorized from the local reader's word tab and of unmarking
 * it. They check the stored flag, the return home with the MASHALLAH extra and its toast, and the
 * star drawn on the home grid.
 */
package com.evlelor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evlelor.quran.db.SurahsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemorizeTest {

    /**
     * getChildAt counts laid-out children, so it matches the adapter position only while the grid
     * is unscrolled, as it is right after setup.
     */
    static View star(HomeActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.surahs_grid);
        return grid.getChildAt(position).findViewById(R.id.grid_item_stars);
    }

    @Test
    public void markingGoesHomeWithCongratulationAndStar() {
        // Grid position 2 is surah id 3, the id read back below.
        View tab = ReaderTest.wordTab(2);
        Activity reader = (Activity) tab.getContext();
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.memorized_check).getVisibility());
        tab.findViewById(R.id.memorized_circle).performClick();

        assertTrue(new SurahsDatabase(reader).getSurahById(3).isMemorized());
        assertTrue(reader.isFinishing());
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("MASHALLAH", false));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mashallah"));
        View star = star(home, 2);
        assertNotNull(star.getBackground());
        // Drawn above its raised button.
        assertTrue(star.getZ() > ((View) star.getParent()).findViewById(R.id.grid_item_button).getZ());
        assertNull(star(home, 1).getBackground());
        // The holder that showed a memorized surah, bound again to another one, loses its star.
        RecyclerView grid = home.findViewById(R.id.surahs_grid);
        // Rebinding the memorized holder with position 1's unmemorized surah checks that binding
        // clears the star and does not only set it.
        grid.getAdapter().bindViewHolder(grid.findViewHolderForAdapterPosition(2), 1);
        assertNull(star(home, 2).getBackground());
    }

    @Test
    public void unmarkingStoresZeroAndStays() {
        // Stores surah 2 as memorized (value 1) before grid position 1 opens, so the check starts
        // visible.
        new SurahsDatabase(org.robolectric.RuntimeEnvironment.getApplication()).updateMemorizeSurah(2, 1);
        View tab = ReaderTest.wordTab(1);
        Activity reader = (Activity) tab.getContext();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.memorized_check).getVisibility());
        // Unmarking goes through the check, where marking used the circle.
        tab.findViewById(R.id.memorized_check).performClick();

        assertFalse(new SurahsDatabase(reader).getSurahById(2).isMemorized());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.memorized_check).getVisibility());
        assertFalse(reader.isFinishing());
        assertNull(shadowOf(reader).getNextStartedActivity());
        // A freshly built home reads the database again and draws no star for that surah.
        assertNull(star(ReaderTest.home(), 1).getBackground());
    }
}
