/*
 * Runs the dictionary screen. On start, a background task prepares and opens the database through
 * DictHelper and reads suggestion words from an asset file into the search box's dropdown. A word
 * arrives in one of three ways: picked from the dropdown, typed and ended with Enter, or spoken
 * through the speech recognizer. Each path runs searchWord for an exact match and then showWord.
 * showWord lists any matching rows, loads an online lookup page in the WebView when nothing
 * matches, or shows a toast when the search text is blank. The helper, the search box and the
 * WebView are shared by all of these paths.
 */
package com.dorrevia.dictionary;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ListActivity {

    /**
     * Parallel to VIEWS: the column at each index fills the view at the same index, so both arrays
     * must keep the same order, and the names must match the columns the query selects.
     */
    private static String[] COLUMNS = { "search", "transalate", "category" };
    private static int[] VIEWS = { R.id.search, R.id.transalate, R.id.category };

    private DictHelper helper;
    AutoCompleteTextView txtSearchWord;

    /**
     * The search text is URL-encoded and appended to this base in openBrowser.
     */
    private final String textUrl = "http://dict.longdo.com/mobile.php?search=";
    /**
     * Ties the speech recognizer's result back to this activity in onActivityResult.
     */
    private static final int REQUEST_CODE = 1234;
    private WebView webview;
    private ProgressDialog progressDialog;

    List<String> arrList = new ArrayList<String>();
    String speechText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before anything else, because LoadViewTask, started a few lines below, uses it
        // to create and open the database.
        helper = new DictHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtSearchWord = findViewById(R.id.search_word);
        ImageButton speakButton = findViewById(R.id.speakButton);
        webview = findViewById(R.id.webView1);

        // The task shows this dialog in onPreExecute and dismisses it in onPostExecute, so the
        // user cannot cancel it while the word list loads.
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading data please wait a minute...");
        new LoadViewTask(progress).execute();

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // With no activity able to handle the speech intent, startActivityForResult would have
        // nothing to launch, so the button is turned off instead.
        if (activities.size() == 0)
        {
            speakButton.setEnabled(false);
        }

        txtSearchWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The dropdown is backed by an ArrayAdapter<String>, so each item is the
                // suggestion text itself.
                String searchWord = (String) parent.getItemAtPosition(position);

                try
                {
                    webview.clearView();

                    Cursor cursor = searchWord(searchWord);
                    showWord(cursor, searchWord);
                    txtSearchWord.setText(null);
                    txtSearchWord.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

                }
                finally
                {
                    // The helper is closed after every lookup; the next search calls
                    // getReadableDatabase again.
                    helper.close();
                }
            }
        });

        txtSearchWord.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // if the event is a key down event on the enter button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    try
                    {
                        String searchWord = txtSearchWord.getText().toString();
                        Cursor cursor = searchWord(searchWord);
                        showWord(cursor, searchWord);
                        txtSearchWord.setText(null);
                        txtSearchWord.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    }
                    catch (Exception ex)
                    {
                        ex.getMessage();
                    }
                    finally
                    {
                        helper.close();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Takes a single View parameter, which is the signature the framework calls for a click
     * handler declared in a layout.
     */
    public void speakButtonClicked(View v)
    {
        startVoiceRecognitionActivity();
    }

    private void startVoiceRecognitionActivity()
    {
        try
        {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Free-form mode asks the recognizer for ordinary speech rather than short
            // search-style phrases.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please Speak Now...");
            startActivityForResult(intent, REQUEST_CODE);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // A cancelled recognition returns a result code other than RESULT_OK, so it falls
            // through without searching.
            if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
            {
                ArrayList<String> lstTmp = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // Only the first recognized phrase is searched; any other candidates are ignored.
                speechText = lstTmp.get(0);
                txtSearchWord.setText(null);

                Cursor cursor = searchWord(speechText);
                showWord(cursor, speechText);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    private void showToast()
    {
        // This Thai message is shown when the search text is blank and nothing was found.
        CharSequence text = "ไม่พบข้อมูลที่ค้นหา!";
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(this, text, duration);
        toast.show();

    }

    private void openBrowser(String textSearch){
        try
        {
            // Enable Javascript
            webview.getSettings().setJavaScriptEnabled(true);
            // A new dialog is made on each call. The WebViewClient below shows it when a page
            // starts loading and dismisses it when the page finishes.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading data please wait a minute...");
            webview.setWebViewClient(new WebViewClient(){
                // Show the progress dialog while a page is loading
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }
            });

            // Uri.encode escapes spaces and non-ASCII letters, so "big cat" is sent as
            // "big%20cat".
            webview.loadUrl(textUrl + Uri.encode(textSearch));
        }
        catch(Exception ex){
            ex.getMessage();
        }
    }

    private Cursor searchWord(String searchWord)
    {
        Cursor cursor = null;
        try
        {
            // Exact, case-sensitive match under SQLite's default collation, so "Cat" does not find
            // "cat". Matching rows come back in _id order. _ID is selected so the list adapter's
            // cursor has the _id column it needs.
            String sSQL = "select a._ID,a.search,a.transalate,a.category from "
                    + Constants.TABLE_NAME + " a where a." + Constants.SEARCH
                    + "=? order by a._id asc;";
            cursor = helper.getReadableDatabase().rawQuery(sSQL, new String[] { searchWord });
            startManagingCursor(cursor);
        }
        catch (Exception ex)
        {
            // Returns null instead of throwing; callers pass the result straight to showWord.
            cursor = null;
        }
        return cursor;
    }

    // Show word on screen
    public void showWord(Cursor cursor, String searchWord) {
        /*Mehtod to Hide Soft Keyboard*/
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the results list and the web page are not covered.
        imm.hideSoftInputFromWindow(txtSearchWord.getWindowToken(), 0);

        // Setup adapter
        SpecialAdapter adapter = new SpecialAdapter(this, R.layout.item,
                cursor, COLUMNS, VIEWS);

        // Clears any earlier online page so it is not shown beside the new results.
        webview.loadUrl("about:blank");
        // The cursor of the list's earlier adapter is closed, as nothing manages it from API 11 on.
        if (getListAdapter() != null)
            ((SpecialAdapter) getListAdapter()).changeCursor(null);
        setListAdapter(adapter);
        // Chooses the outcome from an empty adapter and the search text. For "  " the toast is
        // shown. For "zebra" with no rows, textUrl plus "zebra" is loaded. When rows are found,
        // only the list is shown.
        if (adapter.isEmpty() && (searchWord == null || searchWord.trim().length() < 1))
        {
            showToast();
        }
        else if (adapter.isEmpty() && searchWord != null)
        {
            // Nothing found locally: look the word up online
            openBrowser(searchWord);
        }
    }

    // Extend method for compatibility with Honeycomb
    @SuppressWarnings("deprecation")
    @Override
    public void startManagingCursor(Cursor c) {
        // Before Honeycomb the activity tracks and closes the cursor itself. From API 11 on this
        // does nothing, and showWord closes the old cursor through changeCursor instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            super.startManagingCursor(c);
    }

    /**
     * Collects every distinct search value into an array sized by the cursor's row count. It
     * returns null when the table is empty or the query throws.
     */
    public String[] SelectAllData()
    {
        String[] arrData = null;
        try
        {
            SQLiteDatabase db = helper.getReadableDatabase();
            String strSQL = "select distinct search as _id from dictionary;";
            Cursor cursor2 = db.rawQuery(strSQL, null);
            startManagingCursor(cursor2);

            if(cursor2 != null && cursor2.moveToFirst())
            {
                arrData = new String[cursor2.getCount()];
                int i = 0;
                do
                {
                    arrData[i] = cursor2.getString(0);
                    i++;
                }
                while (cursor2.moveToNext());
            }
            cursor2.close();
        }
        catch(Exception ex)
        {
            arrData = null;
        }
        return arrData;
    }

    /**
     * Loads the suggestion list off the UI thread. The dialog passed in stays up from onPreExecute
     * until onPostExecute.
     */
    private class LoadViewTask extends AsyncTask<Void, Integer, String[]>
    {
        private String[] myData;

        private ProgressDialog progress;
        public LoadViewTask(ProgressDialog progress)
        {
            this.progress = progress;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
        progress.setCancelable(false);
        }

        @Override
        protected String[] doInBackground(Void... params) {

            BufferedReader buffreader=null;
            List<String> lines = new ArrayList<String>();

            try {
                try {
                    // If createDataBase throws an IOException, the stack trace is printed and
                    // openDataBase still runs in the finally block.
                    helper.createDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    helper.openDataBase();
                }

                InputStream wordStream;
                // The asset is read one suggestion per line, with each line kept exactly as read.
                wordStream = getAssets().open("data_autocomplete.txt");

                InputStreamReader input = new InputStreamReader(wordStream);
                buffreader = new BufferedReader(input, 2048);

                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    lines.add(line);
                }
            }
            catch (IOException e) {
                e.getMessage();
            }
            finally
            {
                if (buffreader!=null) {
                    try {
                        buffreader.close();
                        // myData is set only when the reader was opened, so it stays null if the
                        // asset could not be opened.
                        myData = lines.toArray(new String[lines.size()]);
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }

            }
            // The array is handed to onPostExecute, which runs on the UI thread.
            return myData;

        }

        @Override
        protected void onPostExecute(final String[] result) {
            super.onPostExecute(result);
        progress.dismiss();
            try {
                // The dropdown filters these lines by prefix against the typed text.
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_dropdown_item, result);
                // Suggestions appear only after three characters are typed: "dic" shows matches,
                // "di" does not.
                txtSearchWord.setThreshold(3);
                txtSearchWord.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();
            }
            catch (Exception ex)
            {
            }
        }

    }

}
