package com.evlelor.quran;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as a launcher would (the manifest's MAIN activity) and prints
 * what the home screen shows. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        System.out.println("== " + home.getTitle());
        RecyclerView grid = home.findViewById(R.id.surahs_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            Button name = item.findViewById(R.id.grid_item_button);
            boolean memorized = item.findViewById(R.id.grid_item_stars).getBackground() != null;
            System.out.println((i + 1) + ". " + name.getText() + (memorized ? "  *" : ""));
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }
}
