/*
 * Creates the SQLite file jewishcalendar.db with two tables, location and dates, where a date's
 * location_id holds a location row's _id. Android's open helper calls onCreate the first time the
 * file is opened.
 */
package il.co.zaldeto.hebdatestatusbar.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database behind JewishCalendarContentProvider. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "jewishcalendar.db";
    /**
     * Raising this makes the open helper call onUpgrade, which as written leaves the tables
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT)");
        db.execSQL("CREATE TABLE dates (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, location_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
