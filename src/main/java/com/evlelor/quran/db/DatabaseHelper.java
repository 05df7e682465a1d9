/*
 * Gives access to the bundled SQLite file quran_app.db through SQLiteAssetHelper, opened at schema
 * version 27. Callers construct it, call createDatabase and openDataBase, then query, and call
 * close when done. close first releases the handle that openDataBase stored, then the helper's
 * own.
 */
package com.evlelor.quran.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteAssetHelper {

    private static String DBPATH;
    private static final String DBNAME = "quran_app.db";
    private final Context mContext;

    private SQLiteDatabase myDB;

    public DatabaseHelper(Context context) {

        super(context, DBNAME, null, 27);
        this.mContext = context;
        // Builds a sibling folder of the files directory: if getFilesDir gives /a/b/files, DBPATH
        // becomes /a/b/database/. Because the field is static, each new instance overwrites it.
        DBPATH = mContext.getFilesDir().getAbsolutePath().replace("/files", "/database/");
    }


    private void removeDatabase() {
        String myPath = DBPATH + DBNAME;
        File df = new File(myPath);
        if (df.exists()) df.delete();
    }

    public void createDatabase() throws IOException {
    }


    private void copyDatabase() throws IOException {
        InputStream myInput = mContext.getAssets().open(DBNAME);
        String outFileName = DBPATH + DBNAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in chunks of 1024 bytes until read returns -1 at the end of the stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDataBase() {
        myDB = getWritableDatabase();
    }


    @Override
    public synchronized void close() {
        if (myDB != null)
            myDB.close();
        super.close();
    }



    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
