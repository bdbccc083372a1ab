/*
 * Prints, for each requested word, the list rows, last loaded web view URL and latest toast
 * MainActivity shows after an Enter-key search. The AsyncTask executor here runs each task at once
 * on the calling thread. Setup therefore finishes the loading work, and one idle of the main
 * looper delivers its posted result.
 */
package com.dorrevia.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric, standing in for the device, launches MainActivity, types each word of
 * -Dwords (comma-separated) into the search field, presses Enter and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=RunApp -Dwords=book,zebra
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView field = activity.findViewById(R.id.search_word);
        WebView webView = activity.findViewById(R.id.webView1);

        // With no property set, "".split(",") gives one empty string, so the run performs a single
        // blank search.
        for (String word : System.getProperty("words", "").split(",")) {
            // Reset per word, so a toast from an earlier word is not printed again; the latest
            // toast prints as null when there was none.
            ShadowToast.reset();
            field.setText(word);
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            System.out.println("search: " + word);
            ListAdapter adapter = activity.getListAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, activity.getListView());
                System.out.println("  " + ((TextView) row.findViewById(R.id.search)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.transalate)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.category)).getText());
            }
            System.out.println("  web page: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
