/*
 * Plain holder for one computed day: HebDateHelper fills the package-private fields directly, and
 * the notification and detail screen read them through getters. Times are epoch milliseconds, with
 * 0 where the library gave none. The Shabbat times and parasha are filled only on Friday and
 * Saturday, otherwise staying 0 and null. The notification icon is the only field set from outside
 * the package.
 */
package il.co.zaldeto.hebdatestatusbar.calendar;

import android.graphics.Bitmap;

/**
 * One day as HebDateHelper computed it: texts, icon labels and zmanim (epoch milliseconds).
 */
public class DayInfo {
    /**
     * The values of iconStyle; NotificationUtils.createNotificationIcon draws a ring only for
     * ICON_STYLE_NIGHT.
     */
    public static final int ICON_STYLE_DAY = 0;
    public static final int ICON_STYLE_NIGHT = 1;

    String dayTitle;
    String dayData;
    String timeText;
    /**
     * The Hebrew day of the month, in Hebrew letters when dates are formatted in Hebrew and in
     * digits otherwise. With monthLabel, it is what the icons draw.
     */
    String dayLabel;
    String monthLabel;
    int iconStyle;
    /**
     * HebDateHelper always sets this to R.drawable.ic_notification.
     */
    int smallIconRes;
    String parasha;
    long alos, sunrise, sofShmaMga, sofTfilaMga, sofShmaGra, sofTfilaGra;
    long minchaGdola, minchaKtana, sunset, dusk;
    long knisatShabbat, yeziatShabbat, yeziatShabbat72;
    private Bitmap notificationIcon;

    /** The Hebrew date. */
    public String getDayTitle() { return dayTitle; }
    /** The holiday or Rosh Chodesh text, empty on other days. */
    public String getDayData() { return dayData; }
    /** The civil date of the day. */
    public String getTimeText() { return timeText; }
    public String getDayLabel() { return dayLabel; }
    public String getMonthLabel() { return monthLabel; }
    public int getIconStyle() { return iconStyle; }
    public int getSmallIconRes() { return smallIconRes; }
    /** The week's parasha on Friday and Shabbat, else null. */
    public String getParasha() { return parasha; }
    public long getAlos() { return alos; }
    public long getSunrise() { return sunrise; }
    public long getSofShmaMga() { return sofShmaMga; }
    public long getSofTfilaMga() { return sofTfilaMga; }
    public long getSofShmaGra() { return sofShmaGra; }
    public long getSofTfilaGra() { return sofTfilaGra; }
    public long getMinchaGdola() { return minchaGdola; }
    public long getMinchaKtana() { return minchaKtana; }
    public long getSunset() { return sunset; }
    public long getDusk() { return dusk; }
    public long getKnisatShabbat() { return knisatShabbat; }
    public long getYeziatShabbat() { return yeziatShabbat; }
    public long getYeziatShabbat72() { return yeziatShabbat72; }

    public Bitmap getNotificationIcon() { return notificationIcon; }
    public void setNotificationIcon(Bitmap notificationIcon) { this.notificationIcon = notificationIcon; }
}
