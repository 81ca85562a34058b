/*
 * Shows one screen with today's Hebrew and civil date, the location name, and a text block of
 * zmanim. The saved language is applied to the resources before the layout is inflated.
 * HebDateHelper.getToday then supplies the day, and each zman is appended as one line to a shared
 * StringBuilder through addRow. The whole block goes into a single TextView at the end.
 */
package il.co.zaldeto.hebdatestatusbar.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import il.co.zaldeto.hebdatestatusbar.R;
import il.co.zaldeto.hebdatestatusbar.calendar.DayInfo;
import il.co.zaldeto.hebdatestatusbar.calendar.HebDateHelper;
import il.co.zaldeto.hebdatestatusbar.utils.LocationUtils;
import il.co.zaldeto.hebdatestatusbar.utils.NotificationUtils;

/**
 * The day's date, location and the zmanim rows that the notification lists.
 */
public class DayDetailActivity extends AppCompatActivity {
    /**
     * Collects the zmanim text: addRow and the parasha line append to it in display order, and it
     * is read only once, at the end of onCreate.
     */
    private final StringBuilder rows = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView, so the inflated layout and every later
        // getString call use the chosen language.
        Configuration conf = new Configuration();
        conf.locale = NotificationUtils.getLocale(getApplicationContext());
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_day_detail);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        DayInfo today = HebDateHelper.getToday(getApplicationContext(), prefs);
        TextView date = findViewById(R.id.day_date);
        // On ordinary days getDayData is empty, so the text reads as the Hebrew date, two spaces,
        // a comma and the civil date.
        date.setText(today.getDayTitle() + " " + today.getDayData() + " , " + today.getTimeText());
        TextView location = findViewById(R.id.day_location);
        location.setText(getString(R.string.location_header) + LocationUtils.getLocationName(this));

        addRow(R.string.col_header_alos, today.getAlos());
        addRow(R.string.col_header_sunrise, today.getSunrise());
        // The MGA pair is shown by default; when the preference is off, the GRA pair is shown
        // instead, never both.
        if (prefs.getBoolean(getString(R.string.key_use_mga), true)) {
            addRow(R.string.col_header_sof_shma_mga, today.getSofShmaMga());
            addRow(R.string.col_header_sof_tfila_mga, today.getSofTfilaMga());
        } else {
            addRow(R.string.col_header_sof_shma_gra, today.getSofShmaGra());
            addRow(R.string.col_header_sof_tfila_gra, today.getSofTfilaGra());
        }
        addRow(R.string.col_header_mincha_gdola, today.getMinchaGdola());
        addRow(R.string.col_header_mincha_ktana, today.getMinchaKtana());
        addRow(R.string.col_header_sunset, today.getSunset());
        // HebDateHelper sets a parasha only on Friday and Saturday, so only those days show the
        // parasha line and the three Shabbat times; other days show dusk.
        if (today.getParasha() != null) {
            rows.append(today.getParasha()).append('\n');
            addRow(R.string.col_header_knisat_shabbat, today.getKnisatShabbat());
            addRow(R.string.col_header_yeziat_shabbat, today.getYeziatShabbat());
            addRow(R.string.col_header_yeziat_shabbat_72, today.getYeziatShabbat72());
        } else {
            addRow(R.string.col_header_dusk, today.getDusk());
        }
        TextView zmanim = findViewById(R.id.day_zmanim);
        // trim removes the newline that follows the last row.
        zmanim.setText(rows.toString().trim());
    }

    /**
     * Each row is the header text, two spaces, then the time as HH:mm in the zone of the location
     * HebDateHelper last computed for.
     */
    private void addRow(int header, long time) {
        rows.append(getString(header)).append("  ").append(HebDateHelper.formatTime(time)).append('\n');
    }
}
