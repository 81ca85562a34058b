/*
 * Registers JewishCalendarContentProvider under its authority and uses it only through a
 * ContentResolver. The tests cover inserts, queries, updates and deletes on the dates and location
 * tables and on single rows by id. They also cover a city path that joins dates to their location
 * filtered by a date query parameter, the MIME types, and the errors for unknown URIs.
 */
package il.co.zaldeto.hebdatestatusbar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import il.co.zaldeto.hebdatestatusbar.TestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The content provider jewishcalendarProvider, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class JewishCalendarContentProviderTest {
    /**
     * Collection URI of the dates table; adding /id addresses one row.
     */
    private static final Uri DATES = Uri.parse("content://jewishcalendarProvider/dates");
    /**
     * Collection URI of the location table.
     */
    private static final Uri LOCATIONS = Uri.parse("content://jewishcalendarProvider/location");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(JewishCalendarContentProvider.class, "jewishcalendarProvider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a dates row linked to a location by its id. Nothing here checks that the location
     * exists, and the test inserts an id 99 on purpose.
     */
    private static ContentValues date(String date, long locationId) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("location_id", locationId);
        return values;
    }

    /**
     * Queries sorted by the date column and joins each row's columns with spaces, ending each row
     * with a semicolon. For example, one row with id 1 and its date gives the id, a space, the
     * date and ";". An empty result gives "".
     */
    private String dates(Uri uri, String... projection) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, projection, null, null, "date")) {
            while (cursor.moveToNext())
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    rows.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? " " : ";");
        }
        return rows.toString();
    }

    @Test
    public void datesAndLocationsGoInAndComeBackByEachUri() {
        ContentValues city = new ContentValues();
        city.put("city_name", "Jerusalem");
        // The first insert in a fresh table gets id 1, which comes back appended to the collection
        // URI.
        assertEquals("content://jewishcalendarProvider/location/1", resolver.insert(LOCATIONS, city).toString());
        Uri first = resolver.insert(DATES, date("2026-12-16", 1));
        assertEquals("content://jewishcalendarProvider/dates/1", first.toString());
        resolver.insert(DATES, date("2026-12-17", 1));
        resolver.insert(DATES, date("2026-12-16", 99)); // its location is missing

        // All three rows come back in date order, including the one whose location is missing.
        assertEquals("2026-12-16;2026-12-16;2026-12-17;", dates(DATES, "date"));
        assertEquals("1 2026-12-16;", dates(first, "_id", "date"));
        Uri byCity = Uri.parse("content://jewishcalendarProvider/dates/Jerusalem?date=2026-12-16");
        // The city path joins dates to location. Only row 1 matches: row 2 has another date, and
        // row 3 has no Jerusalem location. The _id is named as dates._id to pick the dates table's
        // column in the join.
        assertEquals("1 2026-12-16 Jerusalem;", dates(byCity, "dates._id", "date", "city_name"));
        assertEquals("vnd.android.cursor.dir/jewishcalendarProvider/dates", resolver.getType(DATES));
        // The city path reports the item type even though its join can return several rows.
        assertEquals("vnd.android.cursor.item/jewishcalendarProvider/dates", resolver.getType(byCity));

        // Update and delete by id each report one affected row.
        assertEquals(1, resolver.update(first, date("2026-12-18", 1), null, null));
        assertEquals("1 2026-12-18;", dates(first, "_id", "date"));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals("2026-12-16;2026-12-17;", dates(DATES, "date"));
        // Once the location row is gone, the city query returns nothing even though the later date
        // row still exists, because the join needs the location.
        assertEquals(1, resolver.delete(LOCATIONS, "city_name = ?", new String[]{"Jerusalem"}));
        assertEquals("", dates(Uri.parse("content://jewishcalendarProvider/dates/Jerusalem?date=2026-12-17"), "date"));
    }

    @Test
    public void unknownUrisAndBadLocationQueriesAreRefused() {
        Uri unknown = Uri.parse("content://jewishcalendarProvider/holidays");
        // Unknown paths fail differently by operation: query and insert throw
        // UnsupportedOperationException, while update, delete and getType throw
        // IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        // One placeholder with two arguments gives a null cursor rather than an exception.
        assertNull(resolver.query(LOCATIONS, null, "city_name = ?", new String[]{"a", "b"}, null));
    }
}
