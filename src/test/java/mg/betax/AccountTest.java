/*
 * Robolectric tests that drive the login, new-account and helping-us screens through their buttons
 * against the local server from TestSupport. Each test then reads the resulting toasts, started
 * intents, dialogs and shared preferences. Requests run in background tasks, so answers are
 * awaited through TestSupport.nextToast or waitUntil before asserting.
 */
package mg.betax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in, making an account and the helping-us screen, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, including the one that later stops the server.
     */
    @Before
    public void startServer() throws Exception {
        TestSupport.server();
    }

    @Test
    public void loginChecksTheFormBeforeSendingAnything() {
        // Forms and messages pair up by index. The cases are an empty login, a one-space password
        // that is blank after trimming, and a login without an @ that fails the e-mail pattern.
        String[][] forms = { { "", "secret1" }, { TestSupport.USER, " " }, { "rider.bus.test", "secret1" } };
        int[] messages = { R.string.empty_login, R.string.empty_password, R.string.invalid_email };
        for (int i = 0; i < forms.length; i++) {
            AuthentificationActivity login = TestSupport.logIn(forms[i][0], forms[i][1]);
            assertEquals(login.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // Each round uses a fresh login screen, so a null here means that form started
            // nothing.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void loginStoresTheTokenAndOpensTheHelpingUsScreen() {
        AuthentificationActivity login = TestSupport.logIn(TestSupport.USER, TestSupport.PASSWORD);
        // The login answers from a background task, so the test waits until a start is queued;
        // peek leaves the intent for the next assertion.
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ForHelpingUsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences stored = preferences(login);
        assertEquals(TestSupport.USER, stored.getString(login.getString(R.string.login), null));
        // Only the token's length is checked, since its text comes from the server.
        assertEquals(36, stored.getString(login.getString(R.string.token), "").length());
    }

    @Test
    public void wrongPasswordIsRefused() {
        AuthentificationActivity login = TestSupport.logIn(TestSupport.USER, "wrong-one");
        assertEquals(login.getString(R.string.login_failed_msg), TestSupport.nextToast());
        // A second try's answer closes the spinner that it shows.
        login.findViewById(R.id.login_button_id).performClick();
        assertEquals(login.getString(R.string.login_failed_msg), TestSupport.nextToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(preferences(login).contains(login.getString(R.string.token)));
    }

    @Test
    public void loginWithoutServerSaysItCannotBeReached() throws Exception {
        // With the server stopped the request fails, and the toast is the exception_result string.
        TestSupport.stopServer();
        AuthentificationActivity login = TestSupport.logIn(TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(login.getString(R.string.exception_result), TestSupport.nextToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newAccountChecksTheFormAndIsValidatedBeforeItsFirstLogin() throws Exception {
        // Ordered as validate checks them: empty e-mail, empty password, an address with no dot
        // and ending after the domain, and a 3-character password under the 6-character minimum.
        String[][] forms = { { "", "secret1" }, { "new@bus.test", "" }, { "new@bus", "secret1" },
                { "new@bus.test", "abc" } };
        int[] messages = { R.string.empty_login, R.string.empty_password, R.string.invalid_email,
                R.string.short_password };
        for (int i = 0; i < forms.length; i++) {
            // isFinishing stays false because a rejected form never finishes.
            assertFalse(newAccount(forms[i][0], forms[i][1]).isFinishing());
            assertEquals(RuntimeEnvironment.getApplication().getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }

        // The nanoTime suffix makes the address new on every run, so the server does not answer
        // with emailExists.
        String email = "walker" + System.nanoTime() + "@bus.test";
        NewAccountActivity form = newAccount(email, "walking");
        assertEquals(form.getString(R.string.validation_msg), TestSupport.nextToast());
        assertTrue(form.isFinishing());
        String created = TestSupport.lastAccepted();
        assertTrue(created, created.startsWith("account created: " + email + " (Rakoto Jérôme, born "));

        // Before the link is opened, a login attempt toasts validation_msg again instead of
        // opening the helping-us screen.
        TestSupport.logIn(email, "walking");
        assertEquals(form.getString(R.string.validation_msg), TestSupport.nextToast());
        // Opening the validation link returns 200, after which the same login succeeds.
        HttpsURLConnection link = (HttpsURLConnection) new URL(created.substring(created.indexOf("https://")))
                .openConnection();
        assertEquals(200, link.getResponseCode());
        AuthentificationActivity login = TestSupport.logIn(email, "walking");
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // Sending the same address again yields email_already_exist_msg.
        newAccount(email, "another");
        assertEquals(form.getString(R.string.email_already_exist_msg), TestSupport.nextToast());
    }

    @Test
    public void helpingUsScreenContributesOrLogsOut() {
        TestSupport.logInAsUser();
        ForHelpingUsActivity helping = Robolectric.setupActivity(ForHelpingUsActivity.class);
        helping.findViewById(R.id.contribute_button_id).performClick();
        assertEquals(ContributeActivity.class.getName(),
                shadowOf(helping).getNextStartedActivity().getComponent().getClassName());

        helping.findViewById(R.id.logout_button_id).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(helping).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferences(helping).contains(helping.getString(R.string.token)));
        assertFalse(preferences(helping).contains(helping.getString(R.string.login)));

        // A contribution after logging out sends the default token, which the server refuses.
        AddBusStopActivity addBusStop = Robolectric.setupActivity(AddBusStopActivity.class);
        ((EditText) addBusStop.findViewById(R.id.new_bus_stop_name_id)).setText("Port aux Pirogues");
        addBusStop.findViewById(R.id.add_bus_stop_send_button_id).performClick();
        assertEquals(addBusStop.getString(R.string.error_occured), TestSupport.nextToast());
    }

    /**
     * Opens the preferences file the activities use, by the token_file_key name in private mode.
     */
    private static SharedPreferences preferences(final Activity activity) {
        return activity.getSharedPreferences(activity.getString(R.string.token_file_key), Context.MODE_PRIVATE);
    }

    private static NewAccountActivity newAccount(final String email, final String password) {
        // Resetting toasts first makes getTextOfLatestToast reflect only this form's message.
        ShadowToast.reset();
        NewAccountActivity form = Robolectric.buildActivity(NewAccountActivity.class, new Intent()).setup().get();
        ((EditText) form.findViewById(R.id.nom_editText_id)).setText("Rakoto");
        ((EditText) form.findViewById(R.id.prenoms_editText_id)).setText("Jérôme");
        ((EditText) form.findViewById(R.id.email2_editText_id)).setText(email);
        ((EditText) form.findViewById(R.id.password2_editText_id)).setText(password);
        // send ignores its View argument, so null is passed in place of a clicked view.
        form.send(null);
        return form;
    }
}
