/*
 * Passes every argument unchanged to SimpleCursorAdapter, so binding and row inflation behave
 * exactly as in the base adapter.
 */
package com.dorrevia.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** Shows the result rows of a search, each column in the view of the same index. */
public class SpecialAdapter extends SimpleCursorAdapter {

    public SpecialAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }
}
