package in.org.teldetro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    //starts the splash from the launcher, answers its permission request and runs out its delay
    private String launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        int[] results = new int[Constants.permission.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(SplashActivity.MY_PERMISSIONS_REQUESINT, Constants.permission, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensIntroThenLoginWithoutRollNumberThenMainWithOne() {
        assertEquals(IntroActivity.class.getName(), launch());
        assertEquals(LoginActivity.class.getName(), launch());
        SharedPreference.setSharedPreferenceString(app, Constants.rollnumber, "KA01010001");
        assertEquals(MainActivity.class.getName(), launch());
    }
}
