/*
 * Drives MainActivity in Robolectric through startup, typed and spoken searches, suggestion picks
 * and the online fallback, checking the list rows, toasts, dialogs and web view it leaves.
 * Background AsyncTask work is captured in the background list instead of being run, so each test
 * decides when loading finishes. launch runs the captured work, then idles the main looper so
 * results posted back to the UI thread arrive. rows reads the list through the adapter's own item
 * views, so assertions compare what the layout shows.
 */
package com.dorrevia.dictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of the online lookup address; tests expect the searched word appended directly after
     * it.
     */
    private static final String ONLINE = "http://dict.longdo.com/mobile.php?search=";

    /**
     * Runnables handed to the overridden AsyncTask executor, in submission order.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void holdLoadViewTask() {
        // Runs before every test, so no activity built in a test starts its background work on its
        // own.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    // Launches the app and lets its LoadViewTask run to the end.
    private MainActivity launch() {
        // setup() takes the activity through create, start and resume, which queues the loading
        // task.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        background.forEach(Runnable::run);
        // Clearing matters when one test launches twice: the second launch would otherwise rerun
        // the first activity's task.
        background.clear();
        // The queued task ran on the test thread, and idling delivers what it posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AutoCompleteTextView field(Activity activity) {
        return activity.findViewById(R.id.search_word);
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    private static void typeAndEnter(Activity activity, String word) {
        field(activity).setText(word);
        // Only a key-down event is sent, with no matching key-up.
        field(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    // Each row of the list as its item layout shows it: "search|transalate|category".
    private static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = activity.getListAdapter();
        // Before any search the list may have no adapter at all, which yields an empty list here.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a fresh row for every
            // position.
            View row = adapter.getView(i, null, activity.getListView());
            rows.add(((TextView) row.findViewById(R.id.search)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.transalate)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.category)).getText());
        }
        return rows;
    }

    @Test
    public void startShowsDialogWhileLoadingThenSuggestsWords() {
        // Built directly rather than through launch, so the loading task stays queued and the
        // dialog is still up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, background.size());

        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        AutoCompleteTextView field = field(activity);
        // Suggestions start at three typed characters; the nine entries match the nine distinct
        // words SelectAllData returns in the last test.
        assertEquals(3, field.getThreshold());
        assertEquals(9, field.getAdapter().getCount());
        assertEquals("apple", field.getAdapter().getItem(0));
        // No activity here handles speech recognition, so the button stays disabled; the voice
        // test registers one to enable it.
        assertFalse(activity.findViewById(R.id.speakButton).isEnabled());
    }

    @Test
    public void enterListsEveryEntryOfTheWordAndClearsTheField() {
        MainActivity activity = launch();
        typeAndEnter(activity, "book");

        // "book" has two rows, listed in this order, and a word found locally does not send the
        // web view to the online page.
        assertEquals(Arrays.asList("book|หนังสือ|n.", "book|จอง|vt."), rows(activity));
        assertEquals("", field(activity).getText().toString());
        assertFalse(shadowOf(webView(activity)).getLastLoadedUrl().startsWith(ONLINE));
    }

    @Test
    public void pickingASuggestionListsItsEntries() {
        MainActivity activity = launch();
        AutoCompleteTextView field = field(activity);
        // "wat" has exactly the three characters the threshold needs. The idle lets the filter's
        // result post so the count is current.
        field.setText("wat");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, field.getAdapter().getCount());
        // Robolectric reports the window as gone, so the field cannot open its drop-down itself.
        field.showDropDown();

        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestListPopupWindow().getListView();
        // Clicking position 0 goes through the field's item click handling, which must run the
        // same lookup Enter does.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);

        assertEquals(Arrays.asList("water|น้ำ|n.", "water|รดน้ำ|vt."), rows(activity));
    }

    @Test
    public void emptyOrBlankSearchShowsToastAndOpensNothingOnline() {
        MainActivity activity = launch();
        for (String word : new String[] { "", "   " }) {
            // Reset per word, so each pass checks its own toast rather than one left from the
            // previous pass.
            ShadowToast.reset();
            typeAndEnter(activity, word);

            assertEquals("ไม่พบข้อมูลที่ค้นหา!", ShadowToast.getTextOfLatestToast());
            // The web view never leaves its initial blank page, so neither input navigated
            // anywhere.
            assertEquals("about:blank", shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void unknownWordLoadsTheOnlinePageWithProgressDialog() {
        MainActivity activity = launch();
        typeAndEnter(activity, "zebra");

        WebView webView = webView(activity);
        assertTrue(rows(activity).isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(ONLINE + "zebra", shadowOf(webView).getLastLoadedUrl());

        // The shadow only records the requested URL, so the test fires the client's page callbacks
        // itself to see the dialog open and close.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ONLINE + "zebra", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ONLINE + "zebra");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void voiceSearchLooksUpTheFirstHypothesisUnlessCancelled() {
        ComponentName recognizer = new ComponentName("test.speech", "test.speech.Recognizer");
        // Registering any activity for the recognize-speech action is enough for the app to find a
        // recognizer and enable the button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        MainActivity activity = launch();
        View speak = activity.findViewById(R.id.speakButton);
        assertTrue(speak.isEnabled());

        speak.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        // A cancelled result runs no search, so the list still has no adapter.
        assertNull(activity.getListAdapter());

        speak.performClick();
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("run", "book")));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        // Only the first hypothesis, "run", is looked up; "book" is ignored.
        assertEquals(Arrays.asList("run|วิ่ง|vi.", "run|ดำเนินการ|vt."), rows(activity));
    }

    @Test
    public void selectAllDataGivesEachWordOnceAndASecondLaunchAddsNoRows() {
        launch();
        // Both launches share one application database inside a test, so the second finds rows and
        // createDataBase skips loading.
        MainActivity second = launch();

        String[] words = second.SelectAllData();
        // Sorted because the returned order is not asserted. By char value the Thai words come
        // after the ASCII ones.
        Arrays.sort(words);
        assertArrayEquals(new String[] { "apple", "book", "cat", "dog", "house", "run", "water",
                "น้ำ", "บ้าน" }, words);
        typeAndEnter(second, "run");
        // Two rows, not four, shows the second launch inserted no duplicates.
        assertEquals(2, rows(second).size());
    }
}
