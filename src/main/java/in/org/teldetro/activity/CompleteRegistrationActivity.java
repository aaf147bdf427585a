/*
 * Lets a user review and finish a student registration whose earlier values arrive as a serialized
 * Data extra, then submits it to the saveUser endpoint. On start it fills the form from that Data
 * and, when online, fetches countries, states, cities and schools for the stored ids so the
 * searchable pickers are ready. Picking a country, state or city clears the fields below it and
 * fetches the next level by id. The pickers therefore form a cascade that shares the name-list and
 * id fields. Generate runs Saripaar validation, then an age check, then the save request, which on
 * success stores the returned profile in shared preferences and opens MainActivity.
 */
package in.org.teldetro.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the Generate, Edit Details and background views and later for
 * the picker fields, and as the Saripaar listener, so validator.validate() ends in
 * onValidationSucceeded or onValidationFailed.
 */
public class CompleteRegistrationActivity extends AppCompatActivity implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Saripaar reads these annotations through the Validator built in initview; each annotated
     * field must hold text when Generate is tapped, or onValidationFailed puts an error on it.
     */
    @NotEmpty
    EditText et_firstname;
    @NotEmpty
    EditText et_lastname;
    @NotEmpty
    EditText et_fatherfirstname;
    @NotEmpty
    EditText et_fatherlastname;
    @NotEmpty
    EditText et_dob;
    @NotEmpty
    EditText et_class;
    @NotEmpty
    EditText et_country;
    @NotEmpty
    EditText et_state;
    @NotEmpty
    EditText et_city;
    /**
     * On top of being non-empty, the pincode may hold at most 6 characters; a 7-character entry
     * fails with the message given here.
     */
    @Length(max = 6, message = "Invalid pincode")
    @NotEmpty
    EditText et_pincode;
    @NotEmpty
    EditText et_school;
    TextView generate_roll_no, edit_detail;
    ProgressBar progressbar;
    LinearLayout backgroundlayout;
    RelativeLayout datelayout;
    TextView calender_icon;

    TextView tv_name, tv_father_name, tv_dob, tv_class, tv_country, tv_state, tv_city, tv_school, tv_pincode;
    /**
     * Registration values handed in by the caller. They supply the initial form contents, the ids
     * for the first fetches, and every fallback used when the user has not picked a new value on
     * this screen.
     */
    Data data;

    /**
     * Each picker is rebuilt when its data arrives. While a picker is null, a tap on its field
     * does nothing, and the state and city handlers null the pickers below them so old choices
     * cannot be made before fresh data comes in.
     */
    private SearchableListDialog _searchableClassListDialog;
    private SearchableListDialog _searchableCountryListDialog;
    private SearchableListDialog _searchableStateListDialog;
    private SearchableListDialog _searchableCityListDialog;
    /**
     * City picker used only inside the add-school dialog; its choice changes schoolcityid and the
     * dialog's own field, not the main form's city.
     */
    private SearchableListDialog _searchableSchoolCityListDialog;
    private SerchableSchoolListDialog _searchableSchoolListDialog;

    /**
     * Name lists behind the pickers. Fetch callbacks append to whatever list object the field
     * holds at that moment, so selection handlers replace them with new lists before the next
     * fetch to keep old and new names apart.
     */
    private List<String> countrylist, statelist, citylist, schoollist;

    /**
     * Full records from the last fetch of each level, searched by name to recover the id or code
     * of the item the user picked.
     */
    private List<CountryData> countrydata;
    private List<StateData> statedata;
    private List<CityData> citydata;
    private List<SchoolData> schooldata;

    /**
     * Hold the latest picks. At submit, ApiCalling replaces a null or empty statecode or
     * schoolCode with the value from data.
     */
    private String studentclass, country, state, city, school, statecode, schoolCode = null;

    /**
     * -1 means nothing was picked for that level on this screen; ApiCalling and
     * ApiCallingAddSchool then send the matching id from data instead.
     */
    private int stateid = -1;
    private int schoolId = -1;
    private int cityid = -1;
    private int countryid = -1;
    /**
     * City id sent with a newly added school. It starts as the city whose schools were listed and
     * changes only through the add-school city picker.
     */
    private int schoolcityid = -1;

    private Validator validator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_registration);
        Intent intent = getIntent();
        if (intent != null) {
            data = (Data) intent.getSerializableExtra("data");
        }
        // initview has to run first: it binds the views, creates the empty name lists the fetch
        // callbacks append to, and creates the validator that clickListner registers with.
        initview();
        settingfont();
        // The class text is set here before bindEvent attaches its watcher, so the stored class is
        // shown without the 1 to 12 range check.
        settingdata();
        bindEvent();
        // The picker fields get a null listener here; they become tap targets only after Edit
        // Details attaches one.
        clickListner();


        if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
            Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
        } else {
            // The four fetches run at once and may finish in any order. Each one builds its picker
            // from the ids stored in data, so the user can change one level without first
            // reselecting the levels above it.
            countryApiCalling();
            stateApiCalling(data.getCountry());
            cityApiCalling(data.getStateId());
            schoolApiCalling(data.getCityId());
        }


        // The class picker uses a fixed list, so it is built whether or not the device is online.
        setclass();
    }


    /**
     * Builds the class picker from the fixed two-digit labels 01 to 12. A pick clears any error
     * and fills et_class, and the watcher from bindEvent then checks the new text.
     */
    private void setclass() {
        List<String> classlist = new ArrayList<>();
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
                et_class.setError(null);
                et_class.setText(item.toString());
                studentclass = item.toString();
            }
        });
    }


    /**
     * Watches every edit of et_class and puts an error on values outside 1 to 12. It only sets the
     * error text; it does not block typing or submission by itself.
     */
    private void bindEvent() {
        et_class.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String classname = s.toString();
                // An empty field is skipped, so clearing the class leaves no range error on it.
                if ((classname != null) && !classname.equals("")) {

                    // Text longer than three characters is rejected before parsing. Shorter text
                    // goes to parseInt, so "07" gives 7 and passes, while "0" or "13" gets the
                    // error.
                    if (classname.length() > 3) {
                        et_class.setError("Your class should be between 1 to 12");
                    } else {
                        int stdclass = Integer.parseInt(classname);
                        if (stdclass <= 0 || stdclass >= 13) {
                            et_class.setError("Your class should be between 1 to 12");
                        }
                    }


                }
            }
        });
    }


    /**
     * Fetches all countries, keeps the records in countrydata, appends each name to countrylist in
     * server order, and then builds the country picker from that list.
     */
    private void countryApiCalling() {
        AndroidNetworking.get(Constants.BASE_URL + "getCountry")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = new Gson();
                        // Gson maps the JSON body onto CountryPozo, and getData returns the
                        // country records whose names fill the picker.
                        CountryPozo pozo = gson.fromJson(response.toString(), CountryPozo.class);
                        countrydata = pozo.getData();
                        for (int i = 0; i < countrydata.size(); i++) {
                            countrylist.add(countrydata.get(i).getCountryName());
                        }
                        setCountry(countrylist);
                    }

                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(CompleteRegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the country picker. Choosing a country clears the state, city and school text and
     * lists, finds the country id by name, and requests that country's states.
     */
    private void setCountry(List<String> countrylist) {

        _searchableCountryListDialog = SearchableListDialog.newInstance(countrylist);
        _searchableCountryListDialog.setTitle("Select Country");
        // statelist is replaced as soon as the picker is built, so state names fetched after this
        // point go into a new list.
        statelist = new ArrayList<>();
        _searchableCountryListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {

            @Override
            public void onSearchableItemClicked(Object item, int position) {

                // Fresh lists keep names from the previous country out of the next results, since
                // the fetch callbacks append rather than replace.
                statelist = new ArrayList<>();
                citylist = new ArrayList<>();
                schoollist = new ArrayList<>();
                et_state.setText("");
                et_city.setText("");
                et_school.setText("");

                et_country.setText(item.toString());
                country = item.toString();
                // The country id is found by name, with the first matching record winning. If no
                // record matches, countryid keeps its previous value.
                for (int i = 0; i < countrydata.size(); i++) {
                    if (country.equals(countrydata.get(i).getCountryName())) {
                        countryid = countrydata.get(i).getId();
                        break;
                    }
                }

                // When offline, the state fetch is skipped and only a toast is shown; the lower
                // fields stay cleared.
                if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
                    Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    stateApiCalling(countryid);
                }
            }
        });
    }

    /**
     * Fetches the states of the country id given in the path and builds the state picker. Names
     * are appended to statelist, so callers replace that list first when they want a fresh set.
     */
    private void stateApiCalling(int id) {
        AndroidNetworking.get(Constants.BASE_URL + "getState/" + id)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = new Gson();
                        StatePozo pozo = gson.fromJson(response.toString(), StatePozo.class);
                        statedata = pozo.getData();
                        for (int i = 0; i < statedata.size(); i++) {
                            statelist.add(statedata.get(i).getStateName());
                        }
                        setState(statelist);
                    }

                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(CompleteRegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Choosing a state clears the city and school fields and drops their pickers, so taps on those
     * fields do nothing until the new city list arrives. It stores stateid and statecode from the
     * first record with that name and then fetches that state's cities.
     */
    private void setState(List<String> statelist) {
        _searchableStateListDialog = SearchableListDialog.newInstance(statelist);
        _searchableStateListDialog.setTitle("Select State");
        _searchableStateListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                et_state.setError(null);
                _searchableCityListDialog = null;
                _searchableSchoolListDialog = null;
                citylist = new ArrayList<>();
                schoollist = new ArrayList<>();
                et_city.setText("");
                et_school.setText("");
                et_state.setText(item.toString());
                state = item.toString();
                for (int i = 0; i < statedata.size(); i++) {
                    if (state.equals(statedata.get(i).getStateName())) {
                        stateid = statedata.get(i).getId();
                        statecode = statedata.get(i).getStateCode();
                        break;
                    }
                }

                if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
                    Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    cityApiCalling(stateid);
                }

            }
        });
    }

    /**
     * Fetches the cities of the state id given in the path, keeps the records in citydata for
     * later id lookups, appends the names to citylist, and builds the main city picker.
     */
    private void cityApiCalling(int id) {

        AndroidNetworking.get(Constants.BASE_URL + "getCity/" + id)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = new Gson();
                        CityPozo pozo = gson.fromJson(response.toString(), CityPozo.class);
                        citydata = pozo.getData();
                        for (int i = 0; i < citydata.size(); i++) {
                            citylist.add(citydata.get(i).getCityName());
                        }
                        setCity(citylist);

                    }

                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(CompleteRegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Choosing a city clears the school field and drops the school picker until the new list
     * arrives. It stores the id of the first city record with that name and fetches that city's
     * schools.
     */
    private void setCity(List<String> citylist) {
        _searchableCityListDialog = SearchableListDialog.newInstance(citylist);
        _searchableCityListDialog.setTitle("Select City");
        _searchableCityListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                et_city.setError(null);
                _searchableSchoolListDialog = null;
                schoollist = new ArrayList<>();
                et_school.setText("");
                et_city.setText(item.toString());
                city = item.toString();
                for (int i = 0; i < citydata.size(); i++) {
                    if (citydata.get(i).getCityName().equals(city)) {
                        cityid = citydata.get(i).getId();
                        break;
                    }
                }
                if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
                    Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    schoolApiCalling(cityid);
                }
            }
        });
    }

    /**
     * Resets schoollist before sending the request, so each call starts with no names. It then
     * passes the school records and the requested city id to setSchool, which needs the id so the
     * add-school dialog knows which city the list belongs to.
     */
    private void schoolApiCalling(int id) {
        schoollist = new ArrayList<>();
        AndroidNetworking.get(Constants.BASE_URL + "getSchool/" + id)
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {


                        Gson gson = new Gson();
                        SchoolPozo pozo = gson.fromJson(response.toString(), SchoolPozo.class);
                        schooldata = pozo.getData();
                        for (int i = 0; i < schooldata.size(); i++) {
                            schoollist.add(schooldata.get(i).getSchoolName());
                        }
                        // The picker gets the records rather than the name list, because a pick
                        // needs the school code and id as well as the name.
                        setSchool(schooldata, id);

                    }

                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(CompleteRegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the school picker from full records plus a final entry named "Can't Find Your
     * School". Picking that entry opens an add-school dialog instead of filling the school field.
     */
    private void setSchool(List<SchoolData> schooldata, int cityid) {

        if (!schooldata.contains("Can't Find Your School")) {
            // The extra entry carries only a name; its id and code are never read, because picking
            // it always leads to the dialog branch.
            SchoolData schoolData = new SchoolData();
            schoolData.setSchoolName("Can't Find Your School");
            schooldata.add(schoolData);
        }

        _searchableSchoolListDialog = SerchableSchoolListDialog.newInstance(schooldata);
        _searchableSchoolListDialog.setTitle("Select School");
        _searchableSchoolListDialog.setOnSearchableItemClickListener(new SerchableSchoolListDialog.SearchableItem() {

            @Override
            public void onSearchableItemClicked(SchoolData item, int position) {


                // The extra entry is recognised only by its exact name, so any record with that
                // name opens the dialog.
                if (item.getSchoolName().equals("Can't Find Your School")) {

                    final Dialog dialog = new Dialog(CompleteRegistrationActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.add_school_dialog);

                    // Copies the dialog window's current attributes, then widens it to full width
                    // with content height, centred on screen.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(layoutParams);

                    TextView add_school = dialog.findViewById(R.id.tv_add_school);
                    final EditText et_schoolname = dialog.findViewById(R.id.school_name);
                    final EditText et_schooladdress = dialog.findViewById(R.id.school_address);
                    final TextView add_button = dialog.findViewById(R.id.add_button);
                    final EditText et_city = dialog.findViewById(R.id.etCity);
                    final EditText et_schoolcode = dialog.findViewById(R.id.school_code);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
                    et_schoolname.setTypeface(typeface);
                    et_schooladdress.setTypeface(typeface);
                    add_button.setTypeface(typeface);
                    add_school.setTypeface(typeface);

                    // The new school starts in the city whose schools were listed; the dialog's
                    // city picker can change this before Add is tapped.
                    schoolcityid = cityid;
                    // The dialog's city picker is built from citylist as it is now, before the
                    // refetch below replaces that field with a new list.
                    setcitydialog(citylist, et_city);

                    et_city.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The picker was just built by setcitydialog, so in this dialog a tap
                            // on the city field opens it.
                            if (_searchableSchoolCityListDialog != null) {
                                _searchableSchoolCityListDialog.show(getSupportFragmentManager(), "");
                            }
                        }
                    });

                    if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
                        Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        // Refetches this city's schools and the current state's cities, falling
                        // back to the state in data when none was picked. citylist is emptied
                        // first so the new names are not appended to the old ones, and the city
                        // callback also rebuilds the main city picker.
                        schoolApiCalling(cityid);
                        citylist = new ArrayList<>();
                        cityApiCalling(stateid == -1 ? data.getStateId() : stateid);
                    }
                    add_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(add_button.getWindowToken(), 0);

                            String schoolname = et_schoolname.getText().toString();
                            String schoolcode = et_schoolcode.getText().toString();
                            String schooladdress = et_schooladdress.getText().toString();
                            // Name and address must both be non-empty. Otherwise a toast asks for
                            // the mandatory fields and the dialog stays open.
                            if ((schoolname != null && !schoolname.equals("")) && (schooladdress != null && !schooladdress.equals(""))) {
                                if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
                                    Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Passes the stateid field, which is still -1 if no state was
                                    // picked on this screen; ApiCallingAddSchool then sends data's
                                    // state id.
                                    ApiCallingAddSchool(schoolname, stateid, dialog, schoolcityid, schooladdress);
                                }
                            } else {
                                Toast.makeText(CompleteRegistrationActivity.this, "Please fill mandatory field", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();

                } else {
                    // A real school fills the field and records its name, code and id for the
                    // later submit.
                    et_school.setError(null);
                    et_school.setText(item.getSchoolName());
                    school = item.getSchoolName();
                    schoolCode = item.getSchoolCode();
                    schoolId = item.getId();

                }
            }
        });
    }

    /**
     * Posts a new school as JSON built from a Data object. On a "200" MessageCode it shows the
     * server message, puts the name into the school field, closes the dialog, and reloads that
     * city's schools so the new entry appears in the picker.
     */
    private void ApiCallingAddSchool(final String name, final int stateid, final Dialog dialog, final int cityId, final String schooladdress) {
        Data schoolData = new Data();
        schoolData.setSchoolName(name);
        // -1 for either id means nothing was picked on this screen, so the matching id from data
        // is sent instead.
        if (stateid == -1) {
            schoolData.setStateId(data.getStateId());
        } else {
            schoolData.setStateId(stateid);
        }
        if (cityId == -1) {
            schoolData.setCityId(data.getCityId());
        } else {
            schoolData.setCityId(cityId);
        }
        // Every new school is sent with an empty latest student code.
        schoolData.setLatestStudentCode("");
        schoolData.setSchoolAddress(schooladdress);

        Gson gson = new Gson();
        String addschool = gson.toJson(schoolData);

        AndroidNetworking.post(Constants.BASE_URL + "addSchool")
                .setContentType("application/json; charset=utf-8")
                .addStringBody(addschool)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    public String message;
                    public String messagecode;

                    @Override
                    public void onResponse(JSONObject response) {
                        // Keys are read in order, so a missing key stops the reading there and
                        // leaves the later values as they were. If MessageCode itself is missing,
                        // messagecode stays null and the success branch is skipped.
                        try {
                            messagecode = response.getString("MessageCode");
                            message = response.getString("Message");
                            schoolCode = response.getString("schoolCode");
                            schoolId = response.getInt("schoolId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a MessageCode of "200" counts as success. Any other code leaves the
                        // dialog open and shows no message.
                        if ("200".equals(messagecode)) {
                            et_school.setError(null);
                            Toast.makeText(CompleteRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            et_school.setText(name);
                            school = name;
                            if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
                                Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                            } else {
                                // Reloads schools for the city the school was added to, which can
                                // differ from the city shown in the main form.
                                schoolApiCalling(cityId);
                            }

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(CompleteRegistrationActivity.this, anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the city picker for the add-school dialog. A pick writes the name into the dialog's
     * field and looks up schoolcityid, leaving the main form's city, cityid and pickers unchanged.
     */
    public void setcitydialog(List<String> citylist, final EditText et_city) {
        _searchableSchoolCityListDialog = SearchableListDialog.newInstance(citylist);
        _searchableSchoolCityListDialog.setTitle("Select City");
        _searchableSchoolCityListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                et_city.setText(item.toString());
                String city = item.toString();
                // Looks up the id in citydata, the last city records fetched. If the name is not
                // found, schoolcityid keeps its current value.
                for (int i = 0; i < citydata.size(); i++) {
                    if (city.equals(citydata.get(i).getCityName())) {
                        schoolcityid = citydata.get(i).getId();
                        break;
                    }
                }
            }
        });
    }


    /**
     * Attaches this activity to the Generate, Edit Details and background views and registers the
     * validation listener. Picker fields get a null listener until Edit Details attaches one.
     */
    private void clickListner() {
        generate_roll_no.setOnClickListener(this);
        edit_detail.setOnClickListener(this);
        et_country.setOnClickListener(null);
        et_state.setOnClickListener(null);
        et_city.setOnClickListener(null);
        et_school.setOnClickListener(null);
        et_dob.setOnClickListener(null);
        et_class.setOnClickListener(null);
        backgroundlayout.setOnClickListener(this);
        // validator is created in initview, so this method must run after it.
        validator.setValidationListener(this);
    }

    /**
     * Copies the stored registration from data into the form; a null value from data shows as an
     * empty field.
     */
    private void settingdata() {
        et_firstname.setText(data.getFirstName());
        et_lastname.setText(data.getLastName());
        et_fatherfirstname.setText(data.getFatherfirstname());
        et_fatherlastname.setText(data.getFatherLastName());
        et_dob.setText(data.getDateOfBirth());
        et_class.setText(data.getStudentclass());
        et_country.setText(data.getCountryName());
        et_state.setText(data.getStateName());
        et_city.setText(data.getCityName());
        et_pincode.setText(data.getZipCode());
        et_school.setText(data.getSchoolName());
    }

    /**
     * Binds every view of the layout to its field. Nothing else in onCreate may run before this.
     */
    private void initview() {
        et_firstname = findViewById(R.id.et_firstname);
        et_lastname = findViewById(R.id.et_lastname);
        et_fatherfirstname = findViewById(R.id.et_fatherfirstname);
        et_fatherlastname = findViewById(R.id.et_fatherlastname);
        et_dob = findViewById(R.id.et_dob);
        et_class = findViewById(R.id.et_class);
        et_country = findViewById(R.id.et_country);
        et_state = findViewById(R.id.et_state);
        et_city = findViewById(R.id.et_city);
        et_pincode = findViewById(R.id.et_pincode);
        et_school = findViewById(R.id.et_school);

        generate_roll_no = findViewById(R.id.generate_roll_no);
        edit_detail = findViewById(R.id.edit_detail);

        progressbar = findViewById(R.id.progressbar);
        backgroundlayout = findViewById(R.id.backgroundlayout);
        datelayout = findViewById(R.id.datelayout);
        calender_icon = findViewById(R.id.calender_icon);

        tv_name = findViewById(R.id.tv_name);
        tv_father_name = findViewById(R.id.tv_father_name);
        tv_dob = findViewById(R.id.tv_dob);
        tv_class = findViewById(R.id.tv_class);
        tv_country = findViewById(R.id.tv_country);
        tv_state = findViewById(R.id.tv_state);
        tv_city = findViewById(R.id.tv_city);
        tv_school = findViewById(R.id.tv_school);
        tv_pincode = findViewById(R.id.tv_pincode);


        // These lists must exist before onCreate starts the fetches, because each fetch callback
        // appends to them.
        countrylist = new ArrayList<>();
        statelist = new ArrayList<>();
        citylist = new ArrayList<>();
        schoollist = new ArrayList<>();

        // Saripaar finds the annotated fields of this activity when validate is called.
        validator = new Validator(this);
    }

    /**
     * Loads the font asset once and applies it to every form field and label.
     */
    private void settingfont() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
        et_firstname.setTypeface(typeface);
        et_lastname.setTypeface(typeface);
        et_fatherfirstname.setTypeface(typeface);
        et_fatherlastname.setTypeface(typeface);
        et_dob.setTypeface(typeface);
        et_class.setTypeface(typeface);
        et_country.setTypeface(typeface);
        et_state.setTypeface(typeface);
        et_city.setTypeface(typeface);
        et_pincode.setTypeface(typeface);
        et_school.setTypeface(typeface);


        tv_name.setTypeface(typeface);
        tv_father_name.setTypeface(typeface);
        tv_dob.setTypeface(typeface);
        tv_class.setTypeface(typeface);
        tv_country.setTypeface(typeface);
        tv_state.setTypeface(typeface);
        tv_city.setTypeface(typeface);
        tv_school.setTypeface(typeface);
        tv_pincode.setTypeface(typeface);
    }

    /**
     * Parses a dd/MM/yyyy date and computes the age with getAge. An age under 4 gets an error on
     * et_dob, a focus request and a toast; unparsable text gets a "Date Invalid." error. It
     * returns true only when the date parses and the age is at least 4, and in that case it clears
     * any earlier error.
     */
    private boolean validatedate(String date) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            Date d = df.parse(date.trim());
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(d.getTime());
            // Calendar months are zero-based and getAge passes them straight back to Calendar.set,
            // so no adjustment is needed.
            int age = getAge(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            Log.d("", "Age Calculated: " + age);
            if (age < 4) {
                et_dob.setError("Minimum Age 4 Years.");
                et_dob.requestFocus();
                Toast.makeText(this, "Minimum Age 4 Years.", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                et_dob.setError(null);
            }
        } catch (ParseException ex) {
            Log.e("", "Exception while validating DOB: " + ex.getMessage());
            et_dob.setError("Date Invalid.");
            et_dob.requestFocus();
            return false;
        }
        Log.d("", "dob not null.");
        et_dob.setError(null);
        return true;
    }

    /**
     * Counts whole years by subtracting the birth year from the current year, then takes one off
     * if today's day of the year has not reached the birth day of the year. Example: the years
     * differ by 5, today is day 100 and the birth day is day 150, so the result is 4.
     */
    public static int getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.set(year, month, day);
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * Handles every tap target, dispatched on view id. The picker cases run only after Edit
     * Details has attached this listener to those fields.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.generate_roll_no:

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(generate_roll_no.getWindowToken(), 0);
                // The outcome comes back through onValidationSucceeded or onValidationFailed, and
                // only the first of these goes on to the age check and the save.
                validator.validate();
                break;


            // Unlocks the name and pincode fields for typing and routes taps on the picker fields
            // back to this method. It also switches the field backgrounds and shows the dropdown
            // and calendar icons.
            case R.id.edit_detail:
                Toast.makeText(CompleteRegistrationActivity.this, "All fields are editable now", Toast.LENGTH_SHORT).show();
                et_firstname.setFocusableInTouchMode(true);
                et_firstname.setFocusable(true);
                et_lastname.setFocusableInTouchMode(true);
                et_lastname.setFocusable(true);
                et_fatherfirstname.setFocusableInTouchMode(true);
                et_fatherfirstname.setFocusable(true);
                et_fatherlastname.setFocusableInTouchMode(true);
                et_fatherlastname.setFocusable(true);

                et_pincode.setFocusableInTouchMode(true);
                et_pincode.setFocusable(true);

                et_country.setClickable(true);
                et_state.setClickable(true);
                et_city.setClickable(true);
                et_school.setClickable(true);
                et_dob.setClickable(true);
                et_class.setClickable(true);

                // Only after these calls do taps on these fields reach the picker cases below.
                // datelayout gets a new background here but is not given a listener.
                et_country.setOnClickListener(this);
                et_state.setOnClickListener(this);
                et_city.setOnClickListener(this);
                et_school.setOnClickListener(this);
                et_dob.setOnClickListener(this);
                et_class.setOnClickListener(this);

                et_firstname.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_lastname.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_fatherlastname.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_fatherfirstname.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                datelayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_class.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_pincode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_country.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_city.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));
                et_school.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_field));

                calender_icon.setVisibility(View.VISIBLE);
                et_class.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);
                et_country.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);
                et_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);
                et_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);
                et_school.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);

                break;

            case R.id.et_class:
                // The picker may still be null while its data is loading or after a higher-level
                // pick has cleared it; the tap is then ignored.
                if (_searchableClassListDialog != null) {
                    _searchableClassListDialog.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.et_country:
                if (_searchableCountryListDialog != null) {
                    _searchableCountryListDialog.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.et_state:
                if (_searchableStateListDialog != null) {
                    _searchableStateListDialog.show(getSupportFragmentManager(), "");
                }

                break;

            case R.id.et_school:
                if (_searchableSchoolListDialog != null) {
                    _searchableSchoolListDialog.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.et_city:
                if (_searchableCityListDialog != null) {
                    _searchableCityListDialog.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.backgroundlayout:
                InputMethodManager inputmethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmethod.hideSoftInputFromWindow(backgroundlayout.getWindowToken(), 0);
                break;

            // The picker opens on the date already in et_dob. If that text does not parse as
            // dd/MM/yyyy, the exception is logged and no picker appears.
            case R.id.datelayout:
            case R.id.et_dob:
                NetworkUtil.hideSoftKeyboard(CompleteRegistrationActivity.this);
                try {
                    Calendar calendar = Calendar.getInstance();
                    String dateFromScreen = et_dob.getText().toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    Date date = dateFormat.parse(dateFromScreen.trim());
                    calendar.setTimeInMillis(date.getTime());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int date_of_month = calendar.get(Calendar.DATE);

                    DatePickerDialog datepickerdialog = new DatePickerDialog(CompleteRegistrationActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero-based, so one is added, and both day and
                            // month are padded to two digits. Month 0 and day 5 give "05/01/"
                            // followed by the year.
                            int month1 = month + 1;
                            String showmonth = month1 < 10 ? "0" + month1 : month1 + "";
                            String showdate = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
                            String selectedDate = showdate + "/" + showmonth + "/" + year;
                            // The date is written back only if it passes the age check; otherwise
                            // validatedate has already shown its error and the old text stays.
                            if (validatedate(selectedDate)) {
                                et_dob.setText(selectedDate);
                            }
                        }
                    }, year, month, date_of_month);
                    // Dates after the current moment cannot be picked.
                    datepickerdialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                    datepickerdialog.show();
                } catch (ParseException e) {
                    Log.e("exception", e.toString());
                }
                break;

        }
    }

    /**
     * Builds the save request from the form text, the picked ids and codes with fallbacks to data,
     * and the account values copied from data. It then posts the request to saveUser while the
     * progress bar is shown.
     */
    private void ApiCalling() {

        String name = et_firstname.getText().toString();
        String lastname = et_lastname.getText().toString();
        String fathername = et_fatherfirstname.getText().toString();
        String fatherlastname = et_fatherlastname.getText().toString();
        String dob = et_dob.getText().toString();
        String studentclass = et_class.getText().toString();
        String pincode = et_pincode.getText().toString();
        String city = et_city.getText().toString();
        String school = et_school.getText().toString();


        // The typed date is parsed with srcDf, printed with destDf, and its slashes become dashes.
        // A parse failure leaves finaldob null, and the request is still sent with it.
        SimpleDateFormat srcDf = new SimpleDateFormat("dd/mm/yyyy");
        SimpleDateFormat destDf = new SimpleDateFormat("yyyy/mm/dd");
        String finaldob = null;
        try {
            finaldob = destDf.format(srcDf.parse(dob));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (finaldob != null) {
            finaldob = finaldob.replaceAll("/", "-");
        }


        // Each fallback also overwrites the field itself, so a later submit reuses the value taken
        // from data.
        if (schoolCode == null || schoolCode.equals("")) {
            schoolCode = data.getSchoolcode();
        }
        if (statecode == null || statecode.equals("")) {
            statecode = data.getStateCode();
        }
        if (stateid == -1) {
            stateid = data.getStateId();
        }
        if (cityid == -1) {
            cityid = data.getCityId();
        }
        if (countryid == -1) {
            countryid = data.getCountry();
        }
        if (schoolId == -1) {
            schoolId = data.getSchoolId();
        }

        Data userData = new Data();
        userData.setFirstName(name);
        userData.setLastName(lastname);
        userData.setFatherfirstname(fathername);
        userData.setFatherLastName(fatherlastname);
        userData.setDateOfBirth(finaldob);
        userData.setZipCode(pincode);
        userData.setStudentclass(studentclass);
        userData.setCountry(countryid);
        userData.setState(stateid);
        userData.setCity(cityid);
        userData.setSchool(schoolId);
        userData.setSchoolcode(schoolCode);
        userData.setPhone(data.getPhone());
        userData.setEmail(data.getEmail());
        userData.setDeviceId(data.getDeviceId());
        userData.setUserName(data.getUserName());
        userData.setPassword(data.getPassword());
        userData.setStateCode(statecode);
        userData.setStateId(stateid);
        userData.setSchoolId(schoolId);
        userData.setCityName(city);
        // The device token is read from shared preferences under Constants.firebasetoken, with an
        // empty string when none is stored.
        userData.setDeviceToken(SharedPreference.getSharedPreferenceString(CompleteRegistrationActivity.this, Constants.firebasetoken, ""));

        Gson gson = new Gson();

        String userdetails = gson.toJson(userData);
        progressbar.setVisibility(View.VISIBLE);


        AndroidNetworking.post(Constants.BASE_URL + "saveUser")
                .setContentType("application/json; charset=utf-8")
                .addStringBody(userdetails)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    public String messagecode;
                    public String message, rollnumber, studentname, schoolname, studentclass, responsecity, emailid, mobileno;

                    @Override
                    public void onResponse(JSONObject response) {
                        // As in the add-school call, a missing key stops the reading there and
                        // leaves every later value unread.
                        try {
                            messagecode = response.getString("messageCode");
                            message = response.getString("message");
                            rollnumber = response.getString("rollNumber");
                            studentname = response.getString("name");
                            schoolname = response.getString("school");
                            studentclass = response.getString("class");
                            responsecity = response.getString("city");
                            emailid = response.getString("emailId");
                            mobileno = response.getString("mobileNumber");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success needs both a "200" messageCode and the message "Register
                        // Succesful" in any letter case. The returned profile is then saved to
                        // shared preferences for later screens.
                        if ("200".equals(messagecode) && "Register Succesful".equalsIgnoreCase(message)) {

                            SharedPreference.setSharedPreferenceString(CompleteRegistrationActivity.this, Constants.rollnumber, rollnumber);
                            SharedPreference.setSharedPreferenceString(CompleteRegistrationActivity.this, Constants.studentname, studentname);
                            SharedPreference.setSharedPreferenceString(CompleteRegistrationActivity.this, Constants.schoolname, schoolname);
                            SharedPreference.setSharedPreferenceString(CompleteRegistrationActivity.this, Constants.studentclass, studentclass);
                            SharedPreference.setSharedPreferenceString(CompleteRegistrationActivity.this, Constants.city, responsecity);
                            SharedPreference.setSharedPreferenceString(CompleteRegistrationActivity.this, Constants.email, emailid);
                            SharedPreference.setSharedPreferenceString(CompleteRegistrationActivity.this, Constants.mobileno, mobileno);

                            progressbar.setVisibility(View.GONE);

                            Intent intent = new Intent(CompleteRegistrationActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes this screen, so Back from MainActivity does not
                            // return to the form.
                            finish();

                        } else {
                            progressbar.setVisibility(View.GONE);
                            // Any other response shows the server message in an error dialog. An
                            // exception while building the dialog is swallowed, and then nothing
                            // is shown.
                            try {
                                final Dialog dialog = new Dialog(CompleteRegistrationActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.error_dialog);
                                TextView tv_message = dialog.findViewById(R.id.message);
                                tv_message.setText(message);
                                TextView ok_button = dialog.findViewById(R.id.ok_button);
                                ok_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });


                                Typeface typeface = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");

                                tv_message.setTypeface(typeface);
                                ok_button.setTypeface(typeface);

                                Window window = dialog.getWindow();
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                dialog.show();
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(CompleteRegistrationActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Runs once every annotated field passes. An offline device gets a toast and no submit;
     * otherwise the date of birth must pass the age check before the save request goes out.
     */
    @Override
    public void onValidationSucceeded() {
        if (!NetworkUtil.isNetworkConnected(CompleteRegistrationActivity.this)) {
            Toast.makeText(CompleteRegistrationActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
        } else {
            String dob = et_dob.getText().toString();
            if (validatedate(dob)) {
                ApiCalling();
            }
        }
    }

    /**
     * Puts each collated message on its EditText, or shows it as a long toast when the failing
     * view is of another type.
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
}
