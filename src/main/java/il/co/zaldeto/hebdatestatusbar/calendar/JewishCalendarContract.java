/*
 * Builds and parses content URIs under the authority jewishcalendarProvider, with collections
 * named dates and location. buildUri appends a row id to the collection. The dates helpers read
 * the city from the second path segment and the date from the date query parameter.
 */
package il.co.zaldeto.hebdatestatusbar.calendar;

import android.content.ContentUris;
import android.net.Uri;

/**
 * URIs of JewishCalendarContentProvider. A date of a city is asked for as
 * content://jewishcalendarProvider/dates/CITY?date=DATE.
 */
public class JewishCalendarContract {
    private static final Uri BASE_URI = Uri.parse("content://jewishcalendarProvider");

    public static class DateUris {
        private static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "dates");

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static String getCityFromUri(Uri uri) {
            // Segment 0 is "dates" and segment 1 the city; a URI with fewer than two segments
            // makes get(1) throw.
            return uri.getPathSegments().get(1);
        }

        public static String getDateFromUri(Uri uri) {
            // Null when the URI has no date parameter.
            return uri.getQueryParameter("date");
        }
    }

    public static class LocationUris {
        private static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "location");

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
