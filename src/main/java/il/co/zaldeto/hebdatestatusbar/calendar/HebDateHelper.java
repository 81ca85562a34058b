/*
 * Builds a DayInfo for the current moment at the saved location. getToday reads the location,
 * stores its time zone in the static timeZone, and computes zmanim with ComplexZmanimCalendar.
 * After sunset, with the night option on, it moves to the next day. It then formats the Hebrew
 * date with HebrewDateFormatter, and on Friday and Saturday adds the Shabbat times. formatTime
 * depends on that stored zone, so its output follows whichever location the last getToday call
 * used.
 */
package il.co.zaldeto.hebdatestatusbar.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import il.co.zaldeto.hebdatestatusbar.PreferenceKeys;
import il.co.zaldeto.hebdatestatusbar.R;
import il.co.zaldeto.hebdatestatusbar.utils.LocationUtils;
import il.co.zaldeto.hebdatestatusbar.utils.NotificationUtils;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Computes the day's Hebrew date and zmanim for the saved location with the zmanim library.
 */
public class HebDateHelper {
    /** The clock that "today" is read from: the system's; only tests set another. */
    public static Clock clock = Clock.systemUTC();

    /** The time zone of the location that the last day was computed for. */
    private static TimeZone timeZone = TimeZone.getDefault();

    /** "HH:mm" in the location's time zone. */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        // Uses the zone stored by the last getToday, or the device's zone before any call, so
        // times show as local to the location.
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }

    public static DayInfo getToday(Context context, SharedPreferences preferences) {
        // Clock.millis is epoch milliseconds whatever zone the clock carries, so only its instant
        // matters here.
        return getToday(context, preferences, clock.millis());
    }

    /**
     * Takes the instant explicitly so the date logic can run for any chosen moment.
     */
    static DayInfo getToday(Context context, SharedPreferences preferences, long now) {
        GeoLocation location = LocationUtils.getLocation(preferences);
        // Written before any formatting, so formatTime and the date text below use this location's
        // zone.
        timeZone = location.getTimeZone();
        // The calendar is in the location's zone, so the civil date is the location's date, not
        // the device's.
        Calendar day = Calendar.getInstance(timeZone);
        day.setTimeInMillis(now);
        ComplexZmanimCalendar zmanim = zmanim(location, day);

        // With the night-date option, the evening after sunset already belongs to the next day.
        boolean night = preferences.getBoolean(PreferenceKeys.switchDateInNightKey, false)
                && now >= time(zmanim.getSunset());
        if (night) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            // Recomputed so that every zman below belongs to the date that is shown.
            zmanim = zmanim(location, day);
        }

        boolean hebrew = NotificationUtils.getHebrewFormatLocale(context);
        boolean inIsrael = preferences.getBoolean(PreferenceKeys.isIsraelKey, true);
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        formatter.setHebrewFormat(hebrew);
        formatter.setUseGershGershayim(false);
        // Built from the possibly advanced day, so after sunset the Hebrew date is the next one.
        JewishCalendar jc = new JewishCalendar(day);
        jc.setInIsrael(inIsrael);

        DayInfo info = new DayInfo();
        info.dayTitle = formatter.format(jc);
        info.dayData = formatter.formatYomTov(jc);
        // The holiday text takes precedence; Rosh Chodesh is used only when there is no yom tov
        // text.
        if (info.dayData.isEmpty())
            info.dayData = formatter.formatRoshChodesh(jc);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateFormat.setTimeZone(timeZone);
        info.timeText = dateFormat.format(day.getTime());
        // Example: on the 15th, this gives Hebrew letters when hebrew is true and "15" otherwise.
        info.dayLabel = hebrew ? formatter.formatHebrewNumber(jc.getJewishDayOfMonth())
                : String.valueOf(jc.getJewishDayOfMonth());
        info.monthLabel = formatter.formatMonth(jc);
        // The night icon needs both: the date was advanced for the evening and the night-icon
        // preference is on.
        info.iconStyle = night && preferences.getBoolean(context.getString(R.string.key_enable_night_iversion), false)
                ? DayInfo.ICON_STYLE_NIGHT : DayInfo.ICON_STYLE_DAY;
        info.smallIconRes = R.drawable.ic_notification;

        info.alos = time(zmanim.getAlos72());
        info.sunrise = time(zmanim.getSunrise());
        info.sofShmaMga = time(zmanim.getSofZmanShmaMGA());
        info.sofTfilaMga = time(zmanim.getSofZmanTfilaMGA());
        info.sofShmaGra = time(zmanim.getSofZmanShmaGRA());
        info.sofTfilaGra = time(zmanim.getSofZmanTfilaGRA());
        info.minchaGdola = time(zmanim.getMinchaGedola());
        info.minchaKtana = time(zmanim.getMinchaKetana());
        info.sunset = time(zmanim.getSunset());
        info.dusk = time(zmanim.getTzais());

        int weekday = day.get(Calendar.DAY_OF_WEEK);
        // Friday uses itself as friday, and Saturday steps back one day; shabbat is always friday
        // plus one. Example: on Saturday the 8th, friday is the 7th and shabbat the 8th. The
        // parasha is read from that Shabbat, so Friday already shows the coming week's parasha.
        if (weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY) {
            Calendar friday = (Calendar) day.clone();
            if (weekday == Calendar.SATURDAY)
                friday.add(Calendar.DAY_OF_MONTH, -1);
            Calendar shabbat = (Calendar) friday.clone();
            shabbat.add(Calendar.DAY_OF_MONTH, 1);
            JewishCalendar shabbatDate = new JewishCalendar(shabbat);
            shabbatDate.setInIsrael(inIsrael);
            String parasha = formatter.formatParsha(shabbatDate);
            info.parasha = parasha.isEmpty() ? null : parasha;
            ComplexZmanimCalendar shabbatZmanim = zmanim(location, shabbat);
            // Entry time is Friday's candle lighting; exit times are Shabbat's tzais and tzais72.
            info.knisatShabbat = time(zmanim(location, friday).getCandleLighting());
            info.yeziatShabbat = time(shabbatZmanim.getTzais());
            info.yeziatShabbat72 = time(shabbatZmanim.getTzais72());
        }
        return info;
    }

    private static ComplexZmanimCalendar zmanim(GeoLocation location, Calendar day) {
        ComplexZmanimCalendar zmanim = new ComplexZmanimCalendar(location);
        // A clone, so that a later day.add cannot shift a calendar already handed to the library.
        zmanim.setCalendar((Calendar) day.clone());
        return zmanim;
    }

    /** A time the library could not compute (such as far north in summer) counts as 0. */
    private static long time(Date date) {
        return date == null ? 0 : date.getTime();
    }
}
