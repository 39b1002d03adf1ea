/*
 * Builds the SQLite tables for stops, lines and the itinerary that links them, the first time the
 * database is created, then loads every line from the asset file in one pass. Stop names are
 * deduplicated in memory, so a stop shared by several lines gets a single row. Each line records
 * its first and last stop ids, plus one itinerary row per stop position. Nothing is done on
 * upgrade.
 */
package mg.betax;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the bus network database on first use and fills it from the network file shipped in
 * the assets: one bus line a row, "number|sub category|picture name|stop;stop;...".
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private final static String NETWORK_FILE = "network.txt";

	/**
	 * Kept so onCreate can reach the assets; the base class calls onCreate later, when the
	 * database is first opened.
	 */
	private Context context = null;

	public DataBaseHelper(Context pContext) {
		super(pContext, DAOBase.DB_NAME, null, DAOBase.DB_VERSION);
		context = pContext;
	}

	@Override
	public void onCreate(SQLiteDatabase pDb) {
		pDb.execSQL("CREATE TABLE "+BusStopDAO.TABLE_BUS_STOP+" ("+BusStopDAO.COL_ID+" INTEGER PRIMARY KEY, "+BusStopDAO.COL_NAME+" TEXT NOT NULL)");
		pDb.execSQL("CREATE TABLE "+BusLineDAO.TABLE_BUS_LINE+" ("+BusLineDAO.COL_ID+" INTEGER PRIMARY KEY, "+BusLineDAO.COL_LINE_NUM+" INTEGER NOT NULL, "
				+BusLineDAO.COL_SUB_CAT+" TEXT, "+BusLineDAO.COL_PIC_NAME+" TEXT, primus_id INTEGER, terminus_id INTEGER)");
		pDb.execSQL("CREATE TABLE "+BusStopDAO.TABLE_ITINERARY+" ("+BusStopDAO.COL_BUS_LINE_ID+" INTEGER NOT NULL, "
				+BusStopDAO.COL_BUS_STOP_ID+" INTEGER NOT NULL, "+BusStopDAO.COL_NUM+" INTEGER NOT NULL)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(NETWORK_FILE), "UTF-8"));
			Map<String, Long> stopIds = new HashMap<String, Long>();
			String row;
			while ((row = reader.readLine()) != null) {
				// Blank lines and lines starting with "#" are skipped. Any other line needs at
				// least four "|" fields, or fields[3] throws.
				if (row.trim().isEmpty() || row.startsWith("#")) {
					continue;
				}
				// The bar is escaped because split takes a regular expression. Empty middle fields
				// are kept, so "103||pic|A;B" gives an empty sub category, stored as NULL below.
				String[] fields = row.split("\\|");
				String[] stops = fields[3].split(";");
				long[] ids = new long[stops.length];
				for (int i = 0; i < stops.length; i++) {
					// Example: rows "A;B;C" then "C;D" insert A, B, C and D once each, so the
					// second line reuses C's id.
					if (!stopIds.containsKey(stops[i])) {
						ContentValues busStop = new ContentValues();
						busStop.put(BusStopDAO.COL_NAME, stops[i]);
						stopIds.put(stops[i], pDb.insertOrThrow(BusStopDAO.TABLE_BUS_STOP, null, busStop));
					}
					ids[i] = stopIds.get(stops[i]);
				}
				ContentValues busLine = new ContentValues();
				busLine.put(BusLineDAO.COL_LINE_NUM, Integer.parseInt(fields[0]));
				busLine.put(BusLineDAO.COL_SUB_CAT, fields[1].isEmpty() ? null : fields[1]);
				busLine.put(BusLineDAO.COL_PIC_NAME, fields[2]);
				// The first and last stops of the row become primus and terminus; a one-stop row
				// uses the same id for both.
				busLine.put("primus_id", ids[0]);
				busLine.put("terminus_id", ids[ids.length - 1]);
				long busLineId = pDb.insertOrThrow(BusLineDAO.TABLE_BUS_LINE, null, busLine);
				for (int i = 0; i < ids.length; i++) {
					ContentValues stage = new ContentValues();
					stage.put(BusStopDAO.COL_BUS_LINE_ID, busLineId);
					stage.put(BusStopDAO.COL_BUS_STOP_ID, ids[i]);
					// Positions are 1-based in row order, so A;B;C gives 1, 2 and 3.
					stage.put(BusStopDAO.COL_NUM, i + 1);
					pDb.insertOrThrow(BusStopDAO.TABLE_ITINERARY, null, stage);
				}
			}
			reader.close();
		} catch (IOException e) {
			// Read errors surface as an unchecked exception, so database creation fails rather
			// than leaving an empty network.
			throw new IllegalStateException("The bus network file cannot be read", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase pDb, int pOldVersion, int pNewVersion) {
		// Only one version of the database exists so far.
	}
}
