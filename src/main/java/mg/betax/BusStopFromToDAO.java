/*
 * Finds the bus lines that go from one named stop to another. It returns the same id, number,
 * sub-category and picture columns as BusLineDAO's line queries. The query is built from the
 * BusLineDAO and BusStopDAO constants rather than the ones declared here.
 */
package mg.betax;

import android.content.Context;
import android.database.Cursor;

public class BusStopFromToDAO extends DAOBase {
	public final static String TABLE_BUS_STOP = "bus_stop";
	public final static String TABLE_ITINERARY = "itinerary";
	public final static String COL_BUS_STOP_NAME = "name";
	public final static String COL_NUM_BUS = "line_num";
	public final static String COL_SUB_CAT = "sub_cat";
	
	public BusStopFromToDAO(Context pContext) {
		super(pContext);
		lineBusDb = this.open();
	}

	/**
	 * A line qualifies when its itinerary has the start stop at position IT.num and the end stop
	 * at a strictly greater position. With the start at num 3 and the end at num 7 it matches, and
	 * the reverse trip does not. Both names must match exactly. The first ? binds pStart and the
	 * second binds pEnd.
	 */
	public Cursor getCursor(String pStart, String pEnd) {
		String sql = "SELECT BL."+BusLineDAO.COL_ID+
						", BL."+BusLineDAO.COL_LINE_NUM +
						", BL."+BusLineDAO.COL_SUB_CAT +
						", BL."+BusLineDAO.COL_PIC_NAME +
					" FROM "+BusLineDAO.TABLE_BUS_LINE+" AS BL, "+BusStopDAO.TABLE_ITINERARY+" AS IT "+
					"WHERE IT."+BusStopDAO.COL_BUS_LINE_ID+" = BL."+BusLineDAO.COL_ID+
					" AND IT."+BusStopDAO.COL_BUS_STOP_ID+" = (SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+
																" FROM "+BusStopDAO.TABLE_BUS_STOP+" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+"=?) "+
					"AND EXISTS (SELECT * FROM "+BusStopDAO.TABLE_ITINERARY+" AS IT2 WHERE IT2."+BusStopDAO.COL_BUS_STOP_ID+"" +
																					" = (SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+" FROM "+BusStopDAO.TABLE_BUS_STOP+
																												" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+"=?) AND "+
																	"IT2."+BusStopDAO.COL_BUS_LINE_ID +" = BL."+BusLineDAO.COL_ID+" AND " +
																	"IT."+BusStopDAO.COL_NUM+" < IT2."+BusStopDAO.COL_NUM+")"; 
		return lineBusDb.rawQuery(sql, 
												new String[] {
													pStart,
													pEnd
												}
		);
	}
	
	public boolean isOpen() {
		return lineBusDb.isOpen();
	}
}
