/*
 * Shows a modal "Coming soon" alert whose single OK button only closes it.
 */
package in.org.teldetro.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

public class Utility {

    public static void comingSoonDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Coming soon")
                .setPositiveButton("OK", null)
                .show();
    }
}
