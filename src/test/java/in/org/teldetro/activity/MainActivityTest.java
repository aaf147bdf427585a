/*
 * Exercises the main screen's drawer, its fragment container and logout in Robolectric, with a
 * mock server serving the drawer photo. setUp stores a student name and roll number before any
 * activity is built, and the drawer header shows them once the activity is set up. Tests build the
 * activity, click drawer items through a TestSupport helper, then check which fragment fills
 * fragment_layout or which intent was started. The intro screen's button is tested here too, for
 * the activity it opens.
 */
package in.org.teldetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.org.teldetro.R;
import in.org.teldetro.TestSupport;
import in.org.teldetro.fragment.AboutNOFFragment;
import in.org.teldetro.fragment.DashBordFragment;
import in.org.teldetro.fragment.FeedBackFragment;
import in.org.teldetro.fragment.ProfileFragment;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        SharedPreference.setSharedPreferenceString(app, Constants.studentname, "Asha Rao");
        SharedPreference.setSharedPreferenceString(app, Constants.rollnumber, "KA01010001");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start() {
        // Builds the activity through resume; tests that need other stored values set them before
        // calling this.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id) {
        TestSupport.click(main, id);
    }



    /**
     * The drawer is attached to the END edge, so that is the side checked.
     */
    private boolean drawerOpen() {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END);
    }

    /**
     * Whichever fragment currently fills fragment_layout, or null if there is none.
     */
    private Object shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void introButtonOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.get_started).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardShowsStudentAndDrawerOpensAndCloses() {
        start();
        // Setting up main stores 1 under signupstatus.
        assertEquals("1", SharedPreference.getSharedPreferenceString(app, Constants.signupstatus, ""));
        assertTrue(shown() instanceof DashBordFragment);
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.student_name)).getText().toString());
        // The roll number is shown after a ROLL NO- prefix.
        assertEquals("ROLL NO-KA01010001", ((TextView) main.findViewById(R.id.roll_number)).getText().toString());
        click(R.id.navmenuicon);
        assertTrue(drawerOpen());
        click(R.id.close_butn);
        assertFalse(drawerOpen());
    }

    @Test
    public void drawerPhotoLoadsFromStoredUrl() throws Exception {
        Buffer jpeg = new Buffer();
        // A real 4x4 JPEG, so the image loader has bytes it can decode into a bitmap.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg.outputStream());
        server.enqueue(new MockResponse().setBody(jpeg));
        // The stored URL's path arrives as /nof/images/1.jpg, so BASE_URL points at this server
        // with a /nof/ prefix.
        SharedPreference.setSharedPreferenceString(app, Constants.image, Constants.BASE_URL + "images/1.jpg");
        start();
        ImageView photo = main.findViewById(R.id.profile_image);
        // Waits, with the clock running, until the placeholder is replaced by a decoded
        // BitmapDrawable.
        TestSupport.waitRunningClock(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("/nof/images/1.jpg", server.takeRequest().getPath());
    }

    @Test
    public void drawerItemsPutTheirScreensOrComingSoon() {
        start();
        click(R.id.my_profile);
        assertTrue(shown() instanceof ProfileFragment);
        click(R.id.feedback);
        assertTrue(shown() instanceof FeedBackFragment);
        click(R.id.about);
        assertTrue(shown() instanceof AboutNOFFragment);
        assertEquals(main.getString(R.string.about_text), ((TextView) main.findViewById(R.id.tv_about)).getText().toString());
        // The About screen's back button returns to the dashboard fragment.
        click(R.id.back_buton);
        assertTrue(shown() instanceof DashBordFragment);
        // These four items open no screen; each shows a Coming soon alert.
        for (int id : new int[]{R.id.syllabus, R.id.blog, R.id.contact_us, R.id.terms}) {
            // Resetting makes the latest dialog the one this click opened.
            ShadowDialog.reset();
            click(id);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Coming soon", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void recreatedMainKeepsTheScreenThatWasOpen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        click(R.id.feedback);
        // recreate runs the save and restore path, and the restored screen must be the feedback
        // fragment rather than the default dashboard.
        main = controller.recreate().get();
        assertTrue(shown() instanceof FeedBackFragment);
    }

    @Test
    public void logoutClearsDetailsAndOpensLogin() {
        SharedPreference.setSharedPreferenceString(app, Constants.mobileno, "9876543210");
        start();
        click(R.id.logout);
        // Logout writes empty strings rather than removing the keys, so the lookups return empty
        // text, not the null default.
        for (String key : new String[]{Constants.rollnumber, Constants.studentname, Constants.mobileno}) {
            assertEquals("", SharedPreference.getSharedPreferenceString(app, key, null));
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackNeedsTextThenStartsMail() {
        start();
        click(R.id.feedback);
        EditText box = main.findViewById(R.id.et_feedback);
        // Empty feedback gets an error and starts no intent.
        click(R.id.send);
        assertNotNull(box.getError());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        box.setText("Nice app");
        click(R.id.send);
        // Valid feedback becomes a SENDTO mailto intent with subject Feedback and the typed text
        // as body.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
