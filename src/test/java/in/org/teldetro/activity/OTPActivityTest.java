/*
 * Tests the sign-up OTP screen, which is started with the expected OTP and the mobile number as
 * extras. The screen compares typed input against that OTP and can ask the server to resend one.
 * Each click is preceded by TestSupport's passClickLock. Resend answers are queued on the mock
 * server. The tests check that a new OTP replaces the old one, that an answer without statusCode
 * keeps the old one, and that an answer arriving after the activity is destroyed starts no
 * countdown.
 */
package in.org.teldetro.activity;

import static in.org.teldetro.TestSupport.passClickLock;
import static in.org.teldetro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.org.teldetro.R;
import in.org.teldetro.TestSupport;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private ActivityController<OTPActivity> controller;
    private OTPActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // 1234 is the OTP the screen accepts until a resend replaces it.
        Intent intent = new Intent(app, OTPActivity.class).putExtra("otp", "1234").putExtra("mobile_no", "9876543210");
        controller = Robolectric.buildActivity(OTPActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void submit(String otp) {
        ((EditText) screen.findViewById(R.id.et_otp)).setText(otp);
        passClickLock();
        screen.findViewById(R.id.submitotp).performClick();
    }

    //the server's answer to the resend that is then sent
    private void resend(String answer) {
        server.enqueue(TestSupport.answer(answer));
        passClickLock();
        screen.findViewById(R.id.resendotp).performClick();
    }

    @Test
    public void timerCountsDownAndBackOpensSignUp() {
        // After just over 30 seconds of main-looper time the timer shows 01:29, which fits a
        // two-minute countdown. Back then opens sign-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30250));
        assertEquals("01:29", ((TextView) screen.findViewById(R.id.timer)).getText().toString());
        passClickLock();
        screen.findViewById(R.id.backbuton).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOtpIsRefusedAndTheResentOneOpensRegistration() throws Exception {
        submit("0000");
        // The refusal toast appears straight away on submit, so no wait is needed.
        assertEquals("OTP entered is incorrect", ShadowToast.getTextOfLatestToast());

        resend("{'statusCode':'200','otp':'5678'}");
        waitFor(() -> "OTP sent successufully".equals(ShadowToast.getTextOfLatestToast()));
        // The resend path ends in true, unlike the forgot-password request on the login screen.
        assertEquals("/nof/genrateOTP/9876543210/true", server.takeRequest().getPath());

        // After the resend the first OTP no longer works.
        submit("1234");
        assertEquals("OTP entered is incorrect", ShadowToast.getTextOfLatestToast());
        submit("5678");
        assertEquals(RegistrationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendAnswerWithoutStatusKeepsTheOtp() throws Exception {
        // An answer without statusCode leaves 1234 valid. Waiting for the progress bar to hide
        // makes sure the answer was handled before submitting.
        resend("{'message':'try later'}");
        waitFor(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        submit("1234");
        assertEquals(RegistrationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendAnsweredAfterTheScreenIsGoneStartsNoTimer() throws Exception {
        resend("{'statusCode':'200','otp':'5678'}");
        // The activity is destroyed while the resend is still in flight.
        controller.pause().stop().destroy();
        waitFor(() -> "OTP sent successufully".equals(ShadowToast.getTextOfLatestToast()));
        server.takeRequest();
        // 121 seconds runs past the two-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertNull("no timer runs out and asks for another OTP", server.takeRequest(1, TimeUnit.SECONDS));
    }
}
