package in.org.teldetro.fragment;

import static in.org.teldetro.TestSupport.click;
import static in.org.teldetro.TestSupport.waitRunningClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.org.teldetro.R;
import in.org.teldetro.TestSupport;
import in.org.teldetro.activity.MainActivity;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

//the profile as the drawer's My Profile shows it
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private static final String PHONE = "9876543210";
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        String[][] details = {{Constants.studentname, "Asha Rao"}, {Constants.rollnumber, "KA01010001"},
                {Constants.studentclass, "8"}, {Constants.schoolname, "Govt School"}, {Constants.city, "Mysuru"},
                {Constants.mobileno, PHONE}, {Constants.email, "asha@example.org"}};
        for (String[] d : details) {
            SharedPreference.setSharedPreferenceString(app, d[0], d[1]);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.my_profile);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View in(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    //Change photo, then an item of the "Add Photo!" chooser: the intent it starts
    private Intent choose(int item) {
        shadowOf(app).grantPermissions(Constants.permission);
        click(main, R.id.edit_pitcure);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add Photo!", ((TextView) chooser.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ListView items = chooser.getListView();
        assertEquals("Choose from Library", items.getAdapter().getItem(1));
        items.performItemClick(null, item, item);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private void takePhoto(String answer) {
        server.enqueue(TestSupport.json(answer));
        Intent camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void showsStoredDetailsBackAndMenu() {
        assertEquals("Asha Rao", text(R.id.student_name));
        assertEquals("ROLL NO-KA01010001", text(R.id.roll_number));
        assertEquals("CLASS-8", text(R.id.student_class));
        assertEquals("Govt School,Mysuru", text(R.id.school_name));
        assertEquals(PHONE, text(R.id.phn_number));
        assertEquals("asha@example.org", text(R.id.email));
        click(main, R.id.navmenuicon);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        click(main, R.id.back_buton);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof DashBordFragment);
    }

    @Test
    public void photoFromCameraIsUploadedAndShownInProfileAndDrawer() throws Exception {
        Intent gallery = choose(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Buffer jpeg = new Buffer();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg.outputStream());
        takePhoto("{\"statusCode\":\"200\",\"imageURL\":\"images/p.jpg\"}");
        server.enqueue(new MockResponse().setBody(jpeg.clone()));
        server.enqueue(new MockResponse().setBody(jpeg));
        ImageView drawerPhoto = main.findViewById(R.id.profile_image);
        waitRunningClock(() -> "Image updated successfully".equals(ShadowToast.getTextOfLatestToast())
                && drawerPhoto.getDrawable() instanceof BitmapDrawable);
        RecordedRequest upload = server.takeRequest();
        assertEquals("/nof/saveImage", upload.getPath());
        JSONObject body = new JSONObject(upload.getBody().readUtf8());
        assertEquals(Long.parseLong(PHONE), body.getLong("phone"));
        byte[] selfie = Base64.decode(body.getString("selfie"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, selfie[0]);
        assertEquals((byte) 0xD8, selfie[1]);
        assertEquals(Constants.BASE_URL + "images/p.jpg", SharedPreference.getSharedPreferenceString(app, Constants.image, ""));
        assertEquals("/nof/images/p.jpg", server.takeRequest().getPath());
    }

    @Test
    public void refusedPhotoIsNotStored() throws Exception {
        takePhoto("{\"statusCode\":\"400\",\"message\":\"The selfie is not a base64 image\"}");
        View progress = main.findViewById(R.id.progressbar);
        TestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("/nof/saveImage", server.takeRequest().getPath());
        assertEquals("", SharedPreference.getSharedPreferenceString(app, Constants.image, ""));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void uploadedPhotoThatFailsToLoadEndsTheProgress() throws Exception {
        takePhoto("{\"statusCode\":\"200\",\"imageURL\":\"images/gone.jpg\"}");
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        View progress = main.findViewById(R.id.progressbar);
        waitRunningClock(() -> progress.getVisibility() == View.GONE);
        assertEquals("Image could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setPasswordOnlyForOwnNumberThroughOtp() throws Exception {
        click(main, R.id.set_password);
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) in(R.id.et_mobileno)).setText("9123456789");
        in(R.id.submit).performClick();
        assertEquals("You are not login with this mobile no", ((TextView) in(R.id.message)).getText().toString());
        assertEquals(0, server.getRequestCount());

        server.enqueue(TestSupport.json("{\"statusCode\":\"200\",\"otp\":\"4321\",\"mobileNumber\":" + PHONE + "}"));
        ((EditText) verify.findViewById(R.id.et_mobileno)).setText(PHONE);
        verify.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> in(R.id.et_otp) != null);
        assertEquals("/nof/genrateOTP/" + PHONE + "/false", server.takeRequest().getPath());
        server.enqueue(TestSupport.json("{\"statusCode\":\"200\",\"otp\":\"8765\",\"mobileNumber\":" + PHONE + "}"));
        in(R.id.resend_otp).performClick();
        TestSupport.waitFor(() -> "Otp Send successfully".equals(ShadowToast.getTextOfLatestToast()));
        server.takeRequest();
        ((EditText) in(R.id.et_otp)).setText("8765");

        server.enqueue(TestSupport.json("{\"statusCode\":\"200\",\"message\":\"Password changed successfully\"}"));
        ((EditText) in(R.id.et_pasword)).setText("secret1");
        in(R.id.submit).performClick();
        TestSupport.waitFor(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        RecordedRequest set = server.takeRequest();
        assertEquals("/nof/setPassword", set.getPath());
        JSONObject body = new JSONObject(set.getBody().readUtf8());
        assertEquals(Long.parseLong(PHONE), body.getLong("phone"));
        assertEquals("secret1", body.getString("password"));
    }
}
