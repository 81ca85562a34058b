/*
 * String keys under which the app's settings are stored in the default SharedPreferences, shared
 * so that the code that writes a setting and the code that reads it agree.
 */
package il.co.zaldeto.hebdatestatusbar;

/**
 * Preference keys read in code. Where the same preference is also written under an
 * R.string.key_* resource, the two hold the same string.
 */
public class PreferenceKeys {
    /**
     * MyApplication reads this with a default of true, so notifications count as on until the user
     * turns them off.
     */
    public static final String enableNotificationsKey = "key_enable_notifications";
    public static final String displayZmanimInNotifKey = "key_display_zmanim_in_notification";
    public static final String explainClickedKey = "key_explain_clicked";
    public static final String omerKey = "key_display_omer_notification";
    /**
     * HebDateHelper reads this with a default of false.
     */
    public static final String switchDateInNightKey = "key_switch_date_in_night";
    /**
     * HebDateHelper reads this with a default of true, so Israel rules apply when nothing is
     * stored.
     */
    public static final String isIsraelKey = "key_is_israel";
    /** "en_us" means English; any other stored value means Hebrew. */
    public static final String languageKey = "key_language";
    /** Placeholder: the Places SDK stand-in in stubs/ takes any key. */
    public static final String googleApiKey = "places-stand-in-key";
}
