/*
 * Offers cursor rows as autocomplete suggestions. Each row shows the chosen column in its text1
 * view, and the same column's text goes into the field when a suggestion is picked. Subclasses
 * choose another column through the protected constructor.
 */
package mg.betax;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Bus stop suggestions for an autocomplete field. The cursors come from BusStopDAO and the filter
 * query provider that the caller sets; a picked suggestion puts the stop name into the field.
 */
public class AutoCompleteAdapter extends SimpleCursorAdapter {

	private String column;

	public AutoCompleteAdapter(Context pContext, int pLayout, Cursor pCursor) {
		this(pContext, pLayout, pCursor, BusStopDAO.COL_NAME);
	}

	protected AutoCompleteAdapter(Context pContext, int pLayout, Cursor pCursor, String pColumn) {
		// The last argument, 0, sets no adapter flags, so the adapter does not requery its cursor
		// on its own.
		super(pContext, pLayout, pCursor, new String[] { pColumn }, new int[] { android.R.id.text1 }, 0);
		column = pColumn;
	}

	@Override
	public CharSequence convertToString(Cursor pCursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
		return pCursor.getString(pCursor.getColumnIndexOrThrow(column));
	}
}
