/*
 * Reads and writes string values in one private preferences file named teldetro_pref, shared by
 * every caller. Writes use apply(), so they update memory at once and reach disk asynchronously.
 */
package in.org.teldetro.util;

import android.content.Context;

public class SharedPreference {

    private static final String PREF_NAME = "teldetro_pref";

    public static String getSharedPreferenceString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setSharedPreferenceString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
