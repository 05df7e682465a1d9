package com.evlelor.quran;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlelor.quran.db.SurahsDatabase;

/**
 * The start screen: every surah of the database in a grid. MASHALLAH congratulates the user
 * after a surah has been marked memorized.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        RecyclerView surahsGrid = findViewById(R.id.surahs_grid);
        surahsGrid.setLayoutManager(new GridLayoutManager(this, 3));
        surahsGrid.setAdapter(new SuraphAdapter(this, new SurahsDatabase(this).getAllSurahs()));

        if (getIntent().getBooleanExtra("MASHALLAH", false)) {
            Toast.makeText(this, "Mashallah! Surah memorized", Toast.LENGTH_LONG).show();
        }
    }
}
