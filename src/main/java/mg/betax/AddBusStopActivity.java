/*
 * Shows a form for submitting a new bus stop name and its bus lines, and posts it as JSON to a
 * remote endpoint. The bus line field autocompletes from the local bus line database, and it holds
 * several lines separated by commas. A tap on send starts HttpAsyncTask. The task shows the
 * progress dialog, then builds a BusStop from the form and the saved token on a background thread
 * and hands it to POST. The returned string is either the response body or one of three failure
 * messages, and onPostExecute tells them apart to choose between a toast and opening the thanks
 * screen. The bus line database is opened in onResume and closed in onPause.
 */
package mg.betax;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mg.betax.model.BusStop;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add bus stop form.
 * 
 */
public class AddBusStopActivity extends Activity {

    private EditText busStopName;

    private MultiAutoCompleteTextView busLines;

    private BusLineDAO busLineDb;

    private Button sendButton;

    private ProgressDialog progressDialog;

    /**
     * Passed to showDialog; onCreateDialog ignores the id and returns the one cached progress
     * dialog.
     */
    private final int PROGRESS_DIALOG_ID = 0;

    /**
     * Endpoint that receives the new bus stop; it is passed to the task as its only parameter and
     * read there as urls[0].
     */
    private final String url = "https://api.transit-app.example/busstop/add";

    /**
     * Started only after the server reports success.
     */
    private Intent forHelpingUsIntent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bus_stop);

        busLineDb = new BusLineDAO(this);

        forHelpingUsIntent = new Intent(this, ForHelpingUsActivity.class);
        busStopName = (EditText) findViewById(R.id.new_bus_stop_name_id);

        AutoCompleteAdapterBusLine adapter = new AutoCompleteAdapterBusLine(this,
                android.R.layout.simple_dropdown_item_1line, busLineDb.getCursor());

        /*
         * Filter for the auto completion bus line
         */
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(final CharSequence constraint) {
                Cursor cursorBusLines;
                // A null constraint, meaning nothing typed yet, lists every bus line. Otherwise
                // the typed text gets a trailing '%', so typing "1" queries with "1%", the form a
                // LIKE prefix match takes.
                if (constraint == null) {
                    cursorBusLines = busLineDb.getCursorBusLines();
                }
                else {
                    String s = constraint.toString() + '%';
                    cursorBusLines = busLineDb.getCursorWithConstraint(s);
                }
                return cursorBusLines;
            }
        });

        busLines = (MultiAutoCompleteTextView) findViewById(R.id.bus_lines_id);
        busLines.setAdapter(adapter);
        // CommaTokenizer lets the field hold several lines: suggestions complete only the text
        // after the last comma, and a chosen suggestion is followed by ", ".
        busLines.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        sendButton = (Button) findViewById(R.id.add_bus_stop_send_button_id);
        // Send adding request
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // A new task is made for each tap, since an AsyncTask instance can be executed
                // only once.
                new HttpAsyncTask(AddBusStopActivity.this).execute(url);
            }
        });
    }

    /**
     * Send POST request to the api.
     * 
     */
    private String POST(final String url, final BusStop busStop) {
        InputStream inputStream = null;
        // Every path yields a string: either the body text, or the matching localized message when
        // the stream is null, the connection times out or any other exception occurs.
        // onPostExecute compares against those messages.
        String result = "";
        try {
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            // On a fresh JSONObject each accumulate stores a single value, as put would; the keys
            // come from the BusStop constants.
            jsonObject.accumulate(BusStop.NAME, busStop.getName());
            jsonObject.accumulate(BusStop.BUS_LINES, busStop.getBusLines());
            jsonObject.accumulate(BusStop.TOKEN, busStop.getToken());
            String json = jsonObject.toString();
            // The JSON text is encoded as UTF-8 in the request body, so non-ASCII stop names are
            // sent intact.
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 10. convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
            else {
                result = getResources().getString(R.string.no_response_result);
            }
        }
        catch (ConnectTimeoutException e) {
            // A connection timeout is caught before the general handler, so the user sees the
            // timeout message rather than the generic one.
            e.printStackTrace();
            result = getResources().getString(R.string.timeout_result);
        }
        catch (Exception e) {
            e.printStackTrace();
            result = getResources().getString(R.string.exception_result);
        }
        // 11. return result
        return result;

    }

    private static String convertInputStreamToString(final InputStream inputStream) throws IOException {

        // Reads with readLine and joins the lines with no separator. A body of "{" followed by a
        // newline and "\"success\":true}" becomes {"success":true}, which still parses as JSON.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line;

        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isOpen guard keeps close and the matching open in onResume paired across repeated
        // pause and resume cycles.
        if (busLineDb.isOpen()) {
            busLineDb.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!busLineDb.isOpen()) {
            busLineDb.open();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {

        // Built once and kept in the field, because onPostExecute cancels it through this field.
        // The user cannot dismiss it, so it stays up until the task finishes.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        return progressDialog;
    }

    /**
     * Task for sending request.
     * 
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        private Activity context;

        /**
         * Constructor.
         * 
         */
        public HttpAsyncTask(final Activity pContext) {
            context = pContext;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is showing before the
            // request starts.
            context.showDialog(PROGRESS_DIALOG_ID);
        }

        @Override
        protected String doInBackground(final String... urls) {

            // The token saved at login is read from the private preference file; when none is
            // stored, the default_token string is sent instead.
            SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.token_file_key),
                    Context.MODE_PRIVATE);
            String defaultTokenValue = getString(R.string.default_token);
            String token = sharedPref.getString(getString(R.string.token), defaultTokenValue);

            BusStop busStop = new BusStop();
            busStop.setToken(token);
            busStop.setName(busStopName.getEditableText().toString());
            busStop.setBusLines(busLines.getEditableText().toString());

            // urls[0] is the single URL given to execute.
            return POST(urls[0], busStop);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the UI thread after POST returns; the dialog is closed whatever the outcome.
            progressDialog.cancel();

            // reason of failure
            if (result.equals(getResources().getString(R.string.timeout_result))
                    || result.equals(getResources().getString(R.string.exception_result))
                    || result.equals(getResources().getString(R.string.no_response_result))) {

                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }
            else {

                // Any other string is treated as the server's JSON reply. If it does not parse,
                // response stays null and status stays false, which leads to the generic error
                // toast.
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean status = false;

                if (response != null) {
                    try {
                        // status becomes true only when the reply parsed and its "success" key
                        // holds true; a missing key is caught and leaves it false.
                        status = (Boolean) response.get("success");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (status) {
                    startActivity(forHelpingUsIntent);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.thanks_for_help), Toast.LENGTH_LONG)
                            .show();
                }
                else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }
}
