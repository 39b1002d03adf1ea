/*
 * Runs SELECT queries on the bus line table through the connection that the constructor opens into
 * the inherited lineBusDb field. Each method returns a raw Cursor that the caller must close.
 * Several queries join the itinerary table named in BusStopDAO to find the lines that stop at a
 * named stop. That stop is matched by exact name through a scalar subquery. isOpen reports on the
 * same handle, so activities can reopen it after a pause.
 */
package mg.betax;

import android.content.Context;
import android.database.Cursor;

public class BusLineDAO extends DAOBase {
	public final static String TABLE_BUS_LINE = "bus_line";
	public final static String TABLE_BUS_STOP = "bus_stop";

	public final static String COL_ID = "_id";
	public final static String COL_LINE_NUM = "line_num";
	public final static String COL_SUB_CAT = "sub_cat";
	public final static String COL_PIC_NAME = "pic_name";
	
	/**
	 * Names the alias computed in getCursorBusList, not a stored column of the table.
	 */
	public final static String COL_PRIM_TERM = "prim_term";
	public BusLineDAO (Context pContext) {
		super(pContext);
		// The handle returned by open is kept in the inherited field that every query below reads.
		lineBusDb = this.open();
	}
	
	public Cursor getCursor() {
		return lineBusDb.rawQuery("SELECT "+COL_ID+", "+COL_LINE_NUM+", "+COL_SUB_CAT+", "+COL_PIC_NAME+" FROM "+TABLE_BUS_LINE, new String[] {});
	}
	
	/**
	 * Rows sharing a line number collapse to one, and SQLite takes _id from one of them. The
	 * number comes back as text under the same column name.
	 */
	public Cursor getCursorBusLines() {
		return lineBusDb.rawQuery("SELECT "+COL_ID+", CAST("+COL_LINE_NUM+" AS TEXT) AS "+COL_LINE_NUM+" FROM "+TABLE_BUS_LINE+" GROUP BY "+COL_LINE_NUM, null);
	}
	
	/**
	 * If no stop has this name, the scalar subquery yields NULL, the equality fails and the cursor
	 * is empty. If several stops share the name, only the first id found is used.
	 */
	public Cursor getCursor(String pBusStop) {
		return lineBusDb.rawQuery("SELECT BL."+COL_ID+", BL."+COL_LINE_NUM+", BL."+COL_SUB_CAT+", BL."+COL_PIC_NAME+" FROM "+TABLE_BUS_LINE+" AS BL, "+BusStopDAO.TABLE_ITINERARY+" AS IT WHERE IT."+BusStopDAO.COL_BUS_LINE_ID+" = BL."+COL_ID+" AND IT."+BusStopDAO.COL_BUS_STOP_ID+" = (SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+" FROM "+BusStopDAO.TABLE_BUS_STOP+" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+"=?)", new String[] {pBusStop});
	}
	
	/**
	 * prim_term joins the names of the stops referenced by primus_id and terminus_id with " - ",
	 * so stops "A" and "B" give "A - B". If either id matches no stop, concatenating NULL makes
	 * prim_term NULL.
	 */
	public Cursor getCursorBusList() {
		return lineBusDb.rawQuery("SELECT "+BusLineDAO.COL_ID+
												", "+BusLineDAO.COL_LINE_NUM+
												", "+BusLineDAO.COL_SUB_CAT+
												", "+BusLineDAO.COL_PIC_NAME+
												", (SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+" FROM "+BusStopDAO.TABLE_BUS_STOP+" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+"="+BusLineDAO.TABLE_BUS_LINE+".primus_id) ||' - '||"+
												"(SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+" FROM "+BusStopDAO.TABLE_BUS_STOP+" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+"="+BusLineDAO.TABLE_BUS_LINE+".terminus_id) AS prim_term"+
												" FROM "+BusLineDAO.TABLE_BUS_LINE, new String[] {});
	}

	/**
	 * Same columns as getCursorBusList(), restricted as in getCursor(String). Nothing groups the
	 * rows, so a line whose itinerary lists the stop twice appears twice.
	 */
	public Cursor getCursorBusList(String pBusStop) {
		return lineBusDb.rawQuery("SELECT BL."+BusLineDAO.COL_ID+
												", BL."+BusLineDAO.COL_LINE_NUM+
												", BL."+BusLineDAO.COL_SUB_CAT+
												", BL."+BusLineDAO.COL_PIC_NAME+
												", (SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+" FROM "+BusStopDAO.TABLE_BUS_STOP+" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+"=BL.primus_id) ||' - '||"+
												"(SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+" FROM "+BusStopDAO.TABLE_BUS_STOP+" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+"=BL.terminus_id) AS prim_term"+
												" FROM "+BusLineDAO.TABLE_BUS_LINE+" AS BL, "+BusStopDAO.TABLE_ITINERARY+" AS IT"+
												" WHERE IT."+BusStopDAO.COL_BUS_LINE_ID+" = BL."+BusLineDAO.COL_ID+
												" AND IT."+BusStopDAO.COL_BUS_STOP_ID+" = (SELECT "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_ID+" FROM "+BusStopDAO.TABLE_BUS_STOP+" WHERE "+BusStopDAO.TABLE_BUS_STOP+"."+BusStopDAO.COL_NAME+"=?)", new String[] {pBusStop});
	}
	
	public Cursor getCursor(long pLineBusID) {
		return lineBusDb.rawQuery("SELECT "+COL_LINE_NUM+" FROM "+TABLE_BUS_LINE+" WHERE "+COL_ID+"=?", new String[] {String.valueOf(pLineBusID)});
	}
	
	/**
	 * The IS NOT NULL filter leaves the cursor empty when the line has no sub-category, so callers
	 * test moveToFirst rather than the value.
	 */
	public Cursor getSubCatCursor(long pLineBusID) {
		return lineBusDb.rawQuery("SELECT "+COL_SUB_CAT+" FROM "+TABLE_BUS_LINE+" WHERE "+COL_ID+"=? AND "+COL_SUB_CAT+" IS NOT NULL", new String[] {String.valueOf(pLineBusID)});
	}
	
	/**
	 * pLineBus is used as a LIKE pattern exactly as given, so callers add any % wildcards.
	 * Matching is on the text form of line_num.
	 */
	public Cursor getCursorWithConstraint(String pLineBus) {
		return lineBusDb.rawQuery("SELECT "+COL_ID+", CAST("+COL_LINE_NUM+" AS TEXT) AS "+COL_LINE_NUM+" FROM "+TABLE_BUS_LINE+" WHERE CAST("+COL_LINE_NUM+" AS TEXT) LIKE ? GROUP BY "+COL_LINE_NUM, new String[] {pLineBus});
	}
	
	public boolean isOpen() {
		return lineBusDb.isOpen();
	}
	
}
