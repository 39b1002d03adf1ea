/*
 * Queries bus stops and the itinerary table that links stops to lines, returning raw Cursors with
 * the _id and name columns that cursor adapters require. Stops can be listed all at once, by LIKE
 * pattern, by line id, or by line number with an optional name filter. Line-number lookups resolve
 * the line id through a scalar subquery on bus_line. The constructor stores the opened connection
 * in the inherited lineBusDb field.
 */
package mg.betax;

import android.content.Context;
import android.database.Cursor;

public class BusStopDAO extends DAOBase {
	public final static String TABLE_BUS_STOP = "bus_stop";
	public final static String TABLE_ITINERARY = "itinerary";
	
	public final static String COL_ID = "_id";
	public final static String COL_NAME = "name";
	public final static String COL_BUS_LINE_ID = "bus_line_id";
	public final static String COL_BUS_STOP_ID = "bus_stop_id";
	public final static String COL_NUM = "num";
	
	public BusStopDAO(Context pContext) {
		super(pContext);
		lineBusDb = this.open();
	}
	
	public Cursor getCursor() {
		return lineBusDb.rawQuery("SELECT "+COL_ID+", "+COL_NAME+" FROM "+TABLE_BUS_STOP, new String[] {});
	}
	
	public Cursor getCursor(String pName) {
		// pName is a LIKE pattern used as given; BusListActivity supplies "%text%".
		return lineBusDb.rawQuery("SELECT "+COL_ID+", "+COL_NAME+" FROM "+TABLE_BUS_STOP+" WHERE "+COL_NAME+" LIKE ?", new String[] {pName});
	}
	
	public Cursor getCursor(long pBusLineID) {
		// Grouping on the itinerary position gives one row per position of the line.
		return lineBusDb.rawQuery("SELECT "+ COL_ID+", "+COL_NAME+" FROM "+TABLE_BUS_STOP+","+TABLE_ITINERARY+" WHERE "+TABLE_ITINERARY+"."+COL_BUS_LINE_ID+"=? AND "+TABLE_BUS_STOP+"."+COL_ID+"="+TABLE_ITINERARY+"."+COL_BUS_STOP_ID+" GROUP BY "+TABLE_ITINERARY+"."+COL_NUM, new String[] {String.valueOf(pBusLineID)});
	}
	
	/**
	 * The parameter is compared with line_num, not the row id, and bound as text. If several lines
	 * share the number, the subquery uses only the first id. Grouping by name folds a stop
	 * repeated on the route into one row.
	 */
	public Cursor getCursorBusStops(long pBusLineNum) {
		return lineBusDb.rawQuery("SELECT "+TABLE_BUS_STOP+"."+COL_ID+", "+TABLE_BUS_STOP+"."+COL_NAME+" "+
												"FROM "+TABLE_BUS_STOP+", "+TABLE_ITINERARY+" "+
												"WHERE "+TABLE_ITINERARY+"."+COL_BUS_LINE_ID+"=(SELECT "+BusLineDAO.TABLE_BUS_LINE+"."+BusLineDAO.COL_ID+" "+
																								"FROM "+BusLineDAO.TABLE_BUS_LINE+" "+
																								"WHERE "+BusLineDAO.TABLE_BUS_LINE+"."+BusLineDAO.COL_LINE_NUM+"=?) "+
												"AND "+TABLE_BUS_STOP+"."+COL_ID+"="+TABLE_ITINERARY+"."+COL_BUS_STOP_ID+" "+
												"GROUP BY "+TABLE_BUS_STOP+"."+COL_NAME,new String[] {String.valueOf(pBusLineNum)});
	}
	
	/**
	 * Same as getCursorBusStops with an extra LIKE filter on the name. The arguments bind in
	 * order: line number first, then pattern.
	 */
	public Cursor getCursor(long pBusLineNum, String pName) {
		return lineBusDb.rawQuery("SELECT "+TABLE_BUS_STOP+"."+COL_ID+", "+TABLE_BUS_STOP+"."+COL_NAME+" "+
												"FROM "+TABLE_BUS_STOP+", "+TABLE_ITINERARY+" "+
												"WHERE "+TABLE_ITINERARY+"."+COL_BUS_LINE_ID+"=(SELECT "+BusLineDAO.TABLE_BUS_LINE+"."+BusLineDAO.COL_ID+" "+
																								"FROM "+BusLineDAO.TABLE_BUS_LINE+" "+
																								"WHERE "+BusLineDAO.TABLE_BUS_LINE+"."+BusLineDAO.COL_LINE_NUM+"=?) "+
												"AND "+TABLE_BUS_STOP+"."+COL_ID+"="+TABLE_ITINERARY+"."+COL_BUS_STOP_ID+" AND "+TABLE_BUS_STOP+"."+COL_NAME+" LIKE ? "+
												" GROUP BY "+TABLE_BUS_STOP+"."+COL_NAME, new String[] {String.valueOf(pBusLineNum), pName});
	}
	
	public boolean isOpen() {
		return lineBusDb.isOpen();
	}
}
