/*
 * Holds one SQLite database with a single dictionary table and loads it from a bundled
 * tab-separated text asset. The first open through this helper runs onCreate, which builds the
 * table. createDataBase then inserts one row per asset line inside one transaction, and does
 * nothing when the table already has rows. openDataBase only forces that first open.
 */
package com.dorrevia.dictionary;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's database: the dictionary table, filled from the shipped assets/dictionary.txt
 * (one entry a line: word, translation and category, tab-separated) on the first run only.
 */
public class DictHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dictionary.db";
    private static final String DATA_FILE = "dictionary.txt";

    private final Context context;

    public DictHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is assigned by SQLite. createDataBase fills only the search, translation and
        // category columns, so ID, RELATEW and SYNC stay null for loaded rows.
        db.execSQL("create table " + Constants.TABLE_NAME + " (" + Constants._ID
                + " integer primary key autoincrement, " + Constants.ID + " integer, "
                + Constants.SEARCH + " text, " + Constants.TRANSALATE + " text, "
                + Constants.RELATEW + " text, " + Constants.CATEGORY + " text, "
                + Constants.SYNC + " integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Fills the table from the shipped data while it is still empty, so a later run adds nothing.
    public void createDataBase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        // Counting rows rather than keeping a flag lets the check work across process restarts,
        // since the count lives in the database file itself.
        if (DatabaseUtils.queryNumEntries(db, Constants.TABLE_NAME) > 0)
            return;

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
        db.beginTransaction();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // "book\tจอง\tvt." splits into three fields, and any extra fields are ignored. A
                // blank line or a trailing empty field such as "word\ttext\t" yields fewer than
                // three, because split drops trailing empties. fields[1] or fields[2] then throws,
                // and the whole load is abandoned.
                String[] fields = line.split("\t");
                db.execSQL("insert into " + Constants.TABLE_NAME + " (" + Constants.SEARCH + ", "
                        + Constants.TRANSALATE + ", " + Constants.CATEGORY + ") values (?, ?, ?);",
                        new Object[] { fields[0], fields[1], fields[2] });
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, ending the transaction rolls back every insert. A
            // failed load therefore leaves the table empty, and the next call retries from the
            // start.
            db.endTransaction();
            reader.close();
        }
    }

    public void openDataBase() {
        getReadableDatabase();
    }
}
