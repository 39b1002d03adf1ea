/*
 * Finds the bus lines that run between two stops chosen by the user and lists them with an icon
 * for each line. Both stop fields share one autocomplete adapter backed by the bus stop database.
 * The search button asks the from-to database for a cursor of lines, then either binds it to the
 * list through a SimpleCursorAdapter or shows the no-result text. The three database objects are
 * opened in onResume and closed in onPause. The list's cursor is closed when a new search replaces
 * it, and a search that finds nothing closes its own cursor.
 */
package mg.betax;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Map;

public class BusLineActivity extends Activity {

    private AutoCompleteTextView autoCompleteFrom = null;

    private AutoCompleteTextView autoCompleteTo = null;

    private ListView listViewBusLine = null;

    private Button findBusLineButton = null;

    private TextView noBusLineTextView = null;

    private BusStopDAO busStopDb = null;

    private BusLineDAO busLineDb = null;

    private BusStopFromToDAO busStopFromToDb = null;

    private SimpleCursorAdapter busLineListViewAdapter = null;

    /**
     * Maps the pic_name value of a row to a drawable resource id; it is filled from Constants in
     * onCreate.
     */
    private Map<String, Integer> busImage = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line);

        autoCompleteFrom = (AutoCompleteTextView) findViewById(R.id.autocomplete_from_id);
        // Suggestions appear only after two characters have been typed.
        autoCompleteFrom.setThreshold(2);

        // Database access objects
        busStopDb = new BusStopDAO(this);
        busLineDb = new BusLineDAO(this);
        busStopFromToDb = new BusStopFromToDAO(this);

        /*
         * Setting filter for auto complete in source or destination text field.
         */
        AutoCompleteAdapter adapterBusStop = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line,
                busStopDb.getCursor());
        adapterBusStop.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(final CharSequence constraint) {
                Cursor cursor;

                // With no text, every stop is offered. Otherwise the text is wrapped in '%' on
                // both sides, so "ana" becomes "%ana%", the form of a LIKE match anywhere in the
                // name.
                if (constraint == null) {
                    cursor = busStopDb.getCursor();
                }
                else {
                    String s = '%' + constraint.toString() + '%';
                    cursor = busStopDb.getCursor(s);
                }
                return cursor;
            }
        });

        autoCompleteFrom.setAdapter(adapterBusStop);

        autoCompleteTo = (AutoCompleteTextView) findViewById(R.id.autocomplete_to_id);
        autoCompleteTo.setThreshold(2);
        // The same adapter serves both fields, so they share one filter.
        autoCompleteTo.setAdapter(adapterBusStop);

        listViewBusLine = (ListView) findViewById(R.id.listview_bus_line_id);

        busImage = new Constants().getBusImage();

        noBusLineTextView = (TextView) findViewById(R.id.textview_no_bus_line);

        // Execute searching bus line
        findBusLineButton = (Button) findViewById(R.id.find_bus_line_button_id);
        findBusLineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The text of both fields is passed exactly as typed, whether or not it was picked
                // from the suggestions.
                Cursor busList = busStopFromToDb.getCursor(autoCompleteFrom.getText().toString(), autoCompleteTo
                        .getText().toString());

                if (busList.getCount() > 0) {
                    noBusLineTextView.setVisibility(View.INVISIBLE);
                    // The list's earlier result is released before it is replaced.
                    if (busLineListViewAdapter != null) {
                        busLineListViewAdapter.getCursor().close();
                    }
                    // Each column maps to the view at the same index: line_num to the line text,
                    // sub_cat to the subcategory text and pic_name to the image.
                    busLineListViewAdapter = new SimpleCursorAdapter(BusLineActivity.this, R.layout.bus_line_cursor_row,
                            busList, new String[] { "line_num", "sub_cat", "pic_name" }, new int[] {
                                    R.id.bus_line_cursor_textview_id, R.id.sub_cat_cursor_textview_id,
                                    R.id.bus_line_cursor_imageview_id });

                    busLineListViewAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

                        @Override
                        public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
                            // Only the image view gets custom binding, in which the pic_name
                            // string is looked up in busImage to get the drawable id. Returning
                            // false for the other views lets SimpleCursorAdapter set their text
                            // itself.
                            if (view.getId() == R.id.bus_line_cursor_imageview_id) {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageResource(busImage.get(cursor.getString(columnIndex)));

                                return true;
                            }
                            else {
                                return false;
                            }
                        }
                    });

                    listViewBusLine.setAdapter(busLineListViewAdapter);
                    listViewBusLine.setVisibility(View.VISIBLE);
                }
                else {
                    // An empty cursor is closed at once because no adapter takes it. The earlier
                    // list is hidden rather than cleared.
                    busList.close();
                    noBusLineTextView.setVisibility(View.VISIBLE);
                    listViewBusLine.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bus_line, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each database is closed only if it is open, and onResume reopens it the same way, so
        // repeated pause and resume cycles keep them paired.
        if (busStopDb.isOpen()) {
            busStopDb.close();
        }

        if (busLineDb.isOpen()) {
            busLineDb.close();
        }

        if (busStopFromToDb.isOpen()) {
            busStopFromToDb.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!busStopDb.isOpen()) {
            busStopDb.open();
        }

        if (!busLineDb.isOpen()) {
            busLineDb.open();
        }

        if (!busStopFromToDb.isOpen()) {
            busStopFromToDb.open();
        }
    }
}
