/*
 * Logs a user in with email and password against a remote endpoint and stores the returned token
 * for later requests. The login button first runs validate, and only valid input starts
 * HttpAsyncTask. The task shows a cancelable progress dialog, sends the credentials as JSON
 * through POST on a background thread and parses the reply in onPostExecute. On success the token
 * and the email are written to the private preference file that AddBusStopActivity reads its token
 * from, and ForHelpingUsActivity is opened; otherwise a toast explains the failure. onStart warns
 * when no network is connected, and a second button opens the account creation screen.
 */
package mg.betax;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mg.betax.model.Credentials;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentification.
 * 
 */
public class AuthentificationActivity extends Activity {

    private EditText email;

    private EditText password;

    private ProgressDialog progressDialog;

    /**
     * Passed to showDialog and removeDialog; onCreateDialog ignores the id.
     */
    private final int PROGRESS_DIALOG_ID = 0;

    /**
     * Opens ForHelpingUsActivity, which is started once login succeeds.
     */
    private Intent loginIntent = null;

    private Button loginButton = null;

    private Intent newAccountIntent = null;

    private Button newAccountButton = null;

    private final String url = "https://api.transit-app.example/authentification";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentification);

        email = (EditText) findViewById(R.id.email_editText_id);
        password = (EditText) findViewById(R.id.new_password_id);

        loginIntent = new Intent(this, ForHelpingUsActivity.class);
        loginButton = (Button) findViewById(R.id.login_button_id);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Each branch re-runs validate on the current field text. Because the checks
                // inside validate are ordered, only the first problem found is reported.
                if (validate() == Constants.VALID_CREDENTIALS) {
                    new HttpAsyncTask(AuthentificationActivity.this).execute(url);
                }
                else if (validate() == Constants.EMPTY_LOGIN) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.empty_login), Toast.LENGTH_LONG)
                            .show();
                }
                else if (validate() == Constants.EMPTY_PASSWORD) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.empty_password),
                            Toast.LENGTH_LONG).show();
                }
                else if (validate() == Constants.INVALID_EMAIL) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        newAccountIntent = new Intent(this, NewAccountActivity.class);
        newAccountButton = (Button) findViewById(R.id.new_account_button_id);
        newAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                startActivity(newAccountIntent);
            }
        });

    }

    /**
     * form validation.
     * 
     * @return VALID_CREDENTIALS, EMPTY_LOGIN, EMPTY_PASSWORD or INVALID_EMAIL of Constants
     */
    private int validate() {
        if (email.getText().toString().trim().equals("")) {
            return Constants.EMPTY_LOGIN;
        }
        else if (password.getText().toString().trim().equals("")) {
            return Constants.EMPTY_PASSWORD;
        }
        else if (!email.getText().toString()
                .matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$")) {
            return Constants.INVALID_EMAIL;
        }

        return Constants.VALID_CREDENTIALS;
    }

    /**
     * check internet connectivity.
     * 
     */
    private boolean isConnected() {
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first. The result is true only for a network that is both available and connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Sending POST request.
     * 
     */
    @SuppressWarnings("deprecation")
    private String POST(final String url, final Credentials credentials) {
        InputStream inputStream = null;
        // Every path returns a string: either the response body, or the no_response, timeout or
        // exception message, which onPostExecute tells apart by string comparison.
        String result = "";
        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            // The JSON body has exactly two keys, "login" and "password", with the password
            // exactly as typed.
            jsonObject.accumulate("login", credentials.getLogin());
            jsonObject.accumulate("password", credentials.getPassword());
            String json = jsonObject.toString();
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
            // Timeouts are caught ahead of the general handler so they get their own message.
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

        // Lines are concatenated with no separator; for a JSON reply this only drops the line
        // breaks, so the text still parses.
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
    public void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, so the warning appears again on return. It
        // only warns and does not disable the login button.
        if (!isConnected()) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.not_connected_msg), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public Dialog onCreateDialog(int id) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

            // The user may dismiss this spinner. Dismissing it does not stop the request, and
            // onPostExecute still runs when the reply arrives.
            progressDialog.setCancelable(true);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    // Cancelling, whether by the user or by onPostExecute, makes the activity
                    // forget this managed dialog. The next showDialog then calls onCreateDialog
                    // again, which returns the same cached instance.
                    removeDialog(PROGRESS_DIALOG_ID);
                }
            });

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        return progressDialog;
    }

    /**
     * Asynctask { doInBackground(), onPostExecute() } for sending request to the api.
     * 
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        private Activity context;

        public HttpAsyncTask(final Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // onCreateDialog builds the dialog; showDialog shows that same one on later requests.
            context.showDialog(PROGRESS_DIALOG_ID);
        }

        @Override
        protected String doInBackground(final String... urls) {
            Credentials credentials = new Credentials();
            // The field text is copied into Credentials here; the click handler ran validate on it
            // before starting the task.
            credentials.setLogin(email.getText().toString());
            credentials.setPassword(password.getText().toString());
            return POST(urls[0], credentials);
        }

        @Override
        protected void onPostExecute(final String result) {
            // cancel also fires the cancel listener set in onCreateDialog, which removes the
            // managed dialog.
            progressDialog.cancel();

            // reason of failure
            if (result.equals(getResources().getString(R.string.timeout_result))
                    || result.equals(getResources().getString(R.string.exception_result))
                    || result.equals(getResources().getString(R.string.no_response_result))) {

                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }
            else {

                // A reply that is not JSON leaves response null. status then stays false and
                // statusCode stays 0, which gives the login failed toast.
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean status = false;
                String token = null;
                int statusCode = 0;

                if (response != null) {
                    try {
                        // The three keys are read in order inside one try, so a missing key stops
                        // the reads after it and leaves those values at their defaults.
                        status = (Boolean) response.get("success");
                        token = response.getString("token");
                        statusCode = response.getInt("statusCode");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (status) {
                    SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.token_file_key),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The token and the email used to log in go to the preference file the bus
                    // stop form reads its token from. commit writes synchronously, before the next
                    // screen opens.
                    editor.putString(getString(R.string.token), token);
                    editor.putString(getString(R.string.login), email.getText().toString());
                    editor.commit();

                    startActivity(loginIntent);
                }
                else {
                    // 2: the account has not been validated yet
                    if (statusCode == 2) {
                        Toast.makeText(getBaseContext(), R.string.validation_msg, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getBaseContext(), R.string.login_failed_msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
