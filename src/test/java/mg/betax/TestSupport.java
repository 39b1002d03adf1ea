/*
 * Holds one ApiServer in a static field; server() starts it lazily with the key store and password
 * from system properties and the fixed user, and stopServer clears it so the next call makes a new
 * one. Every wait goes through waitUntil, which idles the main looper and polls a condition for up
 * to 15 seconds, because the app's requests finish on other threads and post back to that looper.
 * logInAsUser, nextToast, pick and type all build on it, and nextToast clears the toast record
 * after reading.
 */
package mg.betax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;

/**
 * Runs the main looper until what the app does in the background has come back, types into
 * autocomplete fields and starts the API stand-in once for the test JVM.
 */
final class TestSupport {

    /**
     * USER and PASSWORD are passed to ApiServer.start as the account it accepts; logInAsUser uses
     * the same pair.
     */
    static final String USER = "rider@bus.test";

    static final String PASSWORD = "sécret1";

    private static ApiServer server;

    private TestSupport() {
    }

    static synchronized ApiServer server() throws Exception {
        if (server == null) {
            server = ApiServer.start(System.getProperty("stand-in.keystore"), System.getProperty("stand-in.password"),
                    USER, PASSWORD);
        }
        return server;
    }

    /** The last line that the stand-in printed for a request it accepted. */
    static String lastAccepted() throws Exception {
        // With nothing accepted yet, size is 0, so get(-1) throws IndexOutOfBoundsException.
        List<String> accepted = server().accepted();
        return accepted.get(accepted.size() - 1);
    }

    static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Fills in the login screen and presses its login button. */
    static AuthentificationActivity logIn(final String email, final String password) {
        // Clears earlier toasts so that none of them is later read as an answer to what follows.
        ShadowToast.reset();
        AuthentificationActivity login = Robolectric.setupActivity(AuthentificationActivity.class);
        ((EditText) login.findViewById(R.id.email_editText_id)).setText(email);
        ((EditText) login.findViewById(R.id.new_password_id)).setText(password);
        login.findViewById(R.id.login_button_id).performClick();
        return login;
    }

    /** Logs in as the stand-in's validated user and waits until the token is stored. */
    static void logInAsUser() {
        AuthentificationActivity login = logIn(USER, PASSWORD);
        // peekNextStartedActivity leaves the intent queued, so the caller can still take it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Waits for the next message that the app shows, after the last one read. */
    static String nextToast() {
        // If several toasts appeared while waiting, only the latest is returned and the reset
        // drops the others.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    static void waitUntil(final BooleanSupplier condition) {
        // The looper is idled before the first check, so a condition that is already true returns
        // without sleeping; the 20 ms sleeps give background threads time to post back.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Types text into the field, waits for its filter to offer only matching suggestions and
     * picks the one at index. Robolectric's window stays hidden, so the drop-down that the filter
     * would open on a device is opened here, and the suggestion tapped.
     */
    static void pick(final AutoCompleteTextView field, final String typed, final int index) {
        type(field, typed);
        // The drop-down opens only on request here; the private mPopup is the field's
        // ListPopupWindow, and its index counts within the filtered suggestions.
        field.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types text at the end of the field and waits for its filter to offer only suggestions that
     * match what follows the field's last comma.
     */
    static void type(final AutoCompleteTextView field, final String typed) {
        field.requestFocus();
        field.append(typed);
        String text = field.getText().toString();
        // Only the text after the last comma counts, lowercased: "103, 11" gives the token "11".
        String token = text.substring(text.lastIndexOf(',') + 1).trim().toLowerCase();
        // The check passes only when the list is not empty and every entry contains the token.
        // Stale suggestions keep it waiting, and a token that matches nothing ends in a timeout
        // after 15 s.
        waitUntil(() -> {
            List<String> suggestions = suggestions(field);
            for (String suggestion : suggestions) {
                if (!suggestion.toLowerCase().contains(token)) {
                    return false;
                }
            }
            return !suggestions.isEmpty();
        });
    }

    static List<String> suggestions(final AutoCompleteTextView field) {
        // Assumes the field's adapter is a CursorAdapter; convertToString gives the text a pick
        // would put into the field.
        CursorAdapter adapter = (CursorAdapter) field.getAdapter();
        List<String> suggestions = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            suggestions.add(adapter.convertToString((Cursor) adapter.getItem(i)).toString());
        }
        return suggestions;
    }
}
