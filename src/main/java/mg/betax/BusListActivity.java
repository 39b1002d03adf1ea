/*
 * Lists every bus line with its number, sub-category, end-stop names and picture. The list can be
 * narrowed to the lines serving one stop chosen in an autocomplete field. Picking a stop closes
 * the current list cursor and installs a new adapter over BusLineDAO.getCursorBusList(String).
 * Tapping a line starts BusStopActivity with that row's id under LINE_BUS_ID. Both DAOs open in
 * their constructors, close in onPause and reopen in onResume.
 */
package mg.betax;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.Map;

public class BusListActivity extends Activity {
	private BusStopDAO busStopDb = null;
	private BusLineDAO busLineDb = null;
	private AutoCompleteTextView autoCompleteTextViewBusStop = null;
	private ListView busLineListView = null;
	private SimpleCursorAdapter busLineListViewAdapter = null;
	private Intent busStopIntent = null;
	
	//Activity call
	public final static String LINE_BUS_ID = "mg.betax.LINE_BUS_ID";
	/**
	 * Maps the pic_name text of each row to a drawable resource id, filled from Constants in
	 * onCreate.
	 */
	private Map<String,Integer> busImage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_list);
		
		//Objets
		busStopDb = new BusStopDAO(BusListActivity.this);
		busLineDb = new BusLineDAO(BusListActivity.this);
		
		//Get views
		autoCompleteTextViewBusStop = (AutoCompleteTextView)findViewById(R.id.bus_stop_autocomplete_id);
		busLineListView = (ListView)findViewById(R.id.bus_line_listview);
		
		//Bus stop autocomplete
		AutoCompleteAdapter adapterBusStop = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, busStopDb.getCursor());
		// A null constraint returns every stop. Otherwise the typed text is wrapped in %, so "ana"
		// becomes "%ana%" and matches any name containing it.
		adapterBusStop.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence pConstraint) {
				if(pConstraint==null) {
					return busStopDb.getCursor();
				}else {
					String bsConstraint = "%" + pConstraint.toString() + "%";
					return busStopDb.getCursor(bsConstraint);
				} 
			}
		});
		autoCompleteTextViewBusStop.setAdapter(adapterBusStop);
		
		//Bus line ListView
		busImage = new Constants().getBusImage();
		// The initial list holds all lines unfiltered. The column names and view ids pair up by
		// position.
		busLineListViewAdapter = new SimpleCursorAdapter(
				BusListActivity.this, 
				R.layout.bus_list_bus_line_cursor_row, 
				busLineDb.getCursorBusList(), 
				new String[] {
					BusLineDAO.COL_LINE_NUM,
					BusLineDAO.COL_SUB_CAT,
					BusLineDAO.COL_PRIM_TERM,
					BusLineDAO.COL_PIC_NAME
				}, 
				new int[] {
					R.id.bus_line_cursor_textview_id,
					R.id.sub_cat_cursor_textview_id,
					R.id.primus_terminus_textview_id,
					R.id.bus_line_cursor_imageview_id
				}
			);
		// Only the image view is bound here, by looking up pic_name in busImage. Returning false
		// for the other views lets SimpleCursorAdapter bind them as text. Every pic_name needs an
		// entry, because a missing key unboxes null and throws.
		busLineListViewAdapter.setViewBinder(
				new SimpleCursorAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View pView, Cursor pCursor, int pColumnIndex) {
						if(pView.getId()==R.id.bus_line_cursor_imageview_id) {
							((ImageView)pView).setImageResource(busImage.get(pCursor.getString(pColumnIndex)));
							return true;
						}
						return false;
					}
		});
		busLineListView.setAdapter(busLineListViewAdapter);
		
		//Bus stop autocomplete listener
		autoCompleteTextViewBusStop.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pID) {
				//Bus line ListView; the lines listed before are released
				busLineListViewAdapter.getCursor().close();
				// The stop name is read from the field's text and must equal a stored name
				// exactly. The new adapter replaces the one whose cursor was just closed.
				busLineListViewAdapter = new SimpleCursorAdapter(
											BusListActivity.this, 
											R.layout.bus_list_bus_line_cursor_row, 
											busLineDb.getCursorBusList(autoCompleteTextViewBusStop.getText().toString()), 
											new String[] {
												BusLineDAO.COL_LINE_NUM,
												BusLineDAO.COL_SUB_CAT,
												BusLineDAO.COL_PRIM_TERM,
												BusLineDAO.COL_PIC_NAME
											}, 
											new int[] {
												R.id.bus_line_cursor_textview_id,
												R.id.sub_cat_cursor_textview_id,
												R.id.primus_terminus_textview_id,
												R.id.bus_line_cursor_imageview_id
											}
									);
				// Same image binding as the initial adapter, which it replaces along with that
				// adapter.
				busLineListViewAdapter.setViewBinder(
						new SimpleCursorAdapter.ViewBinder() {
							@Override
							public boolean setViewValue(View pView, Cursor pCursor, int pColumnIndex) {
								if(pView.getId()==R.id.bus_line_cursor_imageview_id) {
									((ImageView)pView).setImageResource(busImage.get(pCursor.getString(pColumnIndex)));
									return true;
								}
								return false;
							}
				});
				busLineListView.setAdapter(busLineListViewAdapter);
			}
		});
		
		//Bus stop intent
		busStopIntent = new Intent(BusListActivity.this,BusStopActivity.class);
		
		//Bus line listener
		busLineListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pID) {
				// pID is the _id of the clicked row, that is the bus line id BusStopActivity reads
				// back. The one Intent is reused, so each click overwrites the extra.
				busStopIntent.putExtra(LINE_BUS_ID, pID);
				startActivity(busStopIntent);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the connections that onPause closed, so they stay closed only while the activity
		// is in the background.
		if(!busStopDb.isOpen()) {
			busStopDb.open();
		}
		if(!busLineDb.isOpen()) {
			busLineDb.open();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(busStopDb.isOpen()) {
			busStopDb.close();
		}
		if(busLineDb.isOpen()) {
			busLineDb.close();
		}
	}
}
