/*
 * Table and column names for the dictionary table, shared with the SQL built in MainActivity.
 * Because the interface extends BaseColumns, it also inherits the _ID column name that
 * cursor-backed lists rely on.
 */
package com.dorrevia.dictionary;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {
    public static final String TABLE_NAME = "dictionary";
    public static final String ENTRY = "entry";
    // Columns
    public static final String ID = "id";
    public static final String SEARCH = "search";
    public static final String TRANSALATE = "transalate";
    public static final String RELATEW = "relatew";
    public static final String CATEGORY = "category";
    public static final String SYNC = "sync";
}
