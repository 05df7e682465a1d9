/*
 * Reads and updates the surah and verse tables of the bundled database. Each method opens its own
 * DatabaseHelper, calls createDatabase, openDataBase and getReadableDatabase in that order, and
 * closes the cursor and the helper in finally, so no connection outlives a call. Rows become Surah
 * or Ayah objects field by field, with 0/1 integer columns turned into booleans. The read methods
 * return null when any step throws, so callers must check for null as well as for an empty result.
 */
package com.evlelor.quran.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class SurahsDatabase {
    private Context mContext;

    public SurahsDatabase(Context context) {
        mContext = context;
    }

    public Vector<Surah> getAllSurahs() {
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        Cursor c = null;
        Vector<Surah> surahs = new Vector<>();
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Null columns and selection fetch every column of every row; ordering by ID puts list
            // positions in ID order.
            c = db.query("SURAHS", null, null,
                    null, null, null, "ID");


            while (c.moveToNext()) {
                Surah surah = new Surah();
                surah.setId(c.getInt(c.getColumnIndex("ID")));
                surah.setName(c.getString(c.getColumnIndex("NAME")));
                // Only the value 1 counts as memorized; 0 or any other integer gives false.
                surah.setMemorized(c.getInt(c.getColumnIndex("MEMORIZED")) == 1);

                surah.setStreamMode(c.getInt(c.getColumnIndex("STREAM")) == 1);
                surah.setNameStream(c.getString(c.getColumnIndex("NAMESTREAM")));

                surahs.add(surah);

            }
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
            // The finally block still runs after this return, so the cursor and helper are closed.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }

            dbHelper.close();

        }
        return surahs;
    }


    /**
     * newValue is written as given, so passing 1 marks a surah as memorized for getAllSurahs and
     * getSurahById; for example (5, 1) runs update SURAHS set MEMORIZED=1 where ID=5. Exceptions
     * are caught and dropped, so a failed update returns normally.
     */
    public void updateMemorizeSurah(int surahId, int newValue){
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
             String sql = "update SURAHS set MEMORIZED="+newValue +" where ID="+surahId;
             db.execSQL(sql);

        } catch (Exception e) {
        } finally { dbHelper.close(); }
    }

    public Surah getSurahById(int id){
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        // Returned as is when no row matches, so a missing id gives a Surah with id 0 and a null
        // name rather than null; if several rows matched, the last one would win.
        Surah surah = new Surah();
        Cursor c = null;
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.query("SURAHS", null, "ID="+id,
                    null, null, null, "ID");


            while (c.moveToNext()) {
                surah = new Surah();
                surah.setId(c.getInt(c.getColumnIndex("ID")));
                surah.setName(c.getString(c.getColumnIndex("NAME")));
                surah.setMemorized(c.getInt(c.getColumnIndex("MEMORIZED")) == 1);

                surah.setStreamMode(c.getInt(c.getColumnIndex("STREAM")) == 1);
                surah.setNameStream(c.getString(c.getColumnIndex("NAMESTREAM")));

            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }

            dbHelper.close();

        }
        return surah;

    }

    public Vector<Ayah> getSurahsAyat(int surahId) {
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        Cursor c = null;
        Vector<Ayah> ayat = new Vector<>();
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.query("AYAT", null, "SURA_ID=" + surahId,
                    null, null, null, "SERIAL");


            while (c.moveToNext()) {
                Ayah ayah = new Ayah();
                ayah.setId(c.getInt(c.getColumnIndex("_ID")));
                ayah.setSerial(c.getInt(c.getColumnIndex("SERIAL")));
                // surahId comes from the argument, not from a column, and each Ayah's color starts
                // black from its constructor.
                ayah.setSurahId(surahId);
                ayah.setArabicText(c.getString(c.getColumnIndex("ARABIC_TEXT")));
                ayah.setEnglishText(c.getString(c.getColumnIndex("ENGLISH_TEXT")));
                ayah.setFrenchText(c.getString(c.getColumnIndex("FRENCH_TEXT")));
                ayah.setPhoneticText(c.getString(c.getColumnIndex("PHONETIC_TEXT")));
                ayah.setFullSoundFile(c.getString(c.getColumnIndex("FULL_SOUND_FILE")));
                ayah.setWordSoundFile(c.getString(c.getColumnIndex("WORDS_SOUND_FILE")));
                ayah.setMotByMotSection(c.getString(c.getColumnIndex("MOT_MOT_NUMBER")));
                ayat.add(ayah);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null)
                c.close();
            dbHelper.close();
        }
        return ayat;
    }
}
