/*
 * Robolectric tests for the bus stop position map screen. Each test opens the activity, takes the
 * map's inner view and feeds it touch events. It then uses the dialog that a long press opens to
 * pick a stop and send it. Results are read from toasts, the dialog's state and the server's list
 * of accepted requests. Only tests that log in expect thanks; without a login the request is
 * refused and nothing is toasted.
 */
package mg.betax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signalling a bus stop's position on the map stand-in: a long press and a picked stop, or a
 * dragged marker, sent to the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BusStopPositionTest {

    /**
     * Both are set afresh in openMap before each test.
     */
    private BusStopPositionActivity activity;

    private View map;

    @Before
    public void openMap() throws Exception {
        TestSupport.server();
        activity = Robolectric.setupActivity(BusStopPositionActivity.class);
        // The support library wraps the fragment's own view in a frame.
        map = ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
    }

    @Test
    public void longPressAndAPickedStopSendItsPosition() throws Exception {
        // Logging in first lets the server accept the position.
        TestSupport.logInAsUser();
        placeHopitalNord();
        assertEquals(activity.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertEquals("bus stop position: Hôpital Nord at 45, 90", TestSupport.lastAccepted());
    }

    @Test
    public void draggedMarkerSendsItsNewPosition() throws Exception {
        TestSupport.logInAsUser();
        placeHopitalNord();
        // Consumes the thanks toast from placing the stop, so the next toast belongs to the drag.
        TestSupport.nextToast();

        // The drag starts on the placed marker at 0.75, 0.25 and ends at the centre: x 180 and y
        // 90 on the 360 by 180 layout, which is longitude 0 and latitude 0.
        touch(MotionEvent.ACTION_DOWN, 0.75f, 0.25f);
        touch(MotionEvent.ACTION_MOVE, 0.6f, 0.4f);
        touch(MotionEvent.ACTION_UP, 0.5f, 0.5f);
        assertEquals(activity.getString(R.string.thanks_for_help), TestSupport.nextToast());
        assertEquals("bus stop position: Hôpital Nord at 0, 0", TestSupport.lastAccepted());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendWithoutAPickedStopSendsNothingAndCancelClearsTheField() throws Exception {
        // Counting accepted requests first makes the check independent of earlier tests on the
        // same server.
        int before = TestSupport.server().accepted().size();
        AlertDialog dialog = longPress(0.25f, 0.25f);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(before, TestSupport.server().accepted().size());
        assertNull(ShadowToast.getLatestToast());

        dialog = longPress(0.25f, 0.25f);
        field(dialog).setText("Lac");
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", field(dialog).getText().toString());
    }

    @Test
    public void refusedPositionIsNotThanked() throws Exception {
        int before = TestSupport.server().accepted().size();
        // Without logging in, the request carries the default token and is refused.
        placeHopitalNord();
        // The progress dialog closes when the server has answered.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, TestSupport.server().accepted().size());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Long press at latitude 45, longitude 90, then the stop "Hôpital Nord" picked and sent. */
    private void placeHopitalNord() {
        // 0.75 and 0.25 give x 270 and y 45, that is longitude 270 - 180 = 90 and latitude 90 - 45
        // = 45.
        AlertDialog dialog = longPress(0.75f, 0.25f);
        TestSupport.pick(field(dialog), "Hôp", 0);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** A long press at a point given as fractions of the map's width and height. */
    private AlertDialog longPress(final float x, final float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Advancing the clock past the long press timeout, with a 100 ms margin, lets the map see
        // a long press before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_UP, x, y);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void touch(final int action, final float x, final float y) {
        // The map spans longitude -180..180 across its width and latitude 90..-90 down its height.
        map.layout(0, 0, 360, 180);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * 360, y * 180, 0));
        // Runs the main looper so the handlers the event triggers finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(final AlertDialog dialog, final int button) {
        dialog.getButton(button).performClick();
        // Same idle, for work the button posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AutoCompleteTextView field(final AlertDialog dialog) {
        return findField(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the dialog's views; returns the first AutoCompleteTextView found, or
     * null if there is none.
     */
    private static AutoCompleteTextView findField(final View view) {
        if (view instanceof AutoCompleteTextView) {
            return (AutoCompleteTextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AutoCompleteTextView found = findField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
