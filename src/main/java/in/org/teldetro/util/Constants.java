package in.org.teldetro.util;

import android.Manifest;

/**
 * The tests start their mock server on BASE_URL's port, so the URL must name a port explicitly.
 * Without one, getPort() returns -1.
 */
public class Constants {

    //base url of the backend; the system property nof.server points a run or a test at another server
    public static final String BASE_URL = System.getProperty("nof.server", "http://203.0.113.10:8080/nof/");

    //==============================shared preference keys==============================
    public static final String PREF_KEY_FIRST_TIME = "first_time";
    /**
     * These strings are the stored keys themselves. Changing one orphans whatever earlier runs
     * stored under the old text.
     */
    public static final String rollnumber = "rollnumber";
    public static final String studentname = "studentname";
    public static final String schoolname = "schoolname";
    public static final String studentclass = "studentclass";
    public static final String city = "city";
    public static final String mobileno = "mobileno";
    public static final String email = "email";
    public static final String deviceid = "deviceid";
    public static final String image = "image";
    public static final String signupstatus = "signupstatus";
    public static final String firebasetoken = "firebasetoken";

    //runtime permissions asked at the splash and needed for the profile photo
    public static final String[] permission = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
