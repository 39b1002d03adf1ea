/*
 * Shows the stops of one bus line whose id arrives in the LINE_BUS_ID extra. The title is the line
 * number plus the sub-category when there is one, read through two short-lived cursors closed
 * right after. The stop list cursor stays with the adapter. Connections close in onPause and
 * reopen in onResume, as in BusListActivity.
 */
package mg.betax;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.widget.ListView;

public class BusStopActivity extends Activity {
	private Intent intent = null;
	private Cursor busLineNumCursor = null;
	private Cursor subCatCursor = null;
	private ListView busStopListView = null;
	private SimpleCursorAdapter busStopAdapter = null;
	private BusLineDAO busLineDb = null;
	private BusStopDAO busStopDb = null;
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.activity_bus_stop);
		
		//Intent
		intent = this.getIntent();
		
		//Get ListView
		busStopListView = (ListView)findViewById(R.id.bus_stop_listview_id);
		
		//Databases
		busLineDb = new BusLineDAO(BusStopActivity.this);
		busStopDb = new BusStopDAO(BusStopActivity.this);
		
		//Get value
		long busLineId = intent.getLongExtra(BusListActivity.LINE_BUS_ID, 0);
		// A missing extra yields id 0. If no line has that id, the number cursor is empty and the
		// title is left unchanged.
		busLineNumCursor = busLineDb.getCursor(busLineId);
		subCatCursor = busLineDb.getSubCatCursor(busLineId);
		
		//Set title
		if(busLineNumCursor.moveToFirst()) {
			String title = busLineNumCursor.getString(busLineNumCursor.getColumnIndex(BusLineDAO.COL_LINE_NUM));
			// Line "101" with sub_cat "A" gives the title "101 A". With no sub-category, the
			// cursor is empty and the title stays "101".
			if(subCatCursor.moveToFirst()) {
				title = title + " " + subCatCursor.getString(subCatCursor.getColumnIndex(BusLineDAO.COL_SUB_CAT));
			}
			setTitle(title);
		}
		// Both cursors are closed here because only the title needed them.
		busLineNumCursor.close();
		subCatCursor.close();
		
		// The adapter owns this cursor of one row per itinerary position of the line, and it is
		// not closed here.
		busStopAdapter = new SimpleCursorAdapter(
				BusStopActivity.this, 
				R.layout.cursor_row, 
				busStopDb.getCursor(busLineId), 
				new String[] {
						BusStopDAO.COL_NAME
				}, 
				new int[] {
						R.id.bus_stop_name
				}
		);
		busStopListView.setAdapter(busStopAdapter);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bus_stop, pMenu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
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
