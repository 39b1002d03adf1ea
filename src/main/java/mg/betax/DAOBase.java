package mg.betax;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/*
 *  Base class for Data Access Object 
 */

public abstract class DAOBase {
	// Database version
	protected final static int DB_VERSION = 1;
	
	//Database name
	protected final static String DB_NAME = "database.db";

	//DataBase object	
	protected SQLiteDatabase lineBusDb = null;
	
	// Bus Line DataBase's helper 
	protected DataBaseHelper dbHelper = null;
		
	public DAOBase(Context context){
		dbHelper = new DataBaseHelper(context);
	}
	
	/*
	 * Open the database for reading or writing.
	 */
	public SQLiteDatabase open(){
		// open must run before getDb or close: lineBusDb stays null until then, and close calls
		// through it.
		lineBusDb = dbHelper.getWritableDatabase();
		return lineBusDb;
	}
	
	/*
	 * Close the database 
	 */
	public void close(){
		lineBusDb.close();
	}
	
	/*
	 * Get the database
	 */
	public SQLiteDatabase getDb(){
		return lineBusDb;
	}
}
