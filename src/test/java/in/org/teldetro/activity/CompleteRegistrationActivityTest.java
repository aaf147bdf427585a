/*
 * Robolectric tests for the registration confirmation screen, run against a local mock backend
 * from RegistrationActivityTest.places. The backend fills sent with request bodies under keys such
 * as saveUser and getState/2. open builds a Data form with Gson and hands it to the screen as the
 * "data" extra. start can unlock editing and change the name and class, then presses Generate roll
 * no and waits for the saveUser request. tearDown shuts the server after each test.
 */
package in.org.teldetro.activity;

import static in.org.teldetro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import in.org.teldetro.R;
import in.org.teldetro.TestSupport;
import in.org.teldetro.pozo.Data;
import in.org.teldetro.util.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompleteRegistrationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A concurrent map because the server's thread writes to it while the test thread polls it in
     * waitFor.
     */
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    private MockWebServer server;
    private CompleteRegistrationActivity screen;

    //opens the screen as RegistrationActivity does, with what was entered there
    private void open(String saveUserAnswer) throws Exception {
        server = RegistrationActivityTest.places(sent, saveUserAnswer);
        // Gson parses leniently here, accepting unquoted keys and values and single-quoted
        // strings; phone 9876543210 is a bare number that becomes a BigInteger.
        Data data = new Gson().fromJson("{firstName:Asha,lastName:Rao,fatherfirstname:Ravi,fatherLastName:Rao,dateOfBirth:'15/06/2010',"
                + "studentclass:'05',zipCode:'560001',phone:9876543210,email:'asha@example.com',password:secret1,deviceId:dev42,"
                + "country:2,countryName:Nepal,stateName:Karnataka,stateCode:KA,stateId:29,cityName:Bengaluru,cityId:5,"
                + "schoolName:'City School',schoolcode:CS01,schoolId:11}", Data.class);
        screen = Robolectric.buildActivity(CompleteRegistrationActivity.class,
                new Intent(app, CompleteRegistrationActivity.class).putExtra("data", data)).setup().get();
    }

    //opens the screen and sends Generate roll no
    private void start(String saveUserAnswer, boolean edit) throws Exception {
        open(saveUserAnswer);

        EditText name = screen.findViewById(R.id.et_firstname);
        assertEquals("Asha", name.getText().toString());
        assertFalse(name.isFocusable());
        if (edit) {
            screen.findViewById(R.id.edit_detail).performClick();
            assertTrue(name.isFocusable());
            name.setText("Asha K");
            TestSupport.pick(screen, R.id.et_class, "06");
        } else {
            screen.findViewById(R.id.et_class).performClick();
            // With editing locked, tapping the class field opens no picker, so no fragment with
            // tag "" appears.
            assertNull(screen.getSupportFragmentManager().findFragmentByTag(""));
        }
        screen.findViewById(R.id.generate_roll_no).performClick();
        // Returns once the server has recorded the request body; each test then checks the
        // screen's reaction to the answer.
        waitFor(() -> sent.containsKey("saveUser"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void editedDetailsAreSavedAndTheRollNumberStoredBeforeMain() throws Exception {
        start("{'messageCode':'200','message':'Register Succesful','rollNumber':'KACS01060001','name':'Asha K Rao',"
                + "'school':'City School','class':'06','city':'Bengaluru','emailId':'asha@example.com','mobileNumber':'9876543210'}", true);
        // The next activity starts only after the answer is handled on the main looper, so the
        // test waits for it rather than asserting at once.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the states listed are those of the registered country", sent.containsKey("getState/2"));

        // The form's date 15/06/2010 goes out as 2010-06-15, and the edited name and class (Asha
        // K, 06) replace the originals. stateId 29, cityId 5 and schoolId 11 go out as state, city
        // and school.
        assertEquals("Asha K Rao Ravi Rao 2010-06-15 06 560001 2 29 KA 5 11 CS01 9876543210 asha@example.com secret1 dev42",
                TestSupport.values(new JSONObject(sent.get("saveUser")), "firstName lastName fatherfirstname fatherLastName"
                        + " dateOfBirth studentclass zipCode country state stateCode city school schoolcode phone email password deviceId"));
        // The roll number KACS01060001 appears only in the server's answer, so finding it stored
        // shows the answer's fields were saved.
        assertEquals("KACS01060001 Asha K Rao City School 06 Bengaluru asha@example.com 9876543210", TestSupport.stored(
                Constants.rollnumber, Constants.studentname, Constants.schoolname, Constants.studentclass, Constants.city, Constants.email, Constants.mobileno));
    }

    @Test
    public void addedSchoolTakesTheCityPickedInItsDialog() throws Exception {
        open("{}");
        screen.findViewById(R.id.edit_detail).performClick();
        TestSupport.pick(screen, R.id.et_city, "Bengaluru");
        // Picking this entry in the school list opens the add-school dialog instead of choosing a
        // school.
        TestSupport.pick(screen, R.id.et_school, "Can't Find Your School");
        Dialog addSchool = ShadowDialog.getLatestDialog();
        RegistrationActivityTest.awaitReload(server, 7); //four lists on opening, the picked city's schools, then the dialog's reloads
        assertFalse("the dialog reloads the cities of the registered state", sent.containsKey("getCity/-1"));
        EditText schoolCity = addSchool.findViewById(R.id.etCity);
        TestSupport.pick(screen, schoolCity, "Mysuru");
        // Picking Mysuru inside the dialog must leave the form's own city field at Bengaluru.
        assertEquals("Bengaluru", ((EditText) screen.findViewById(R.id.et_city)).getText().toString());

        ((EditText) addSchool.findViewById(R.id.school_name)).setText("New School");
        ((EditText) addSchool.findViewById(R.id.school_address)).setText("1 Main Road");
        addSchool.findViewById(R.id.add_button).performClick();
        waitFor(() -> sent.containsKey("addSchool"));
        // The school is added under the form's state 29 and the dialog's city 6 (Mysuru), not the
        // form's city 5.
        assertEquals("New School 29 6", TestSupport.values(new JSONObject(sent.get("addSchool")), "schoolName stateId cityId"));
        // The form's city picker must still list exactly two entries; a duplicated load would show
        // more.
        assertEquals("the dialog reloads the cities once", 2, TestSupport.list(screen, screen.findViewById(R.id.et_city)).getCount());
    }

    @Test
    public void refusedRegistrationShowsTheServersMessage() throws Exception {
        // A 400 messageCode is a refusal, and the server's message text is expected in a dialog.
        start("{'messageCode':'400','message':'Mobile number already registered'}", false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("Mobile number already registered", message.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
