package in.org.teldetro.activity;

import static in.org.teldetro.TestSupport.answer;
import static in.org.teldetro.TestSupport.passClickLock;
import static in.org.teldetro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import in.org.teldetro.R;
import in.org.teldetro.TestSupport;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private SignUpActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void proceed(String mobile, String email) {
        field(R.id.et_mobileno).setText(mobile);
        field(R.id.etemailid).setText(email);
        field(R.id.et_mobileno).setError(null);
        field(R.id.etemailid).setError(null);
        passClickLock();
        screen.findViewById(R.id.proceed).performClick();
    }

    @Test
    public void loginSignUpOpensRegistrationForAHalfDoneSignUpElseSignUp() {
        for (String status : new String[]{"", "1", "0"}) {
            SharedPreference.setSharedPreferenceString(app, Constants.signupstatus, status);
            Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.signup).performClick();
            assertEquals(status.equals("0") ? RegistrationActivity.class.getName() : SignUpActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void countryPickerAndFieldErrors() throws Exception {
        field(R.id.etcountry).setText("");
        passClickLock();
        TestSupport.pick(screen, R.id.etcountry, "India(+91)");
        assertEquals("India(+91)", field(R.id.etcountry).getText().toString());

        proceed("", "");
        assertEquals("Please enter your mobile no to generate the OTP.", field(R.id.et_mobileno).getError());
        proceed("98765", "not-an-email");
        assertEquals("Incorrect email address, please enter the correct email address.", field(R.id.etemailid).getError());
        assertEquals("Incorrect mobile number, please enter the correct mobile number", field(R.id.et_mobileno).getError());
        proceed("98765", "asha@example.com");
        assertEquals("Incorrect mobile number, please enter the correct mobile number", field(R.id.et_mobileno).getError());
        proceed("98765", "asha.k@Mail-2.school.example.in");
        assertNull("a domain with a subdomain, digits, hyphen and capitals is an email address", field(R.id.etemailid).getError());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void newDeviceStoresTheSignUpAndOpensOtpWithTheIssuedOtp() throws Exception {
        server.enqueue(answer("{'MessageCode':'400','Message':'Not registered'}"));
        server.enqueue(answer("{'statusCode':'200','otp':'4711'}"));
        proceed("9876543210", "asha@example.com");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals("/nof/checkDeviceId/dev42/9876543210", server.takeRequest().getPath());
        assertEquals("/nof/genrateOTP/9876543210/true", server.takeRequest().getPath());
        assertEquals("9876543210 asha@example.com dev42", TestSupport.stored(Constants.mobileno, Constants.email, Constants.deviceid));
        Intent otp = shadowOf(app).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("4711", otp.getStringExtra("otp"));
        assertEquals("9876543210", otp.getStringExtra("mobile_no"));
    }

    @Test
    public void registeredDeviceShowsTheServersMessage() throws Exception {
        server.enqueue(answer("{'MessageCode':'200','Message':'Device already registered'}"));
        proceed("9876543210", "asha@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("Device already registered", message.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
