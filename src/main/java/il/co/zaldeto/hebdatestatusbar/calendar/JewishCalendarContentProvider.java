/*
 * Exposes a SQLite store of dates and locations through Android content URIs. A static UriMatcher
 * turns each incoming URI into one of four codes: the date list, a date by numeric id, a date by
 * city and date, and the location list. insert, query, update, delete and getType each switch on
 * that code. Writes go through the writable database and then notify observers of the URI, while
 * queries register their cursor on that same URI, so the writes reach anyone watching it.
 */
package il.co.zaldeto.hebdatestatusbar.calendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class JewishCalendarContentProvider extends ContentProvider
{
	/**
	 * Codes 1 to 4 are reused as switch labels in every method below; "#" matches only a digit
	 * segment, while "*" matches any single segment.
	 */
	static final UriMatcher uriMatcher;
	static
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("jewishcalendarProvider", "dates", 1);
		uriMatcher.addURI("jewishcalendarProvider", "dates/#", 2);
		uriMatcher.addURI("jewishcalendarProvider", "dates/*", 3);//by city and date
		uriMatcher.addURI("jewishcalendarProvider", "location", 4);
	}

	/**
	 * Set in onCreate, which the framework calls before any other callback, so the data methods
	 * use it without a null check.
	 */
	private DatabaseHelper dbHelper;
	@Override
	public boolean onCreate()
	{
		Context context = getContext();
		dbHelper = new DatabaseHelper(context);
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		long rowId = 0;
		Uri rowUri = null;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri))
		{
			// Only codes 1 and 4 accept inserts; id and city/date URIs reach the default branch
			// and throw.
			case 1:
				rowId = db.insert("dates", null, values);
				// SQLiteDatabase.insert returns -1 on failure, so any non-positive id becomes an
				// SQLException instead of an invalid row URI.
				if(rowId <= 0) throw new SQLException("Failed to insert row into " + uri);
				rowUri = JewishCalendarContract.DateUris.buildUri(rowId);
				break;

			case 4:
				rowId = db.insert("location", null, values);
				if(rowId <=0) throw new SQLException("Failed to insert location: " + values.get("city_name"));
				rowUri = JewishCalendarContract.LocationUris.buildUri(rowId);
				break;

			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);

		}

		// Observers of the URI that was passed in are notified, which is the collection URI here,
		// not the new row URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	// Joins each date row with its location row
	private static final SQLiteQueryBuilder datesLocationQueryBuilder;
	static {
		datesLocationQueryBuilder = new SQLiteQueryBuilder();
		datesLocationQueryBuilder.setTables("dates INNER JOIN location ON dates.location_id = location._id");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;

		switch(uriMatcher.match(uri))
		{
			case 1://query for a list of dates

				SQLiteDatabase db = dbHelper.getReadableDatabase();
				cursor = db.query("dates",
				                  projection,
				                  selection,
				                  selectionArgs,
				                  null,
				                  null,
				                  sortOrder);
				break;

			case 2: //query for a specific id

				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables("dates");

				String column_id = uri.getPathSegments().get(1);

				// Code 2 matches only when the second segment is digits, so column_id is numeric;
				// the builder ANDs the caller's selection after this clause.
				queryBuilder.appendWhere("_id=" + column_id);
				SQLiteDatabase db1 = dbHelper.getReadableDatabase();

				cursor = queryBuilder.query(db1, projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case 3:
				// The caller's selection and selectionArgs are not used here; the filter comes
				// only from the URI.
				cursor = queryByCityAndDate(uri, projection, sortOrder);
				break;
			case 4:
				try
				{
					cursor = dbHelper.getReadableDatabase().query("location",
					                  projection,
					                  selection,
					                  selectionArgs,
					                  null,
					                  null,
					                  sortOrder);
				}
				catch (IllegalArgumentException e)
				{
					// A bad projection or selection is reported and null is returned, so no
					// notification URI is set for this query.
					FirebaseCrashlytics.getInstance().recordException(e);
					return null;
				}
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// Attaching the URI lets notifyChange calls from insert, update and delete on the same URI
		// reach this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	private Cursor queryByCityAndDate(Uri uri, String[] projection, String sortOrder)
	{
		String city = JewishCalendarContract.DateUris.getCityFromUri(uri);
		String date = JewishCalendarContract.DateUris.getDateFromUri(uri);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// City and date are passed as bind arguments, so their values are never spliced into the
		// SQL text.
		return datesLocationQueryBuilder.
				query(db,
				      projection,
				      "location.city_name = ? AND date = ? ",
				      new String[]{city, date},
				      null,
				      null,
				      sortOrder);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int rowsDeleted = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri))
		{
			case 1:
				rowsDeleted = db.delete("dates", selection, selectionArgs);
				break;

			case 2:
				String id = uri.getPathSegments().get(1);
				// The caller's selection is wrapped in parentheses so an OR inside it cannot widen
				// the match: for example, "_id = 5 AND (a=1 OR b=2)".
				rowsDeleted = db.delete("dates",
				               "_id = " + id +
				               (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
				               selectionArgs);
				break;

			case 4:
				rowsDeleted = db.delete("location", selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI "+ uri);
		}

		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int rowsUpdated = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch(uriMatcher.match(uri))
		{
			case 1:
				rowsUpdated = db.update("dates", values, selection, selectionArgs);
				break;

			case 2:
				String id = uri.getPathSegments().get(1);
				// Built the same way as the id delete above: the id condition comes first and the
				// caller's selection is ANDed on in parentheses.
				rowsUpdated = db.update("dates",
				                        values,
				                        "_id = " + id +
				                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
				                        selectionArgs);
				break;

			case 4:
				rowsUpdated = db.update("location", values, selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case 1:
				// dir types describe collection URIs and item types describe single-row URIs.
				return "vnd.android.cursor.dir/jewishcalendarProvider/dates";

			case 2:
				return "vnd.android.cursor.item/jewishcalendarProvider/dates";
			case 3:
				return "vnd.android.cursor.item/jewishcalendarProvider/dates";
			case 4:
				return "vnd.android.cursor.dir/jewishcalendarProvider/location";
			default:
				throw  new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
}
