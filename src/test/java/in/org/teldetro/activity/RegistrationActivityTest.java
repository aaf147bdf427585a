package in.org.teldetro.activity;

import static in.org.teldetro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;

import in.org.teldetro.R;
import in.org.teldetro.TestSupport;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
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
public class RegistrationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Concurrent because the dispatcher writes from the server's thread while the test reads. Keys
     * are paths without /nof/, and values are the last body sent to each.
     */
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    private MockWebServer server;
    private RegistrationActivity screen;




    //the places backend: answers by path and keeps each request's body (path without /nof/ -> body)
    static MockWebServer places(Map<String, String> sent, String saveUserAnswer) throws Exception {
        MockWebServer server = TestSupport.startServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Stripping /nof/ lets the cases below match bare paths such as getState/1.
                String path = request.getPath().substring("/nof/".length());
                // A later request to the same path overwrites the body stored for it.
                sent.put(path, request.getBody().readUtf8());
                switch (path) {
                    case "getCountry": return TestSupport.answer("{'data':[{'id':1,'countryName':'India'},{'id':2,'countryName':'Nepal'}]}");
                    // Both country ids get the same two states, Delhi with id 7 and Karnataka with
                    // id 29.
                    case "getState/1": case "getState/2": return TestSupport.answer("{'data':[{'id':7,'stateName':'Delhi','stateCode':'DL'},{'id':29,'stateName':'Karnataka','stateCode':'KA'}]}");
                    case "getCity/29": return TestSupport.answer("{'data':[{'id':5,'cityName':'Bengaluru'},{'id':6,'cityName':'Mysuru'}]}");
                    case "getSchool/5": return TestSupport.answer("{'data':[{'id':11,'schoolName':'City School','schoolCode':'CS01'}]}");
                    case "addSchool": return TestSupport.answer("{'MessageCode':'200','Message':'School added','schoolCode':'NS02','schoolId':12}");
                    case "saveUser": return TestSupport.answer(saveUserAnswer);
                    // Any other path, e.g. getCity/7, gets a 404.
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        return server;
    }


    //sets the date in the picker that the field opens and presses its OK
    static void pickDate(AppCompatActivity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        // The field click must open a DatePickerDialog. Its month is zero-based, so 5 means June.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Calls the positive-button handler directly rather than clicking a button view.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    //waits until the add-school dialog's reloads were asked for, then lets their answers arrive
    static void awaitReload(MockWebServer server, int requests) throws InterruptedException {
        // The request count shows the reloads were sent. The 300 ms sleep lets their answers
        // arrive before idling the main looper delivers them.
        waitFor(() -> server.getRequestCount() == requests);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // saveUser answers an empty object in these tests.
        server = places(sent, "{}");
        // The stored number, email and device id prefill the form and are carried into the
        // submitted data.
        SharedPreference.setSharedPreferenceString(app, Constants.mobileno, "9876543210");
        SharedPreference.setSharedPreferenceString(app, Constants.email, "asha@example.com");
        SharedPreference.setSharedPreferenceString(app, Constants.deviceid, "dev42");
        screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void filledFormWithAnAddedSchoolOpensCompleteRegistrationWithItsData() throws Exception {
        assertEquals("9876543210", field(R.id.et_mobile_number).getText().toString());
        assertEquals("asha@example.com", field(R.id.et_email).getText().toString());
        // The first country in the list is filled in once the answer arrives.
        waitFor(() -> "India".equals(field(R.id.etcountry).getText().toString()));
        // Each pick requests the next list by id: Nepal (2) gives getState/2, Karnataka (29) gives
        // getCity/29, and Bengaluru (5) gives getSchool/5.
        TestSupport.pick(screen, R.id.etcountry, "Nepal");
        TestSupport.pick(screen, R.id.etstate, "Karnataka");
        TestSupport.pick(screen, R.id.etcity, "Bengaluru");
        // This school entry opens the add-school dialog.
        TestSupport.pick(screen, R.id.et_school, "Can't Find Your School");

        Dialog addSchool = ShadowDialog.getLatestDialog();
        addSchool.findViewById(R.id.add_button).performClick();
        // The empty add-school form is refused with a toast.
        assertEquals("Please fill mandatory field", ShadowToast.getTextOfLatestToast());
        awaitReload(server, 7); //the country, two state lists, the cities and the schools, then the dialog's reloads
        EditText schoolCity = addSchool.findViewById(R.id.etCity);
        // The dialog's own city pick, Mysuru with id 6, must leave the form's city as Bengaluru.
        TestSupport.pick(screen, schoolCity, "Mysuru");
        assertEquals("Mysuru", schoolCity.getText().toString());
        assertEquals("Bengaluru", field(R.id.etcity).getText().toString());
        ((EditText) addSchool.findViewById(R.id.school_name)).setText("New School");
        ((EditText) addSchool.findViewById(R.id.school_address)).setText("1 Main Road");
        addSchool.findViewById(R.id.add_button).performClick();
        waitFor(() -> "New School".equals(field(R.id.et_school).getText().toString()));
        // The posted school uses the dialog's city 6 with state 29.
        assertEquals("New School 1 Main Road 29 6", TestSupport.values(new JSONObject(sent.get("addSchool")), "schoolName schoolAddress stateId cityId"));
        // A count of 2 means Bengaluru and Mysuru appear once each, with no duplicates from a
        // repeated reload.
        assertEquals("the add-school dialog reloads the cities once", 2, TestSupport.list(screen, field(R.id.etcity)).getCount());
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("")).dismiss();

        TestSupport.pick(screen, R.id.et_class, "05");
        // Month 5 with day 15 shows as 15/06/2010 in the submitted data.
        pickDate(screen, R.id.et_dob, 2010, 5, 15);
        String[] typed = "Asha Rao Ravi Rao 560001 secret1 secret1".split(" ");
        int[] fields = {R.id.et_firstname, R.id.etlastname, R.id.et_fatherfirstname, R.id.etfatherlastname, R.id.et_pincode,
                R.id.et_password, R.id.et_reenterpasword};
        for (int i = 0; i < fields.length; i++) {
            field(fields[i]).setText(typed[i]);
        }
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.submit).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CompleteRegistrationActivity.class.getName(), next.getComponent().getClassName());
        // Gson turns the extra into JSON so its fields can be read by name.
        JSONObject data = new JSONObject(new Gson().toJson(next.getSerializableExtra("data")));
        assertEquals("Asha Rao Ravi Rao 15/06/2010 05 560001 9876543210 asha@example.com secret1 dev42", TestSupport.values(data,
                "firstName lastName fatherfirstname fatherLastName dateOfBirth studentclass zipCode phone email password deviceId"));
        // country holds Nepal's id 2. The school code and id come from the addSchool answer, NS02
        // and 12, not from the listed school.
        assertEquals("Nepal 2 Karnataka KA 29 Bengaluru 5 New School NS02 12",
                TestSupport.values(data, "countryName country stateName stateCode stateId cityName cityId schoolName schoolcode schoolId"));
    }

    @Test
    public void emptyFieldsAndAnUnderFourBirthDateAreRefusedAndTermsOpenInTheBrowser() throws Exception {
        // A date three years back is under the four-year minimum, so the field gets an error and
        // stays empty.
        pickDate(screen, R.id.datelayout, Calendar.getInstance().get(Calendar.YEAR) - 3, 0, 1);
        assertEquals("Minimum Age 4 Years.", field(R.id.et_dob).getError());
        assertEquals("", field(R.id.et_dob).getText().toString());

        // Submitting the empty form flags its fields and starts no activity.
        screen.findViewById(R.id.submit).performClick();
        assertNotNull(field(R.id.et_firstname).getError());
        assertNotNull(field(R.id.et_school).getError());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The terms link starts a browser VIEW intent for the terms page.
        screen.findViewById(R.id.tv_terms).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.foundation-site.example/terms.html", browser.getDataString());
    }
}
