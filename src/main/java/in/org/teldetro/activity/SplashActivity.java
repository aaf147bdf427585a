/*
 * Shows an animated splash, asks for any missing runtime permissions, then after a fixed delay
 * routes to the intro, login or main screen according to stored preferences. doCheckPermission and
 * onRequestPermissionsResult both end in setUp, which posts the delayed navigation on a Handler
 * that onDestroy clears. A first-time flag in shared preferences selects the intro once; on later
 * launches a stored roll number picks the main screen over login.
 */
package in.org.teldetro.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import in.org.teldetro.R;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before setUp navigates away.
     */
    private static int POSTDELAYTIME = 3000;
    public static final int MY_PERMISSIONS_REQUESINT = 123;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        WebView view = findViewById(R.id.splashWebView);
        // The GIF is loaded from the APK assets into the WebView; wide viewport plus overview mode
        // scale it to fit the view.
        view.loadUrl("file:///android_asset/splash_new.gif");
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        doCheckPermission();
    }

    // region Check Permission
    @TargetApi(Build.VERSION_CODES.M)
    private void doCheckPermission() {
        // Below Android M permissions are granted at install, so navigation is scheduled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<>();
            for (String mPerString : Constants.permission) {
                if (!hasPermission(mPerString)) {
                    permissionList.add(mPerString);
                }
            }
            // Only entries of Constants.permission not yet held are requested; if all are held,
            // setUp runs directly.
            if (permissionList.size() > 0) {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                requestPermissions(permissions, MY_PERMISSIONS_REQUESINT);
            } else {
                setUp();
            }
        } else {
            setUp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUESINT: {
                // Both branches call setUp, so navigation goes ahead whether or not the first
                // permission was granted; other request codes do nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setUp();
                } else {
                    setUp();
                }
            }
        }
    }

    private void setUp() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                    String firsttime = SharedPreference.getSharedPreferenceString(SplashActivity.this, Constants.PREF_KEY_FIRST_TIME, "");
                    // "0" marks any launch after the first; any other value, including the empty
                    // default, takes the first-launch branch.
                    if(firsttime.equals("0"))
                    {
                        String rollnumber = SharedPreference.getSharedPreferenceString(SplashActivity.this, Constants.rollnumber, "");
                        // An empty roll number sends the user to login; a stored one goes straight
                        // to MainActivity.
                        if(rollnumber.equals(""))
                        {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);

                        }

                    }
                    else
                    {
                        // Written before opening IntroActivity, so the intro appears only on the
                        // first launch.
                        SharedPreference.setSharedPreferenceString(SplashActivity.this, Constants.PREF_KEY_FIRST_TIME,"0");
                        Intent newintent = new Intent(SplashActivity.this, IntroActivity.class);
                        startActivity(newintent);

                    }
                // Runs in every branch, so back from the next screen does not return to the
                // splash.
                finish();
            }
        }, POSTDELAYTIME);
    }

    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
    // endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending navigation Runnable so it cannot start an activity after the splash
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
