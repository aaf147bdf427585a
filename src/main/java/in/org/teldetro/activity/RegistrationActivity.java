/*
 * Collects a student's registration details, loads country, state, city and school choices from
 * the server as a cascade, validates the form through Saripaar annotations and passes the result
 * to CompleteRegistrationActivity. onCreate wires views and listeners, then requests countries.
 * Each response fills a name list and rebuilds a searchable dialog, and each pick in a dialog
 * resets the levels below it and requests the next level. The selected names, ids, state code and
 * school code live in activity fields that the network callbacks and dialog handlers share. On
 * submit they are gathered into one Data object. The last entry of the school list opens a dialog
 * that posts a new school and then selects it.
 */
package in.org.teldetro.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import in.org.teldetro.R;
import in.org.teldetro.pozo.CityData;
import in.org.teldetro.pozo.CityPozo;
import in.org.teldetro.pozo.CountryData;
import in.org.teldetro.pozo.CountryPozo;
import in.org.teldetro.pozo.Data;
import in.org.teldetro.pozo.SchoolData;
import in.org.teldetro.pozo.SchoolPozo;
import in.org.teldetro.pozo.StateData;
import in.org.teldetro.pozo.StatePozo;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.NetworkUtil;
import in.org.teldetro.util.SearchableListDialog;
import in.org.teldetro.util.SerchableSchoolListDialog;
import in.org.teldetro.util.SharedPreference;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener, Validator.ValidationListener {
    @NotEmpty
    EditText et_firstname;
    @NotEmpty
    EditText etlastname;
    @NotEmpty
    EditText et_fatherfirstname;
    @NotEmpty
    EditText etfatherlastname;
    @NotEmpty
    EditText et_dob;
    @NotEmpty
    EditText et_class;
    @NotEmpty
    EditText etcountry;
    @NotEmpty
    EditText etstate;
    @NotEmpty
    EditText etcity;
    @Length(max = 6, message = "Invalid pincode")
    @NotEmpty
    EditText et_pincode;
    @NotEmpty
    EditText et_mobile_number;
    @Email
    @NotEmpty
    EditText et_email;
    /**
     * Scheme ANY sets no character-class rule, so only the minimum of 6 characters applies.
     */
    @NotEmpty
    @Password(message = "Password must be 6 character long", min = 6, scheme = Password.Scheme.ANY)
    EditText et_password;
    @ConfirmPassword
    @NotEmpty
    EditText et_reenterpasword;
    @NotEmpty
    EditText et_mobile_code;
    @NotEmpty
    EditText et_school;

    /**
     * The box must be ticked; onValidationFailed shows this message as a toast because the view is
     * not an EditText.
     */
    @Checked(message = "Agree to the terms and services")
    CheckBox checkbox;
    TextView submit;
    LinearLayout backgroundlayout;
    RelativeLayout datelayout;
    TextView tv_mssage, tv_name, tv_father_name, tv_dob, tv_class, tv_country, tv_state, tv_city, tv_school, tv_pasword, tv_confrm_pasword, tv_agree, tv_terms, tv_pincode;
    /**
     * Values saved earlier in shared preferences; the mobile number and email prefill the form,
     * and the device id is sent only inside the submitted Data.
     */
    private String forwardmobileno, forwardemai, forwarddeviceid;
    private SearchableListDialog _searchableCountryListDialog;
    private SearchableListDialog _searchableStateListDialog;
    private SearchableListDialog _searchableCityListDialog;
    private SearchableListDialog _searchableSchoolCityListDialog;
    private SearchableListDialog _searchableClassListDialog;
    private SerchableSchoolListDialog _searchableSchoolListDialog;
    private Validator validator;
    private String studentclass;
    /**
     * Display names of the current selections, copied into Data next to their ids on submit.
     */
    private String country, state, city, school,schoolCode;
    /**
     * Ids looked up by name from the matching data list when an entry is picked; schoolcityid is
     * the city chosen inside the add-school dialog.
     */
    private int stateid, cityid, schoolId, schoolcityid;
    /**
     * Starts at 1, the same id setCountry uses when it auto-loads states for the preselected first
     * country.
     */
    private int countryid = 1;
    private List<CountryData> countrydata;
    private List<StateData> statedata;
    private List<CityData> citydata;
    private List<SchoolData> schooldata;
    /**
     * Name lists that feed the searchable dialogs; each response handler appends to them, so a
     * list must be replaced with a new one before its level is requested again.
     */
    List<String> countrylist;
    List<String> statelist;
    List<String> citylist;
    List<String> schoollist;
    private String statecode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Resets the stored sign-up status to "0" every time this screen is created.
        SharedPreference.setSharedPreferenceString(this, Constants.signupstatus, "0");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run first: the later calls use the views, the Validator and countrylist created
        // here.
        initview();
        settingfontstyle();
        settingdata();
        clickListener();
        // Without a connection no country request is made, so the country dialog stays null and
        // tapping its field does nothing.
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(RegistrationActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
        }else{
            countryApiCalling();
        }
        // Built regardless of network state because the class choices are fixed.
        setclass();
    }

    /**
     * Fills the class dialog with the two-digit strings "01" to "12"; the picked string is stored
     * as studentclass and shown in et_class.
     */
    private void setclass() {
        List<String> classlist=new ArrayList<>();
        classlist.add("01");
        classlist.add("02");
        classlist.add("03");
        classlist.add("04");
        classlist.add("05");
        classlist.add("06");
        classlist.add("07");
        classlist.add("08");
        classlist.add("09");
        classlist.add("10");
        classlist.add("11");
        classlist.add("12");


        _searchableClassListDialog = SearchableListDialog.newInstance(classlist);
        _searchableClassListDialog.setTitle("Select Class");
        _searchableClassListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                // Clears any earlier "required" error as soon as a value is chosen.
                et_class.setError(null);
                et_class.setText(item.toString());
                studentclass = item.toString();

            }
        });

    }

    /**
     * GETs the country list, maps the JSON to CountryPozo with Gson and appends each country name
     * to countrylist, which initview created, in response order.
     */
    private void countryApiCalling() {

        AndroidNetworking.get(Constants.BASE_URL + "getCountry")

                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String countryResponse = response.toString();
                        CountryPozo countryPozo = new Gson().fromJson(countryResponse, CountryPozo.class);
                        countrydata = countryPozo.getData();

                        for (int i = 0; i < countrydata.size(); i++) {
                            countrylist.add(countrydata.get(i).getCountryName());
                        }
                        // Index positions in countrylist follow countrydata, but later lookups
                        // match by name, not by position.
                        setCountry(countrylist);
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network or server error only a toast is shown; the country dialog
                        // is not created.
                        Toast.makeText(RegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Prefills contact fields from shared preferences; a missing key yields the empty string
     * default, leaving the field blank.
     */
    private void settingdata() {
        forwardmobileno = SharedPreference.getSharedPreferenceString(this, Constants.mobileno, "");
        forwardemai = SharedPreference.getSharedPreferenceString(this, Constants.email, "");
        forwarddeviceid = SharedPreference.getSharedPreferenceString(this, Constants.deviceid, "");
        et_mobile_number.setText(forwardmobileno);
        et_email.setText(forwardemai);
    }

    /**
     * Routes all listed views to onClick, and routes validation results to onValidationSucceeded
     * or onValidationFailed.
     */
    private void clickListener() {
        validator.setValidationListener(this);
        datelayout.setOnClickListener(this);
        et_dob.setOnClickListener(this);
        submit.setOnClickListener(this);
        etcountry.setOnClickListener(this);
        etstate.setOnClickListener(this);
        etcity.setOnClickListener(this);
        et_school.setOnClickListener(this);
        et_class.setOnClickListener(this);
        // Tapping empty background goes to onClick, which hides the keyboard.
        backgroundlayout.setOnClickListener(this);
        tv_terms.setOnClickListener(this);

    }



    private void initview() {
        et_firstname = findViewById(R.id.et_firstname);
        etlastname = findViewById(R.id.etlastname);
        et_fatherfirstname = findViewById(R.id.et_fatherfirstname);
        etfatherlastname = findViewById(R.id.etfatherlastname);
        et_dob = findViewById(R.id.et_dob);
        et_class = findViewById(R.id.et_class);
        etcountry = findViewById(R.id.etcountry);
        etstate = findViewById(R.id.etstate);
        etcity = findViewById(R.id.etcity);
        et_pincode = findViewById(R.id.et_pincode);

        et_mobile_number = findViewById(R.id.et_mobile_number);
        et_mobile_code = findViewById(R.id.et_mobile_code);
        et_email = findViewById(R.id.et_email);
        et_school = findViewById(R.id.et_school);
        et_password = findViewById(R.id.et_password);
        et_reenterpasword = findViewById(R.id.et_reenterpasword);
        checkbox = findViewById(R.id.checkbox);
        submit = findViewById(R.id.submit);
        backgroundlayout = findViewById(R.id.backgroundlayout);
        datelayout = findViewById(R.id.datelayout);
        tv_mssage = findViewById(R.id.tv_mssage);
        tv_name = findViewById(R.id.tv_name);
        tv_father_name = findViewById(R.id.tv_father_name);
        tv_dob = findViewById(R.id.tv_dob);
        tv_class = findViewById(R.id.tv_class);
        tv_country = findViewById(R.id.tv_country);
        tv_state = findViewById(R.id.tv_state);
        tv_city = findViewById(R.id.tv_city);
        tv_school = findViewById(R.id.tv_school);
        tv_pasword = findViewById(R.id.tv_pasword);
        tv_confrm_pasword = findViewById(R.id.tv_confrm_pasword);
        tv_agree = findViewById(R.id.tv_agree);
        tv_terms = findViewById(R.id.tv_terms);
        tv_pincode = findViewById(R.id.tv_pincode);
        // Created here so clickListener can attach the validation listener; the annotated fields
        // are read from this activity.
        validator = new Validator(this);
        // Must exist before the country response arrives, since countryApiCalling appends to it.
        countrylist=new ArrayList<>();
    }

    /**
     * Loads the Segoe UI asset once and applies it to the form's inputs and labels.
     */
    private void settingfontstyle() {
        Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
        et_firstname.setTypeface(mTypeFace);
        etlastname.setTypeface(mTypeFace);
        et_fatherfirstname.setTypeface(mTypeFace);
        etfatherlastname.setTypeface(mTypeFace);
        et_dob.setTypeface(mTypeFace);
        et_class.setTypeface(mTypeFace);
        etcountry.setTypeface(mTypeFace);
        etstate.setTypeface(mTypeFace);
        etcity.setTypeface(mTypeFace);
        et_pincode.setTypeface(mTypeFace);

        et_school.setTypeface(mTypeFace);
        et_password.setTypeface(mTypeFace);
        et_reenterpasword.setTypeface(mTypeFace);
        tv_mssage.setTypeface(mTypeFace);
        tv_name.setTypeface(mTypeFace);
        tv_father_name.setTypeface(mTypeFace);
        tv_dob.setTypeface(mTypeFace);
        tv_class.setTypeface(mTypeFace);
        tv_country.setTypeface(mTypeFace);
        tv_state.setTypeface(mTypeFace);
        tv_city.setTypeface(mTypeFace);
        tv_school.setTypeface(mTypeFace);
        tv_pasword.setTypeface(mTypeFace);
        tv_confrm_pasword.setTypeface(mTypeFace);
        tv_agree.setTypeface(mTypeFace);
        tv_terms.setTypeface(mTypeFace);
        tv_pincode.setTypeface(mTypeFace);

    }

    /**
     * Creates the country dialog, preselects the first country and requests its states. statelist
     * is replaced first because the state response appends to it.
     */
    private void setCountry(List countryList) {

        statelist=new ArrayList<>();
        _searchableCountryListDialog = SearchableListDialog.newInstance(countryList);
        _searchableCountryListDialog.setTitle("Select Country");
        // Assumes the response held at least one country; the first entry becomes both the shown
        // text and the country name.
        etcountry.setText(countryList.get(0).toString());
        country=(countryList.get(0).toString());
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(RegistrationActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
        }else{
            // Uses id 1, the initial countryid, for the automatic state load.
            stateApiCalling(1);
        }

        _searchableCountryListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // Replaces the lower-level name lists so responses for the new country do not
                // append to entries from the previous one.
                statelist=new ArrayList<>();
                citylist=new ArrayList<>();
                schoollist=new ArrayList<>();

                // Clears dependent fields so a state, city or school from another country cannot
                // remain selected.
                etstate.setText("");
                etcity.setText("");
                et_school.setText("");
                etcountry.setText(item.toString());
                country = item.toString();
                // Linear search by name; the first match sets countryid. If no name matches,
                // countryid keeps its previous value.
                for (int i = 0; i < countrydata.size(); i++) {
                    if (country.equals(countrydata.get(i).getCountryName())) {
                        countryid = countrydata.get(i).getId();
                        break;
                    }
                }

                if(!NetworkUtil.isNetworkConnected(RegistrationActivity.this)){
                    Toast.makeText(RegistrationActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                }else{
                    stateApiCalling(countryid);
                }
            }
        });
    }

    /**
     * GETs states for the given country id, appends their names to statelist and rebuilds the
     * state dialog. The caller must have reset statelist before this call.
     */
    private void stateApiCalling(int countryid) {

        AndroidNetworking.get(Constants.BASE_URL + "getState/" + countryid)

                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String stateResponse = response.toString();
                        StatePozo statePozo = new Gson().fromJson(stateResponse, StatePozo.class);
                        // statedata is replaced by each response and is what the state handler
                        // searches to turn a picked name into an id and code.
                        statedata = statePozo.getData();

                        for (int i = 0; i < statedata.size(); i++) {
                            statelist.add(statedata.get(i).getStateName());
                        }
                        setState(statelist);
                    }


                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(RegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the state dialog; a pick resets city and school, looks up the state's id and code,
     * and requests its cities.
     */
    private void setState(List statelist) {
        _searchableStateListDialog = SearchableListDialog.newInstance(statelist);
        _searchableStateListDialog.setTitle("Select State");
        _searchableStateListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                etstate.setError(null);
                // Nulling the lower dialogs makes taps on city and school do nothing until the new
                // city and school lists arrive.
                _searchableCityListDialog=null;
                _searchableSchoolListDialog=null;
                citylist=new ArrayList<>();
                schoollist=new ArrayList<>();

                etcity.setText("");
                et_school.setText("");
                etstate.setText(item.toString());
                state = item.toString();

                // stateid and statecode come from the same matched entry; statecode is later sent
                // in Data alongside the id.
                for (int i = 0; i < statedata.size(); i++) {
                    if (state.equals(statedata.get(i).getStateName())) {
                        stateid=(statedata.get(i).getId());
                        statecode=(statedata.get(i).getStateCode());
                        break;

                    }
                }

                if(!NetworkUtil.isNetworkConnected(RegistrationActivity.this)){
                    Toast.makeText(RegistrationActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                }else{
                    // The new citylist created above is what this response will append to.
                    cityApiCalling(stateid);
                }
            }
        });
    }

    /**
     * GETs cities for the given state id, appends names to citylist and rebuilds the city dialog.
     * citydata is replaced and is also searched by the add-school city dialog.
     */
    private void cityApiCalling(int stateid) {
        AndroidNetworking.get(Constants.BASE_URL + "getCity/" + stateid)

                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String cityResponse = response.toString();
                        CityPozo cityPozo = new Gson().fromJson(cityResponse, CityPozo.class);
                        citydata = cityPozo.getData();

                        for (int i = 0; i < citydata.size(); i++) {
                            citylist.add(citydata.get(i).getCityName());
                        }
                        setCity(citylist);
                    }


                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(RegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Builds the city dialog; a pick clears the school selection, finds the city id by name and
     * requests that city's schools.
     */
    private void setCity(List citylist) {
        _searchableCityListDialog = SearchableListDialog.newInstance(citylist);
        _searchableCityListDialog.setTitle("Select City");
        _searchableCityListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                etcity.setError(null);
                // Prevents choosing a school from the previous city while the new list loads.
                _searchableSchoolListDialog=null;
                schoollist=new ArrayList<>();
                et_school.setText("");
                etcity.setText(item.toString());
                city = item.toString();

                for (int i = 0; i < citydata.size(); i++) {
                    if (citydata.get(i).getCityName().equals(city)) {
                        cityid=(citydata.get(i).getId());
                        break;
                    }
                }

                if(!NetworkUtil.isNetworkConnected(RegistrationActivity.this)){
                    Toast.makeText(RegistrationActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                }else{
                    schoolApiCalling(cityid);
                }



            }
        });


    }

    /**
     * Unlike the other loaders it resets schoollist itself. The dialog, however, is built from the
     * SchoolData objects, not from these names.
     */
    private void schoolApiCalling(int cityid) {
        schoollist=new ArrayList<>();
        AndroidNetworking.get(Constants.BASE_URL + "getSchool/" + cityid)

                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String schoolResponse = response.toString();
                        SchoolPozo schoolPozo = new Gson().fromJson(schoolResponse, SchoolPozo.class);
                        schooldata = schoolPozo.getData();

                        for (int i = 0; i < schooldata.size(); i++) {
                            schoollist.add(schooldata.get(i).getSchoolName());
                        }
                        // The cityid captured by this request is handed on so the add-school
                        // dialog defaults to the same city.
                        setSchool(schooldata,cityid);
                    }


                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(RegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Appends a sentinel entry that has only a name, then builds the school dialog from the
     * SchoolData objects. The sentinel is recognised later by comparing names, not by position.
     */
    private void setSchool(final List<SchoolData> schooldata, final int cityid) {

        // Extra entry at the end of the list that lets the user add a missing school
        SchoolData schoolData = new SchoolData();
        if (!schooldata.contains("Can't Find Your School")){
            schoolData.setSchoolName("Can't Find Your School");
            schooldata.add(schoolData);
        }

        _searchableSchoolListDialog = SerchableSchoolListDialog.newInstance(schooldata);
        _searchableSchoolListDialog.setTitle("Select School");


        _searchableSchoolListDialog.setOnSearchableItemClickListener(new SerchableSchoolListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(SchoolData item, int position) {
                // Choosing the sentinel opens the add-school form instead of selecting a school.
                if (item.getSchoolName().equals("Can't Find Your School")) {
                    final Dialog dialog = new Dialog(RegistrationActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.add_school_dialog);
                    // Copies the dialog's window attributes, then widens it to full screen width,
                    // sizes its height to the content and centres it.
                    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(layoutParams);

                    TextView tv_add_school=dialog.findViewById(R.id.tv_add_school);
                    final EditText school_name = dialog.findViewById(R.id.school_name);
                    final EditText school_address = dialog.findViewById(R.id.school_address);
                    final TextView add_button = dialog.findViewById(R.id.add_button);
                    final EditText cityField = dialog.findViewById(R.id.etCity);
                    final EditText school_code = dialog.findViewById(R.id.school_code);

                    Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
                    school_name.setTypeface(mTypeFace);
                    school_address.setTypeface(mTypeFace);
                    add_button.setTypeface(mTypeFace);
                    tv_add_school.setTypeface(mTypeFace);
                    // Defaults the new school's city to the one whose schools were listed; picking
                    // another city in this dialog overwrites it via setcitydialog.
                    schoolcityid = cityid;
                    // Built from the current citylist before the reload below replaces that field
                    // with a new list.
                    setcitydialog(citylist, cityField);
                    cityField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_searchableSchoolCityListDialog != null) {
                                _searchableSchoolCityListDialog.show(getSupportFragmentManager(), "");
                            }
                        }
                    });

                    // Reloads schools and cities: the school response rebuilds the main school
                    // dialog, and the city response rebuilds the main city dialog through setCity.
                    if(!NetworkUtil.isNetworkConnected(RegistrationActivity.this)){
                        Toast.makeText(RegistrationActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                    }else{
                        schoolApiCalling(cityid);
                        citylist=new ArrayList<>();
                        cityApiCalling(stateid);
                    }

                    add_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the keyboard before validating so any toast shown below is
                            // visible.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(add_button.getWindowToken(), 0);
                            String schoolName = school_name.getText().toString();
                            String schoolAddress = school_address.getText().toString();
                            school_code.getText().toString();
                            // School name and address are both mandatory; otherwise a toast is
                            // shown and the dialog stays open.
                            if(schoolName!=null && !schoolName.equals("") && schoolAddress!=null && !schoolAddress.equals("")){
                                if(!NetworkUtil.isNetworkConnected(RegistrationActivity.this)){
                                    Toast.makeText(RegistrationActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                                }else{
                                    // Sends the current stateid and schoolcityid, so the new
                                    // school is filed under the city chosen in this dialog.
                                    ApiCallingAddSchool(schoolName, stateid, dialog,schoolcityid,schoolAddress);
                                }

                            }else{
                                Toast.makeText(RegistrationActivity.this,"Please fill mandatory field",Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    dialog.show();
                } else {
                    // A normal pick stores the name, server school code and id that
                    // onValidationSucceeded later puts into Data.
                    et_school.setError(null);
                    et_school.setText(item.getSchoolName());
                    school = item.getSchoolName();
                    schoolCode =item.getSchoolCode();
                    schoolId = item.getId();
                }
            }
        });

    }

    /**
     * POSTs the new school as JSON built by Gson from Data, with an empty latest student code. On
     * MessageCode "200" it closes the dialog, selects the new school and reloads that city's
     * school list.
     */
    private void ApiCallingAddSchool(final String schoolName, int stateid, final Dialog dialog, final int cityId, String schoolAddress) {


        Data data=new Data();
        data.setSchoolName(schoolName);
        data.setStateId(stateid);
        data.setCityId(cityId);
        data.setLatestStudentCode("");
        data.setSchoolAddress(schoolAddress);

        String schoolJson=new Gson().toJson(data);
        AndroidNetworking.post(Constants.BASE_URL + "addSchool")

                .setContentType("application/json; charset=utf-8")
                .addStringBody(schoolJson)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Parsed response values; they stay null if their key is missing.
                    public String message;
                    public String messagecode;

                    @Override
                    public void onResponse(JSONObject response) {
                        // Keys are read in order, so the first missing key throws and skips every
                        // later assignment. schoolCode and schoolId are written to the activity
                        // before the message code is checked.
                        try {
                            messagecode=response.getString("MessageCode");
                            message=response.getString("Message");
                            schoolCode=response.getString("schoolCode");
                            schoolId=response.getInt("schoolId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Comparing from the literal side treats a null messagecode as failure
                        // without throwing. Any other code leaves the dialog open and shows
                        // nothing.
                        if("200".equals(messagecode)){
                            et_school.setError(null);
                            Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            et_school.setText(schoolName);
                            school=schoolName;
                            if (!NetworkUtil.isNetworkConnected(RegistrationActivity.this)) {
                                Toast.makeText(RegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                            } else {
                                // Reloads the list for cityId, the city chosen in the dialog, so
                                // the main school dialog now lists that city's schools.
                                schoolApiCalling(cityId);
                            }
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(RegistrationActivity.this, anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }











    /**
     * Builds the city dialog used inside the add-school form. A pick writes the name into the
     * given field and sets schoolcityid to the first citydata entry with that name; the main
     * cityid is not touched.
     */
    public void setcitydialog(List citylist, final EditText etCity) {
        _searchableSchoolCityListDialog = SearchableListDialog.newInstance(citylist);
        _searchableSchoolCityListDialog.setTitle("Select City");

        _searchableSchoolCityListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                etCity.setText(item.toString());
                String selectedCity = item.toString();

                for (int i = 0; i < citydata.size(); i++) {
                    if (selectedCity.equals(citydata.get(i).getCityName())) {
                        schoolcityid=(citydata.get(i).getId());
                        break;
                    }
                }


            }
        });


    }

    /**
     * Dispatches by view id. Each list dialog is shown only when it is non-null, which means its
     * data has already loaded.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.et_class:
                if (_searchableClassListDialog != null) {
                    _searchableClassListDialog.show(getSupportFragmentManager(), "");
                }
                break;
            case R.id.etcountry:
                if (_searchableCountryListDialog != null) {
                    _searchableCountryListDialog.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.etstate:
                if (_searchableStateListDialog != null) {
                    _searchableStateListDialog.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.etcity:
                if (_searchableCityListDialog != null) {
                    _searchableCityListDialog.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.et_school:
                if (_searchableSchoolListDialog != null) {
                    _searchableSchoolListDialog.show(getSupportFragmentManager(), "");
                }
                break;
            // Tapping the date row opens the same date picker as tapping the field itself.
            case R.id.datelayout:
                NetworkUtil.hideSoftKeyboard(RegistrationActivity.this);

                try {

                    // Defaults to today. When et_dob already holds a dd/MM/yyyy date, the picker
                    // opens at that date instead.
                    final Calendar c = Calendar.getInstance();
                    String dob = et_dob.getText().toString();
                    if (!dob.isEmpty())
                        c.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(dob.trim()).getTime());
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // date picker dialog
                    DatePickerDialog picker = new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    // DatePicker months are 0-based, so 1 is added. For example,
                                    // monthOfYear 2 and dayOfMonth 5 become "03" and "05", giving
                                    // "05/03/" followed by the year.
                                    int monthNumber = monthOfYear + 1;
                                    String monthNew = String.valueOf(monthNumber);
                                    String dayNew = String.valueOf(dayOfMonth);

                                    if (monthNumber < 10) {
                                        monthNew = "0" + monthNew;
                                    }
                                    if (dayOfMonth < 10) {
                                        dayNew = "0" + dayOfMonth;
                                    }
                                    String selectedDate = dayNew + "/" + monthNew + "/" + year;
                                    // Only dates giving an age of at least 4 are written;
                                    // otherwise validatedate shows the error and the field keeps
                                    // its old text.
                                    if (validatedate(selectedDate))
                                        et_dob.setText(selectedDate);

                                }
                            }, year, month, day);
                    // Blocks future dates in the picker.
                    picker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    picker.show();
                } catch (ParseException e) {

                }
                break;

            // Same picker flow as the date row case.
            case R.id.et_dob:

                NetworkUtil.hideSoftKeyboard(RegistrationActivity.this);

                try {

                    final Calendar c = Calendar.getInstance();
                    String dob = et_dob.getText().toString();
                    if (!dob.isEmpty())
                        c.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(dob.trim()).getTime());
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // date picker dialog
                    DatePickerDialog picker = new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    int monthNumber = monthOfYear + 1;
                                    String monthNew = String.valueOf(monthNumber);
                                    String dayNew = String.valueOf(dayOfMonth);

                                    if (monthNumber < 10) {
                                        monthNew = "0" + monthNew;
                                    }
                                    if (dayOfMonth < 10) {
                                        dayNew = "0" + dayOfMonth;
                                    }
                                    String selectedDate = dayNew + "/" + monthNew + "/" + year;
                                    // Rejected dates leave the field unchanged; validatedate has
                                    // already set the error.
                                    if (validatedate(selectedDate)) {
                                        et_dob.setText(selectedDate);

                                    }

                                }
                            }, year, month, day);
                    picker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    picker.show();
                } catch (ParseException e) {

                }
                break;
            // Hides the keyboard when the background is tapped.
            case R.id.backgroundlayout:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(backgroundlayout.getWindowToken(), 0);
                break;

            case R.id.tv_terms:
                // Opens the terms page with ACTION_VIEW, so the system chooses the app that shows
                // it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.foundation-site.example/terms.html"));
                startActivity(i);


                break;

            case R.id.submit:
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(submit.getWindowToken(), 0);
                // Runs all annotation checks; the result arrives through onValidationSucceeded or
                // onValidationFailed.
                validator.validate();
                break;
        }


    }

    /**
     * Parses dd/MM/yyyy and requires an age of at least 4 from getAge. It sets or clears the error
     * on et_dob as a side effect, so callers only need the boolean result.
     */
    private boolean validatedate(String selecteddate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date strDate=null;
        try {
            strDate = sdf.parse(selecteddate.trim());
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(strDate.getTime());
            // Calendar.MONTH is passed unchanged, still 0-based, which matches the month getAge
            // passes to Calendar.set.
            int age = getAge(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
            Log.d("", "Age Calculated: " + age);
            // An age under 4 fails with both an inline error and a toast.
            if (age<4) {
                et_dob.setError("Minimum Age 4 Years.");
                et_dob.requestFocus();
                Toast.makeText(RegistrationActivity.this, "Minimum Age 4 Years.", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                et_dob.setError(null);
            }

        } catch (ParseException e) {
            Log.e("", "Exception while validating DOB: " + e.getMessage());
            et_dob.setError("Date Invalid.");
            et_dob.requestFocus();
            return false;
        }
        Log.d("", "dob not null.");
        et_dob.setError(null);
        return true;
    }

    /**
     * Subtracts the birth year from the current year, then takes one away if today's day-of-year
     * is earlier than the birthday's. Example: a 5-year difference with today at day 70 and the
     * birthday at day 227 gives 4.
     */
    public static int getAge(int year, int month, int day) {

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar.set takes a 0-based month; hours and minutes stay at the current time, which
        // does not affect the year and day-of-year comparison.
        dob.set(year, month, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age;
    }


    /**
     * Runs only after every annotation passes. The birth date is checked again because the field
     * could hold a date that was never validated by the picker.
     */
    @Override
    public void onValidationSucceeded() {
        String dob= et_dob.getText().toString();
        if(validatedate(dob)){
            String firstname=et_firstname.getText().toString();
            String lastname=etlastname.getText().toString();
            String fatherfirstname=et_fatherfirstname.getText().toString();
            String fatherlastname=etfatherlastname.getText().toString();
            String pincode=et_pincode.getText().toString();
            String mobileno=et_mobile_number.getText().toString();
            String email=et_email.getText().toString();
            String password=et_password.getText().toString();

            // The mobile field is guarded only by @NotEmpty, so anything other than an optionally
            // signed run of digits throws NumberFormatException here.
            BigInteger phone = new BigInteger(mobileno);

            // Carries both ids and display names; state, school and city ids are set twice through
            // two different setters.
            Data data=new Data();
            data.setFirstName(firstname);
            data.setLastName(lastname);
            data.setFatherfirstname(fatherfirstname);
            data.setFatherLastName(fatherlastname);
            data.setDateOfBirth(dob);
            data.setStudentclass(studentclass);
            data.setCountry(countryid);
            data.setState(stateid);
            data.setStateCode(statecode);
            data.setCity(cityid);
            data.setSchool(schoolId);
            data.setZipCode(pincode);
            data.setPhone(phone);
            data.setEmail(email);
            // The mobile number doubles as the username.
            data.setUserName(mobileno);
            data.setPassword(password);
            data.setDeviceId(forwarddeviceid);
            data.setSchoolcode(schoolCode);

            data.setStateId(stateid);
            data.setSchoolId(schoolId);
            data.setCityId(cityid);

            data.setCityName(city);
            data.setCountryName(country);
            data.setStateName(state);
            data.setSchoolName(school);

            // putExtra with an object requires Data to be Serializable or Parcelable. finish()
            // removes this screen, so back navigation does not return to the form.
            Intent intent=new Intent(this,CompleteRegistrationActivity.class);
            intent.putExtra("data",data);
            startActivity(intent);
            finish();
        }


    }


    /**
     * Each failing view gets its collated message, which joins the messages of every rule it
     * broke. EditTexts show it inline, and any other view, such as the checkbox, shows it as a
     * long toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);

            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }


    private void bindevent() {

    }
}
