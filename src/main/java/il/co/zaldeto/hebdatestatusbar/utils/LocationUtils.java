/*
 * Stores the chosen place as four string preferences and rebuilds a GeoLocation from them. Whether
 * a latitude is stored decides whether a place counts as saved; without one, Jerusalem with the
 * Asia/Jerusalem zone is used. A Place from the Places SDK can be turned into a GeoLocation for
 * saving. The name and text helpers read the same keys for display.
 */
package il.co.zaldeto.hebdatestatusbar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.kosherjava.zmanim.util.GeoLocation;

import il.co.zaldeto.hebdatestatusbar.R;

import java.util.Locale;
import java.util.TimeZone;

/** The location that the zmanim are computed for: the saved place, else Jerusalem. */
public class LocationUtils {
    private static final String nameKey = "location_name";
    private static final String latitudeKey = "location_latitude";
    private static final String longitudeKey = "location_longitude";
    private static final String timeZoneKey = "location_time_zone";

    /**
     * Coordinates are stored as strings through String.valueOf and read back with
     * Double.parseDouble; the zone is stored by its ID.
     */
    public static void saveLocation(SharedPreferences preferences, GeoLocation location) {
        preferences.edit()
                .putString(nameKey, location.getLocationName())
                .putString(latitudeKey, String.valueOf(location.getLatitude()))
                .putString(longitudeKey, String.valueOf(location.getLongitude()))
                .putString(timeZoneKey, location.getTimeZone().getID())
                .apply();
    }

    /**
     * The place's name and coordinates, or null when it has none. A place holds no time zone: the
     * device's is taken.
     */
    public static GeoLocation toGeoLocation(Place place) {
        LatLng latLng = place.getLatLng();
        if (latLng == null)
            return null;
        return new GeoLocation(place.getName(), latLng.latitude, latLng.longitude, TimeZone.getDefault());
    }

    public static GeoLocation getLocation(SharedPreferences preferences) {
        String latitude = preferences.getString(latitudeKey, null);
        // Only the latitude is checked. When it is present, a missing longitude reads as 0, a
        // missing zone as "UTC" and a missing name as empty.
        if (latitude == null)
            return new GeoLocation("Jerusalem", 31.778, 35.2354, TimeZone.getTimeZone("Asia/Jerusalem"));
        return new GeoLocation(preferences.getString(nameKey, ""), Double.parseDouble(latitude),
                Double.parseDouble(preferences.getString(longitudeKey, "0")),
                TimeZone.getTimeZone(preferences.getString(timeZoneKey, "UTC")));
    }

    public static String getLocationName(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(nameKey, null);
        // With no saved name, the localized default_location resource is shown.
        return name != null ? name : context.getString(R.string.default_location);
    }

    /** The saved place with its coordinates, or null when none is saved. */
    public static String getLocationText(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getString(latitudeKey, null) == null)
            return null;
        GeoLocation location = getLocation(preferences);
        // Example output: "Haifa (32.7940, 34.9896)"; Locale.US keeps the decimal point a dot
        // whatever the device's locale.
        return String.format(Locale.US, "%s (%.4f, %.4f)", location.getLocationName(),
                location.getLatitude(), location.getLongitude());
    }
}
