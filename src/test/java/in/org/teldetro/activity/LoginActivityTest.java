/*
 * Drives the login screen in Robolectric against a fresh local mock HTTP server per test, checking
 * what each flow sends and what it leaves stored. Answers are queued on the server before the
 * click that triggers a request, and the recorded request is taken afterwards to check its path
 * and JSON body. Server answers arrive asynchronously, so the helpers poll for the dialog or toast
 * that should follow. A dialog is recognised by a view its layout contains. The forgot-password
 * helper walks the shared first step, number entry and the OTP request, and returns whichever
 * dialog opens next. The OTP, set-password and unregistered-number tests all start from that
 * dialog.
 */
package in.org.teldetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.org.teldetro.R;
import in.org.teldetro.TestSupport;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Robolectric's application context, used to store and read preferences and to inspect the
     * intents the activities start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The request paths checked below show that the app's requests land on this server;
        // tearDown shuts it down so queued answers never carry into another test.
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // A shut-down server refuses connections, which one test uses mid-test to produce a failed
        // login.
        server.shutdown();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Validation runs on the login click, so an invalid pair shows field errors and sends no
     * request.
     */
    private void login(String mobile, String password) {
        field(R.id.mobile_number).setText(mobile);
        field(R.id.password).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    //the server's answer to a successful login, with the given photo path
    private static MockResponse loginAnswer(String imageURL) {
        // mobileNumber is a JSON number here, while the stored profile value is checked as text.
        return TestSupport.json("{\"statusCode\":\"200\",\"message\":\"Login Successful\",\"rollNumber\":\"KA01010001\","
                + "\"name\":\"Asha Rao\",\"school\":\"City School\",\"class\":\"5\",\"city\":\"Mysore\",\"emailId\":\"a@b.in\","
                + "\"mobileNumber\":9876543210,\"imageURL\":\"" + imageURL + "\"}");
    }

    private static TextView view(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    //the latest dialog once it has the view that marks its layout
    private static Dialog waitForDialog(final int id) throws InterruptedException {
        // Requiring the layout's marker view, not just a showing dialog, skips an older dialog
        // that is still the latest while the next one opens, such as the number dialog before the
        // OTP dialog appears.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForToast(final String text) throws InterruptedException {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    //forgot password with a number the server answers with the given statusCode: the dialog that then opens
    private Dialog forgotPassword(String status, int dialogView) throws Exception {
        // The queued answer carries otp 1234, which the OTP dialog then accepts unless a resend
        // replaces it.
        server.enqueue(TestSupport.json("{\"statusCode\":\"" + status + "\",\"otp\":\"1234\",\"mobileNumber\":9876543210,"
                + "\"message\":\"Mobile number is not registered\"}"));
        activity.findViewById(R.id.forget_password).performClick();
        Dialog verify = waitForDialog(R.id.et_mobileno);
        ((EditText) verify.findViewById(R.id.et_mobileno)).setText("9876543210");
        verify.findViewById(R.id.submit).performClick();
        // This request's path ends in false, while the sign-up OTP screen's resend ends in true.
        assertEquals("/nof/genrateOTP/9876543210/false", server.takeRequest().getPath());
        Dialog next = waitForDialog(dialogView);
        // The number dialog must be closed once the following dialog is up.
        assertFalse(verify.isShowing());
        return next;
    }

    @Test
    public void loginStoresProfileAndOpensMain() throws Exception {
        // The stored token must travel in the login body as deviceToken.
        SharedPreference.setSharedPreferenceString(app, Constants.firebasetoken, "tok1");
        server.enqueue(loginAnswer("images/a.jpg"));
        login("9876543210", "secret1");
        // Finishing shows the answer was handled and the next screen was started.
        TestSupport.waitFor(() -> activity.isFinishing());
        RecordedRequest request = server.takeRequest();
        assertEquals("/nof/login", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // phone is sent as a number parsed from the typed text, not as a string.
        assertEquals(9876543210L, body.getLong("phone"));
        assertEquals("secret1", body.getString("password"));
        assertEquals("tok1", body.getString("deviceToken"));
        // Each profile field is stored under its own key, with the number kept as text. The photo
        // path is stored prefixed with BASE_URL, so images/a.jpg becomes BASE_URL + images/a.jpg.
        String[][] stored = {{Constants.rollnumber, "KA01010001"}, {Constants.studentname, "Asha Rao"},
                {Constants.schoolname, "City School"}, {Constants.studentclass, "5"}, {Constants.city, "Mysore"},
                {Constants.email, "a@b.in"}, {Constants.mobileno, "9876543210"}, {Constants.image, Constants.BASE_URL + "images/a.jpg"}};
        for (String[] pair : stored) {
            assertEquals(pair[1], SharedPreference.getSharedPreferenceString(app, pair[0], null));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithoutPhotoStoresNoImageAndDrawerKeepsAddImage() throws Exception {
        // An empty imageURL is stored as an empty string without the BASE_URL prefix, and the
        // drawer then keeps its add_image placeholder.
        server.enqueue(loginAnswer(""));
        login("9876543210", "secret1");
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("", SharedPreference.getSharedPreferenceString(app, Constants.image, null));
        // Main is built from the very intent login started, so its drawer reads the preferences
        // just written.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ImageView photo = main.findViewById(R.id.profile_image);
        assertEquals(R.drawable.add_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginWithEmptyOrShortFieldsShowsErrorsAndSendsNothing() {
        // With both fields empty, each field gets its own error.
        login("", "");
        assertNotNull(field(R.id.mobile_number).getError());
        assertNotNull(field(R.id.password).getError());
        // A five-digit number fails the ten-digit rule, while secret1 leaves no password error.
        login("98765", "secret1");
        assertEquals("Mobile no should be of 10 digit", field(R.id.mobile_number).getError().toString());
        assertNull(field(R.id.password).getError());
        // Neither attempt reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedLoginShowsMessageAndFailedConnectionAToast() throws Exception {
        // A status 400 answer opens a message dialog showing the server's message.
        server.enqueue(TestSupport.json("{\"statusCode\":\"400\",\"message\":\"Invalid mobile number or password\"}"));
        login("9876543210", "wrong1");
        assertEquals("Invalid mobile number or password", view(waitForDialog(R.id.ok_button), R.id.message).getText().toString());
        // With the server down, the retry cannot connect, shows a toast starting with Connection
        // failed, and the screen stays open.
        server.shutdown();
        login("9876543210", "wrong1");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection failed"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordChecksOtpAndSetsNewPassword() throws Exception {
        activity.findViewById(R.id.forget_password).performClick();
        Dialog verify = waitForDialog(R.id.et_mobileno);
        EditText country = (EditText) verify.findViewById(R.id.etcountry);
        // The country field starts filled with India(+91). Clicking it adds a picker fragment
        // under the empty tag.
        assertEquals("India(+91)", country.getText().toString());
        country.performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("") != null);
        EditText mobile = (EditText) verify.findViewById(R.id.et_mobileno);
        // An empty number and a five-digit number are refused locally with different messages. The
        // dialog is then dismissed so forgotPassword opens a new one.
        verify.findViewById(R.id.submit).performClick();
        assertEquals("Mobile number required", mobile.getError().toString());
        mobile.setText("98765");
        verify.findViewById(R.id.submit).performClick();
        assertEquals("phone number must be 10 digit", mobile.getError().toString());
        verify.dismiss();

        // Status 200 leads to the OTP dialog, which shows the number the OTP went to.
        Dialog otp = forgotPassword("200", R.id.et_otp);
        assertEquals("9876543210", view(otp, R.id.ph_no).getText().toString());
        // The resend queues a second OTP, 5678, which the dialog must switch to.
        server.enqueue(TestSupport.json("{\"statusCode\":\"200\",\"otp\":\"5678\",\"mobileNumber\":9876543210}"));
        otp.findViewById(R.id.resend_otp).performClick();
        waitForToast("Otp Send successfully");
        assertEquals("/nof/genrateOTP/9876543210/false", server.takeRequest().getPath());
        view(otp, R.id.et_otp).setText("5678"); //the resent OTP is the one that counts
        // Typing the matching OTP advances by itself to the set-password dialog, with no submit
        // click.
        Dialog set = waitForDialog(R.id.et_pasword);
        assertFalse(otp.isShowing());

        EditText password = (EditText) set.findViewById(R.id.et_pasword);
        // The show-password toggle switches the field to plain text input.
        set.findViewById(R.id.show_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        password.setText("newpass");
        server.enqueue(TestSupport.json("{\"statusCode\":\"200\",\"message\":\"Password changed successfully\"}"));
        // The new password is posted to setPassword with the phone number from the earlier step,
        // and the dialog closes on success.
        set.findViewById(R.id.submit).performClick();
        waitForToast("Password changed successfully");
        RecordedRequest request = server.takeRequest();
        assertEquals("/nof/setPassword", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(9876543210L, body.getLong("phone"));
        assertEquals("newpass", body.getString("password"));
        assertFalse(set.isShowing());
    }

    @Test
    public void wrongOtpShowsErrorAndEmptyOrShortPasswordIsRefused() throws Exception {
        // A wrong four-digit OTP opens a message dialog, while the correct 1234 opens the password
        // dialog.
        EditText otp = (EditText) forgotPassword("200", R.id.et_otp).findViewById(R.id.et_otp);
        otp.setText("9999");
        assertEquals("Otp you entered is incorrect", view(waitForDialog(R.id.ok_button), R.id.message).getText().toString());
        otp.setText("1234");
        Dialog set = waitForDialog(R.id.et_pasword);
        EditText password = (EditText) set.findViewById(R.id.et_pasword);
        set.findViewById(R.id.submit).performClick();
        assertEquals("Must enter new Password", password.getError().toString());
        password.setText("abc12");
        set.findViewById(R.id.submit).performClick();
        assertEquals("Password length should be 6 character", password.getError().toString());
        // Only the OTP request reached the server. Both passwords were refused locally, e.g. abc12
        // has 5 characters, one short of 6.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void unregisteredNumberOffersRegisterOrCancel() throws Exception {
        // Status 400 opens a dialog with register and cancel buttons; cancel only closes it.
        Dialog dialog = forgotPassword("400", R.id.register);
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Register starts sign-up and finishes the login screen.
        forgotPassword("400", R.id.register).findViewById(R.id.register).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
