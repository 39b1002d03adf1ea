/*
 * Drives the contribute screens under Robolectric against the local HTTPS ApiServer. Each form's
 * request is checked through the toast the app shows and the last line the server logged as
 * accepted. Most tests first log in with TestSupport.logInAsUser so that a token is stored; the
 * unauthenticated test skips this and expects the error toast. The bus line form is a single
 * layout whose spinners switch it between adding, updating, deleting and photo upload, so child
 * finds its fields by type and order rather than by id. The photo tests either walk the FileDialog
 * activity or hand its result intent straight to the form.
 */
package mg.betax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.lamerman.FileDialog;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/**
 * The contribute menus, adding a bus stop and adding, updating and deleting a bus line, through
 * the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContributeTest {

    /**
     * Starts the ApiServer only when TestSupport holds none; after the 502 test stops it, the next
     * test gets a new one here.
     */
    @Before
    public void startServer() throws Exception {
        TestSupport.server();
    }

    @Test
    public void contributeMenusOpenTheirForms() {
        // Robolectric records a started intent without launching the activity, so each click only
        // queues an intent for assertOpens to read.
        ContributeActivity contribute = Robolectric.setupActivity(ContributeActivity.class);
        assertOpens(contribute, R.id.add_line_bus_button_id, AddBusLineActivity.class);
        assertOpens(contribute, R.id.contribute_bus_stop_button_id, ContributeBusStopActivity.class);
        // The bus stop menu is never actually launched by the click above, so it is set up on its
        // own to test its two buttons.
        ContributeBusStopActivity busStop = Robolectric.setupActivity(ContributeBusStopActivity.class);
        assertOpens(busStop, R.id.add_bus_stop_button_id, AddBusStopActivity.class);
        assertOpens(busStop, R.id.signal_bus_stop_pos_button_id, BusStopPositionActivity.class);
    }

    @Test
    public void addBusStopSendsItsNameLinesAndToken() throws Exception {
        TestSupport.logInAsUser();
        AddBusStopActivity form = Robolectric.setupActivity(AddBusStopActivity.class);
        ((EditText) form.findViewById(R.id.new_bus_stop_name_id)).setText("Île aux Pirogues");
        MultiAutoCompleteTextView lines = (MultiAutoCompleteTextView) form.findViewById(R.id.bus_lines_id);
        TestSupport.pick(lines, "10", 0);
        TestSupport.pick(lines, "11", 1);
        assertEquals("103, 119, ", lines.getText().toString());
        form.findViewById(R.id.add_bus_stop_send_button_id).performClick();
        assertEquals(form.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertOpened(form, ForHelpingUsActivity.class);
        // The logged line carries the field text as is, including the trailing separator.
        assertEquals("bus stop added: Île aux Pirogues on lines 103, 119, ", TestSupport.lastAccepted());

        // A second send's answer closes the spinner that it shows.
        form.findViewById(R.id.add_bus_stop_send_button_id).performClick();
        assertEquals(form.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addBusLineSendsTheTypedNumber() throws Exception {
        TestSupport.logInAsUser();
        AddBusLineActivity form = Robolectric.setupActivity(AddBusLineActivity.class);
        // On a fresh form the first spinner stays at position 0, adding a line, so the first
        // EditText is the line number and the first Button sends it.
        child(form, EditText.class, 0).setText("150");
        child(form, Button.class, 0).performClick();
        assertEquals(form.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertOpened(form, ForHelpingUsActivity.class);
        assertEquals("bus line add: 150", TestSupport.lastAccepted());
    }

    @Test
    public void updateOffersTheLineStopsOrEveryStopAndSendsThePick() throws Exception {
        TestSupport.logInAsUser();
        AddBusLineActivity form = Robolectric.setupActivity(AddBusLineActivity.class);
        // Position 1 switches the form to update; select idles the looper so the form has swapped
        // its fields before child looks them up.
        select(child(form, Spinner.class, 0), 1);
        TestSupport.pick(child(form, AutoCompleteTextView.class, 0), "13", 0);
        AutoCompleteTextView stops = child(form, AutoCompleteTextView.class, 1);
        // Once a line is chosen and the second spinner is at 0, the stop field offers only that
        // line's stops: typing o leaves just these two.
        TestSupport.type(stops, "o");
        assertEquals(Arrays.asList("Hôpital Nord", "Jardin Botanique"), TestSupport.suggestions(stops));
        // type appends, so the field is emptied before the real pick; ac then finds Lac Vert.
        stops.setText("");
        TestSupport.pick(stops, "ac", 0);
        child(form, Button.class, 0).performClick();
        assertEquals(form.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertEquals("bus line update: 133 dontpass Lac Vert", TestSupport.lastAccepted());

        select(child(form, Spinner.class, 1), 1);
        TestSupport.pick(child(form, AutoCompleteTextView.class, 1), "port", 0);
        child(form, Button.class, 0).performClick();
        assertEquals(form.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertEquals("bus line update: 133 pass Aéroport", TestSupport.lastAccepted());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteSendsThePickedLine() throws Exception {
        TestSupport.logInAsUser();
        AddBusLineActivity form = Robolectric.setupActivity(AddBusLineActivity.class);
        select(child(form, Spinner.class, 0), 2);
        TestSupport.pick(child(form, AutoCompleteTextView.class, 0), "11", 0);
        child(form, Button.class, 0).performClick();
        assertEquals(form.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertEquals("bus line delete: 114", TestSupport.lastAccepted());
    }

    @Test
    public void busLineRequestWithoutLoginIsRefused() throws Exception {
        // No login has run, so the request goes without a token: the app shows error_occured and
        // starts nothing.
        AddBusLineActivity form = Robolectric.setupActivity(AddBusLineActivity.class);
        child(form, EditText.class, 0).setText("151");
        child(form, Button.class, 0).performClick();
        assertEquals(form.getString(R.string.error_occured), TestSupport.nextToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void busLineReplyThatIsNotJsonShowsTheError() throws Exception {
        TestSupport.stopServer();
        HttpsServer gateway = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        gateway.setHttpsConfigurator(new HttpsConfigurator(ApiServer.ssl(System.getProperty("stand-in.keystore"),
                System.getProperty("stand-in.password"))));
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            AddBusLineActivity form = Robolectric.setupActivity(AddBusLineActivity.class);
            child(form, EditText.class, 0).setText("152");
            child(form, Button.class, 0).performClick();
            assertEquals(form.getString(R.string.error_occured), TestSupport.nextToast());
        }
        finally {
            // stop(0) closes at once, without waiting for open exchanges, and the finally block
            // frees the address even when an assertion fails.
            gateway.stop(0);
        }
    }

    @Test
    public void photoOfALineIsPickedInTheFileDialogAndUploaded() throws Exception {
        File photo = photoFile(1234);
        TestSupport.logInAsUser();
        // photoForm leaves the FileDialog intent queued but not launched, so it is taken here and
        // the dialog is built from it.
        AddBusLineActivity form = photoForm();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(FileDialog.class.getName(), pick.getComponent().getClassName());

        // The file dialog starts at "/"; tapping folders then the file returns its path.
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, pick).setup().get();
        // substring(1) drops the leading slash, so /tmp/bus1.jpg splits to tmp then bus1.jpg,
        // tapped in order from the root.
        for (String name : photo.getAbsolutePath().substring(1).split("/")) {
            tapEntry(dialog, name);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog's result intent is handed back to the form as if its picker request had
        // returned.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals(photo.getAbsolutePath(),
                ((EditText) child(form, RelativeLayout.class, 0).getChildAt(0)).getText().toString());

        // The first file was the wrong one: a second choice replaces it and keeps one send button.
        File second = photoFile(2345);
        // The row's second child is the choose button. This time the result intent is built by
        // hand with RESULT_PATH instead of walking the dialog.
        child(form, RelativeLayout.class, 0).getChildAt(1).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(FileDialog.RESULT_PATH, second.getAbsolutePath()));

        // Button 1 is the upload button; if a second choice added another button, this index would
        // point elsewhere.
        child(form, Button.class, 1).performClick();
        assertEquals(form.getString(R.string.upload_succed), TestSupport.nextToast());
        // The success toast can come before the next activity starts, so the start is waited for
        // separately.
        TestSupport.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertOpened(form, ForHelpingUsActivity.class);
        assertEquals("photo of line 103: 2345 bytes", TestSupport.lastAccepted());

        // A second upload's answer closes the progress dialog that it shows.
        child(form, Button.class, 1).performClick();
        assertEquals(form.getString(R.string.upload_succed), TestSupport.nextToast());
        // The dialog closes after the answer arrives on another thread, so it is polled rather
        // than checked once.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedPhotoShowsTheStatusCode() throws Exception {
        // This test does not log in, so the server refuses the empty upload and the toast shows
        // only the HTTP status.
        File photo = photoFile(0);
        AddBusLineActivity form = photoForm();
        Intent result = new Intent().putExtra(FileDialog.RESULT_PATH, photo.getAbsolutePath());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        child(form, Button.class, 1).performClick();
        assertEquals("403", TestSupport.nextToast());
    }

    /**
     * Writes size zero bytes to a temp file deleted when the JVM exits; the size then shows up in
     * the server's log line.
     */
    private static File photoFile(final int size) throws Exception {
        File photo = File.createTempFile("bus", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[size]);
        }
        return photo;
    }

    private static AddBusLineActivity photoForm() {
        AddBusLineActivity form = Robolectric.setupActivity(AddBusLineActivity.class);
        select(child(form, Spinner.class, 0), 1);
        TestSupport.pick(child(form, AutoCompleteTextView.class, 0), "10", 0);
        select(child(form, Spinner.class, 1), 2);
        RelativeLayout photo = child(form, RelativeLayout.class, 0);
        photo.getChildAt(1).performClick();
        return form;
    }

    private static void select(final Spinner spinner, final int position) {
        spinner.setSelection(position);
        // Selection listeners run from a posted message, so the looper is idled before the form is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the entry named name, or name with a trailing slash as folders may be listed, and
     * fails the test if neither is shown.
     */
    private static void tapEntry(final FileDialog dialog, final String name) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String entry = list.getAdapter().getItem(i).toString();
            if (entry.equals(name) || entry.equals(name + "/")) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void assertOpens(final Activity activity, final int button, final Class<?> screen) {
        activity.findViewById(button).performClick();
        assertOpened(activity, screen);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive checks each read a
     * newer start.
     */
    private static void assertOpened(final Activity activity, final Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The n-th view of a type on the form, in the order the form shows them. */
    private static <T extends View> T child(final Activity form, final Class<T> type, final int n) {
        List<T> found = new ArrayList<T>();
        // Only views under the bus line layout are searched, in depth-first order, which is the
        // order the form shows them.
        collect(form.findViewById(R.id.add_bus_line_layout_id), type, found);
        assertTrue(type.getSimpleName() + " " + n + " not shown", n < found.size());
        return found.get(n);
    }

    /**
     * A Spinner's children are its displayed item views, not form fields, so they are never
     * searched and cannot shift the indices.
     */
    private static <T extends View> void collect(final View view, final Class<T> type, final List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
