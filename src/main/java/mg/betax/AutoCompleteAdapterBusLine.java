/*
 * Autocomplete adapter whose suggestions show, and fill in, the bus line number column instead of
 * the stop name.
 */
package mg.betax;

import android.content.Context;
import android.database.Cursor;

/**
 * Bus line suggestions for an autocomplete field: a picked suggestion puts the line number into
 * the field.
 */
public class AutoCompleteAdapterBusLine extends AutoCompleteAdapter {

	public AutoCompleteAdapterBusLine(Context pContext, int pLayout, Cursor pCursor) {
		super(pContext, pLayout, pCursor, BusLineDAO.COL_LINE_NUM);
	}
}
