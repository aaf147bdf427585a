/*
 * Runs the app's launch once under Robolectric. intentClass turns the intent that the splash
 * started back into a class, so Robolectric can build that activity too. print then walks the
 * resulting view tree depth first, printing each visible TextView's text or hint and skipping
 * hidden subtrees.
 */
package in.org.teldetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import in.org.teldetro.activity.SplashActivity;
import in.org.teldetro.util.Constants;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine, where Robolectric is its host: not a test, and left out of the plain
 * `mvn test` run. `mvn -q test -Dtest=AppLaunch -Dnof.server=http://127.0.0.1:8080/nof/` starts SplashActivity
 * from the launcher intent as a device does, grants the permissions it asks for, lets the splash delay run out
 * and prints the screen that then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void start() {
        // Sets up Picasso's content provider by hand before any screen can use Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Application application = RuntimeEnvironment.getApplication();
        // Granting in the shadow application means later permission checks also see these as
        // granted, not just the callback below.
        shadowOf(application).grantPermissions(Constants.permission);
        int[] granted = new int[Constants.permission.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the callback directly with every result granted, since no system permission dialog
        // appears here to answer.
        splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUESINT, Constants.permission, granted);
        // Three seconds of main-looper time must cover the splash delay; with a longer delay
        // nothing has started yet and next is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Robolectric records started activities instead of launching them, so the next screen is
        // built by hand from this intent.
        Intent next = shadowOf(application).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(intentClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so children of a hidden group are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so empty input fields still print their prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
