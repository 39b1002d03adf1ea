/*
 * Collects name, first names, birth date, e-mail and password, checks the e-mail and password
 * locally, then posts everything as JSON from a background task. send validates and either toasts
 * the failure or starts the task. The task reads the fields on the UI thread and shows a spinner,
 * then calls POST off the UI thread. On return it closes the spinner, picks a toast from the
 * reply's success and emailExists flags, and finishes the screen on success.
 */
package mg.betax;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * New account form. The account must be validated through the link the server e-mails before
 * its first login.
 */
public class NewAccountActivity extends Activity {

    /**
     * Shared by showDialog and dismissDialog, so the spinner the task opens is the one it closes.
     */
    private final int PROGRESS_DIALOG_ID = 0;

    /**
     * Compared against the raw text length, spaces included.
     */
    private final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Endpoint the task posts to; send passes it as the task's only argument.
     */
    private final String url = "https://api.transit-app.example/newaccount";

    private EditText nom, prenoms, email, password;

    private DatePicker dateDeNaissance;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);

        nom = (EditText) findViewById(R.id.nom_editText_id);
        prenoms = (EditText) findViewById(R.id.prenoms_editText_id);
        dateDeNaissance = (DatePicker) findViewById(R.id.date_de_naissance_DatePicker_id);
        email = (EditText) findViewById(R.id.email2_editText_id);
        password = (EditText) findViewById(R.id.password2_editText_id);
    }

    /**
     * The send button's onClick: checks the form as the login screen does, then posts it.
     */
    public void send(final View v) {
        // Indexed directly by validate's code, so each message must sit at the position equal to
        // its Constants value.
        int[] messages = { R.string.empty_login, 0, R.string.empty_password, R.string.invalid_email,
                R.string.short_password };
        int code = validate();
        if (code == Constants.VALID_CREDENTIALS) {
            new HttpAsyncTask().execute(url);
        }
        else {
            // Reached only for a failing code: no request is sent and the form stays open.
            Toast.makeText(getBaseContext(), getString(messages[code]), Toast.LENGTH_LONG).show();
        }
    }

    private int validate() {
        String login = email.getText().toString();
        if (login.trim().equals("")) {
            return Constants.EMPTY_LOGIN;
        }
        else if (password.getText().toString().trim().equals("")) {
            return Constants.EMPTY_PASSWORD;
        }
        else if (!login.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$")) {
            return Constants.INVALID_EMAIL;
        }
        else if (password.getText().length() < MIN_PASSWORD_LENGTH) {
            return Constants.SHORT_PASSWORD;
        }
        return Constants.VALID_CREDENTIALS;
    }

    /**
     * Returns the response body, or one of the three failure strings.
     */
    private String POST(final String url, final JSONObject form) {
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(form.toString(), "UTF-8"));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            if (httpResponse.getEntity() == null) {
                return getString(R.string.no_response_result);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuilder result = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;) {
                result.append(line);
            }
            reader.close();
            return result.toString();
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return getString(R.string.timeout_result);
        }
        catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.exception_result);
        }
    }

    @Override
    public Dialog onCreateDialog(final int id) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in onPreExecute and read in doInBackground. Each valid send makes a new task, and
         * so a new form.
         */
        private JSONObject form = new JSONObject();

        @Override
        protected void onPreExecute() {
            // The form is read on the UI thread, when Send is pressed.
            try {
                form.put("login", email.getText().toString());
                form.put("password", password.getText().toString());
                form.put("nom", nom.getText().toString());
                form.put("prenoms", prenoms.getText().toString());
                // DatePicker months count from 0, hence the +1: year 1990, month 4, day 7 gives
                // "1990-05-07".
                form.put("dateDeNaissance", String.format("%04d-%02d-%02d", dateDeNaissance.getYear(),
                        dateDeNaissance.getMonth() + 1, dateDeNaissance.getDayOfMonth()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            showDialog(PROGRESS_DIALOG_ID);
        }

        @Override
        protected String doInBackground(final String... urls) {
            return POST(urls[0], form);
        }

        @Override
        protected void onPostExecute(final String result) {
            dismissDialog(PROGRESS_DIALOG_ID);

            // The three failure strings are told apart from a server body only by equal text, and
            // are toasted as they are.
            if (result.equals(getString(R.string.timeout_result)) || result.equals(getString(R.string.exception_result))
                    || result.equals(getString(R.string.no_response_result))) {
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject response = null;
            try {
                // A body that is not JSON leaves response null, which falls through to the generic
                // error toast.
                response = new JSONObject(result);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // optBoolean gives false for a missing key, so a reply with neither flag ends in the
            // error toast.
            if (response != null && response.optBoolean("success")) {
                Toast.makeText(getBaseContext(), R.string.validation_msg, Toast.LENGTH_LONG).show();
                // Back to the login screen, which opened this form.
                finish();
            }
            else if (response != null && response.optBoolean("emailExists")) {
                Toast.makeText(getBaseContext(), R.string.email_already_exist_msg, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getBaseContext(), R.string.error_occured, Toast.LENGTH_LONG).show();
            }
        }
    }
}
