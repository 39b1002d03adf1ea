/*
 * Robolectric tests over the bus network that the database helper loads from its asset file. They
 * cover the bus list and its stop filter, a line's stop screen, the from/to search screen, the
 * picture adapter and the DAO queries behind them. Screens are driven through their views and
 * checked by reading rows built with getView. DAO cursors are read column by column and closed by
 * names. The expected values depend on the asset's contents and row order.
 */
package mg.betax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Browsing the bus data: the bus list, a line's stops, the from/to search and the DAO rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void busListShowsEveryLineThenTheLinesOfAPickedStop() {
        // With no stop chosen, the list holds every line row, 8 in all.
        BusListActivity activity = Robolectric.setupActivity(BusListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.bus_line_listview);
        assertEquals(8, list.getAdapter().getCount());
        // Position 1 is the second line row, 105 with sub category A; its primus and terminus
        // names are joined with " - ".
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("105", text(row, R.id.bus_line_cursor_textview_id));
        assertEquals("A", text(row, R.id.sub_cat_cursor_textview_id));
        assertEquals("Université - Pont des Tisserands", text(row, R.id.primus_terminus_textview_id));
        assertImage(row, R.id.bus_line_cursor_imageview_id, R.drawable.line105a);

        // Typing "couv" and taking the first suggestion puts the full stop name in the field and
        // narrows the list to the lines serving that stop.
        TestSupport.pick((AutoCompleteTextView) activity.findViewById(R.id.bus_stop_autocomplete_id), "couv", 0);
        assertEquals("Marché Couvert",
                ((TextView) activity.findViewById(R.id.bus_stop_autocomplete_id)).getText().toString());
        assertEquals(Arrays.asList("103", "114"), column(list, R.id.bus_line_cursor_textview_id));

        shadowOf(list).performItemClick(1);
        Intent stops = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusStopActivity.class.getName(), stops.getComponent().getClassName());
        // Clicking position 1 of the narrowed list passes that line row's database id, 4, not its
        // list position.
        assertEquals(4L, stops.getLongExtra(BusListActivity.LINE_BUS_ID, 0));
    }

    @Test
    public void busStopScreenTitlesTheLineAndListsItsStopsInOrder() {
        BusStopActivity withSubCategory = openStops(5);
        // Line row 5 has a sub category, so the title joins number and sub category with a space;
        // row 1 has none and shows the number alone.
        assertEquals("114 B", withSubCategory.getTitle().toString());
        // Stops are listed in itinerary order, first to last.
        assertEquals(Arrays.asList("Zone Industrielle", "Quartier des Artisans", "Lycée du Centre", "Gare Centrale"),
                column((ListView) withSubCategory.findViewById(R.id.bus_stop_listview_id), R.id.bus_stop_name));
        assertEquals("103", openStops(1).getTitle().toString());
    }

    @Test
    public void fromToSearchListsTheLinesGoingThatWayOnly() {
        BusLineActivity activity = Robolectric.setupActivity(BusLineActivity.class);
        AutoCompleteTextView from = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_from_id);
        AutoCompleteTextView to = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_to_id);
        // One letter does not filter the suggestions yet.
        from.requestFocus();
        from.setText("G");
        TestSupport.waitUntil(() -> true);
        assertEquals(15, from.getAdapter().getCount());
        TestSupport.pick(from, "a", 0);
        assertEquals("Gare Centrale", from.getText().toString());
        TestSupport.pick(to, "vers", 0);
        assertEquals("Université", to.getText().toString());

        activity.findViewById(R.id.find_bus_line_button_id).performClick();
        ListView list = (ListView) activity.findViewById(R.id.listview_bus_line_id);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textview_no_bus_line).getVisibility());
        assertEquals(Arrays.asList("103"), column(list, R.id.bus_line_cursor_textview_id));
        assertImage(list.getAdapter().getView(0, null, list), R.id.bus_line_cursor_imageview_id, R.drawable.line103);

        // The reversed pair finds no line, because a line counts only if it passes the start
        // before the end, so the message shows and the list hides.
        from.setText("Université");
        to.setText("Gare Centrale");
        activity.findViewById(R.id.find_bus_line_button_id).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_no_bus_line).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void busLineAdapterShowsEachPictureNameWithItsImage() {
        // Built through setters alone: picture names, the image table from Constants and an
        // inflater.
        BusLineAdapter adapter = new BusLineAdapter();
        adapter.setBusLine(new String[] { "line103.jpg", "line17.jpg" });
        adapter.setBusImage(new Constants().getBusImage());
        adapter.setBusLineLayoutInflater(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, null);
        assertEquals("line17.jpg", text(row, R.id.line_bus_id));
        // Row 1 shows the second name, "line17.jpg", with its matching drawable.
        assertImage(row, R.id.image_bus_id, R.drawable.line017);
    }

    @Test
    public void stopsOfALineComeInItineraryOrder() {
        BusStopDAO stops = new BusStopDAO(RuntimeEnvironment.getApplication());
        // Line row 3's stops come back ordered by their itinerary position.
        assertEquals(Arrays.asList("Université", "Jardin Botanique", "Colline Rouge", "Pont des Tisserands"),
                names(stops.getCursor(3L), BusStopDAO.COL_NAME));
    }

    @Test
    public void fromToFindsOnlyLinesPassingTheStartBeforeTheEnd() {
        BusStopFromToDAO fromTo = new BusStopFromToDAO(RuntimeEnvironment.getApplication());
        // The same two stops in opposite order give different lines, 114 one way and 103 the
        // other, so direction matters.
        assertEquals(Arrays.asList("114"), names(fromTo.getCursor("Marché Couvert", "Gare Centrale"), "line_num"));
        assertEquals(Arrays.asList("103"), names(fromTo.getCursor("Gare Centrale", "Marché Couvert"), "line_num"));
        // An unknown end stop gives an empty cursor, not an error.
        assertEquals(0, fromTo.getCursor("Gare Centrale", "Nowhere").getCount());
    }

    @Test
    public void likeFiltersMatchAsTheirCallersWrapThem() {
        BusStopDAO stops = new BusStopDAO(RuntimeEnvironment.getApplication());
        BusLineDAO lines = new BusLineDAO(RuntimeEnvironment.getApplication());
        // The caller supplies the % wildcards; "%des%" matches the text anywhere in a name and
        // returns three stops.
        assertEquals(Arrays.asList("Pont des Tisserands", "Cité des Fleurs", "Quartier des Artisans"), names(stops.getCursor("%des%"), BusStopDAO.COL_NAME));
        // Line numbers are offered once each, even when sub categories share them.
        assertEquals(Arrays.asList("17", "103", "105", "114", "119", "133"),
                names(lines.getCursorWithConstraint("1%"), BusLineDAO.COL_LINE_NUM));
        assertEquals(Arrays.asList("Lac Vert"), names(stops.getCursor(133L, "%ac%"), BusStopDAO.COL_NAME));
        // A line number's stops are those of its first line, each name once.
        assertEquals(Arrays.asList("Cité des Fleurs", "Gare Centrale", "Marché Couvert", "Zone Industrielle"),
                names(stops.getCursorBusStops(114L), BusStopDAO.COL_NAME));
    }

    @Test
    public void unknownNamesGiveNoRows() {
        BusLineDAO lines = new BusLineDAO(RuntimeEnvironment.getApplication());
        // Unknown names give empty cursors from every lookup rather than null or an exception.
        assertEquals(0, lines.getCursor("Nowhere").getCount());
        assertEquals(0, lines.getCursorBusList("Nowhere").getCount());
        assertEquals(0, new BusStopDAO(RuntimeEnvironment.getApplication()).getCursor("Nowhere").getCount());
    }

    /**
     * Passes the line row id in the same extra the bus list uses; setup runs the activity through
     * create, start and resume.
     */
    private static BusStopActivity openStops(final long lineId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStopActivity.class)
                .putExtra(BusListActivity.LINE_BUS_ID, lineId);
        return Robolectric.buildActivity(BusStopActivity.class, intent).setup().get();
    }

    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Compares the resource id the drawable was created from, not the image contents.
     */
    private static void assertImage(final View row, final int id, final int drawable) {
        assertEquals(drawable, shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    /**
     * getView with a null convertView builds a fresh row for each position, so every row is read,
     * whether laid out or not.
     */
    private static List<String> column(final ListView list, final int id) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return values;
    }

    /**
     * Reads from the cursor's current position to the end and then closes it, so a cursor passed
     * here cannot be reused.
     */
    private static List<String> names(final Cursor cursor, final String column) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }
}
