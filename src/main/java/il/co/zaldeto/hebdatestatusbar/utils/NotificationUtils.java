/*
 * Helpers for the app's notifications: fixed notification ids, cancelling, resolving the locale
 * from the stored language, the omer text, and icon bitmaps drawn at runtime. The status-bar icon
 * is 24dp, drawn white, with a ring in night style. The large icon is 64dp, white text on a blue
 * square or circle. Both go through drawLabels, so the day and month layout is the same
 * everywhere, scaled to the bitmap.
 */
package il.co.zaldeto.hebdatestatusbar.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import il.co.zaldeto.hebdatestatusbar.PreferenceKeys;
import il.co.zaldeto.hebdatestatusbar.R;
import il.co.zaldeto.hebdatestatusbar.calendar.DayInfo;

import java.util.Locale;

public class NotificationUtils {
    /**
     * Fixed ids, so posting again under the same id replaces that notification, and cancel can
     * target each one.
     */
    public static final int mainNotificationId = 1;
    public static final int omerNotificationId = 2;

    public static void cancelOmerNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, so cancelling is skipped in that case.
        if (manager != null)
            manager.cancel(omerNotificationId);
    }

    /** Removes what the app posted; used when notifications are turned off. */
    public static void resetNotificationsState(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
    }

    /** English for "en_us", Hebrew for any other stored value, the device's language when none. */
    public static Locale getLocale(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(PreferenceKeys.languageKey, null);
        if (language == null)
            return Locale.getDefault();
        // Any stored value other than "en_us", such as "iw_il", gives Hebrew in Israel.
        return language.equals("en_us") ? Locale.US : new Locale("iw", "IL");
    }

    /** Whether dates are written in Hebrew: always, unless the language is English. */
    public static boolean getHebrewFormatLocale(Context context) {
        // Example: with nothing stored on a French-language device, the locale is French, so this
        // returns true and dates are written in Hebrew.
        return !getLocale(context).getLanguage().equals("en");
    }

    /** The day's omer count, or null outside the omer. */
    public static String getOmerText(JewishCalendar jc, HebrewDateFormatter formatter) {
        String omer = formatter.formatOmer(jc);
        // The formatter returns an empty string outside the omer, which is mapped to null here.
        return omer.isEmpty() ? null : omer;
    }

    /** The status-bar icon: day over month; the night style draws a ring around them. */
    public static Bitmap createNotificationIcon(Context context, String dayLabel, String monthLabel, int iconStyle) {
        // Example: at density 2.0, 24dp is 48 pixels.
        int size = pixels(context, 24);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        if (iconStyle == DayInfo.ICON_STYLE_NIGHT) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 1/16 of the size, and the radius is inset by 1/32, half the stroke.
            // For 48 pixels: stroke 3, radius 22.5, outer edge exactly at 24, so the ring fits the
            // bitmap.
            paint.setStrokeWidth(size / 16f);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f - size / 32f, paint);
            // Back to FILL so the labels drawn next are solid text rather than outlines.
            paint.setStyle(Paint.Style.FILL);
        }
        drawLabels(canvas, paint, size, dayLabel, monthLabel);
        return bitmap;
    }

    /** The large icon: day over month on a blue square. */
    public static Bitmap createDefaultIcon(Context context, String dayLabel, String monthLabel) {
        return createLargeIcon(context, dayLabel, monthLabel, false);
    }

    /** The large icon for MIUI, which shows it in the status bar: on a blue circle. */
    public static Bitmap createMiuiIcon(Context context, String dayLabel, String monthLabel) {
        return createLargeIcon(context, dayLabel, monthLabel, true);
    }

    private static Bitmap createLargeIcon(Context context, String dayLabel, String monthLabel, boolean round) {
        int size = pixels(context, 64);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.blue));
        if (round)
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        else
            canvas.drawRect(0, 0, size, size, paint);
        // Switched to white after the background is drawn; the same paint is then used for the
        // labels.
        paint.setColor(Color.WHITE);
        drawLabels(canvas, paint, size, dayLabel, monthLabel);
        return bitmap;
    }

    private static void drawLabels(Canvas canvas, Paint paint, int size, String dayLabel, String monthLabel) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The day is half the size with its baseline 55% down; the month is 28% of the size at 90%
        // down. For 128 pixels: day 64 at y 70.4, month 35.84 at y 115.2.
        paint.setTextSize(size * 0.5f);
        canvas.drawText(dayLabel, size / 2f, size * 0.55f, paint);
        paint.setTextSize(size * 0.28f);
        canvas.drawText(monthLabel, size / 2f, size * 0.9f, paint);
    }

    private static int pixels(Context context, int dp) {
        // Rounded to the nearest pixel: 24dp at density 1.5 is 36.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
