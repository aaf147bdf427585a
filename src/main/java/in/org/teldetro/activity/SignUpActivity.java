/*
 * Collects a mobile number and email on a sign-up screen, checks them in two stages, then asks the
 * backend to issue an OTP. A tap on proceed runs hand-written checks in onClick, then the Saripaar
 * validator, whose success callback requires exactly ten mobile characters and a network
 * connection before calling ApiCalling. ApiCalling queries checkDeviceId with the device's Android
 * ID and the number. A "400" reply saves mobile, email and device ID to shared preferences and
 * chains into generateOtpApi, which opens OTPActivity with the returned OTP on "200". onCreate
 * must find the views and fill the country list before the listeners and the country dialog are
 * set up.
 */
package in.org.teldetro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import in.org.teldetro.R;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.NetworkUtil;
import in.org.teldetro.util.SearchableListDialog;
import in.org.teldetro.util.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This one instance handles clicks for every registered view and also receives the Saripaar
 * validation results.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, Validator.ValidationListener {
    /**
     * Saripaar checks these rules only when validator.validate() runs; the length rule is a
     * minimum of 10, and onValidationSucceeded later requires exactly 10.
     */
    @NotEmpty
    @Length(min = 10,message = "Incorrect mobile number, please enter the correct mobile number")
    EditText et_mobileno;
    @Email(message = "Incorrect email address, please enter the correct email address.")
    EditText etemailid;
    Button proceed;
    TextView signin;
    LinearLayout backgroundlayout;
    /**
     * Created in initview against this activity, so it scans the annotated fields of this class.
     */
    private Validator validator;
    /**
     * Filled by settingList; setCountry reads its first entry, so the list must not be empty by
     * then.
     */
    List<String> countrylist;
    private SearchableListDialog _searchableCountryListDialog;
    EditText etcountry;
    TextView tv_email,tv_country,tv_mobile_no;
    /**
     * Assigned only when the user picks an entry in the country dialog; the default first entry
     * shown in etcountry does not set it.
     */
    private String country;
    ProgressBar progressbar;
    /**
     * Window in milliseconds during which a further click on any registered view is ignored; see
     * onClick.
     */
    public static final long BUTTON_LOCK_TIME = 2000; // milliseconds
    /**
     * Starts at zero, so the first click passes once the device has been up longer than
     * BUTTON_LOCK_TIME.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Keeps the keyboard closed when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: initview creates the views, validator and countrylist that every later
        // step dereferences, and settingList must fill countrylist before setCountry reads its
        // first element.
        initview();
        settingfont();
        bindevent();
        settingList();
        clickListener();
        setCountry(countrylist);
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, LoginActivity is started explicitly and this activity
        // finished, so back from sign-up opens the login screen.
        super.onBackPressed();
        startActivity(new Intent(SignUpActivity.this,LoginActivity.class));
        finish();
    }

    private void bindevent()
    {

        // Enter on the mobile field moves focus to the email field; returning true consumes the
        // key so no default action follows.
        et_mobileno.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() ==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER)
                {
                    et_mobileno.clearFocus();
                    etemailid.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // Enter on the email field clears focus from both fields, moves it to proceed and hides
        // the keyboard, acting as the end of the form.
        etemailid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() ==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER)
                {
                    et_mobileno.clearFocus();
                    etemailid.clearFocus();
                    proceed.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)SignUpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etemailid.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });

    }
    private void settingList() {
        // The only country offered, so it is also the default shown by setCountry.
        countrylist.add("India(+91)");
    }

    private void clickListener() {
        etcountry.setOnClickListener(this);
        proceed.setOnClickListener(this);
        // Routes Saripaar results to onValidationSucceeded and onValidationFailed.
        validator.setValidationListener(this);
        signin.setOnClickListener(this);
        // A tap on the background only hides the keyboard; see the backgroundlayout case in
        // onClick.
        backgroundlayout.setOnClickListener(this);
    }

    private void initview() {
        etcountry = findViewById(R.id.etcountry);
        et_mobileno = findViewById(R.id.et_mobileno);
        etemailid = findViewById(R.id.etemailid);
        proceed = findViewById(R.id.proceed);
        progressbar=findViewById(R.id.progressbar);
        signin = findViewById(R.id.signin);
        backgroundlayout=findViewById(R.id.backgroundlayout);
        tv_mobile_no=findViewById(R.id.tv_mobile_no);
        tv_email=findViewById(R.id.tv_email);
        tv_country=findViewById(R.id.tv_country);
        validator = new Validator(this);
        countrylist= new ArrayList<>();
    }
    private void settingfont()
    {
        // Loaded from the app's assets on each call; createFromAsset throws if the file is absent,
        // which would stop onCreate.
        Typeface type= Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
        etcountry.setTypeface(type);
        et_mobileno.setTypeface(type);
        etemailid.setTypeface(type);
        tv_mobile_no.setTypeface(type);
        tv_email.setTypeface(type);
        tv_country.setTypeface(type);
    }
    /**
     * Builds the searchable country picker and preselects the first entry in the field;
     * list.get(0) throws on an empty list.
     */
    private void setCountry(List list) {
        _searchableCountryListDialog = SearchableListDialog.newInstance(list);
        _searchableCountryListDialog.setTitle("Select Country");
        etcountry.setText(list.get(0).toString());
        _searchableCountryListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // Copies the picked entry into both the visible field and the country field.
                etcountry.setText(item.toString());
                country = item.toString();
            }
        });
    }
    @Override
    public void onClick(View v) {

        /*mis-clicking prevention, using threshold of BUTTON_LOCK_TIME ms*/
            if (SystemClock.elapsedRealtime() - mLastClickTime < BUTTON_LOCK_TIME) {
                return;
            }
            // Only an accepted click updates the timestamp, so ignored taps do not extend the
            // lock: with a click accepted at 5000 ms, one at 6500 ms gives 1500 < 2000 and
            // returns, while one at 7100 ms passes.
            mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.etcountry:
                if (_searchableCountryListDialog != null) {
                    _searchableCountryListDialog.show(getSupportFragmentManager(), "");
                }
                break;
            case R.id.proceed:
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(proceed.getWindowToken(), 0);
                String stremailid=etemailid.getText().toString();
                String mobile_no=et_mobileno.getText().toString();
                // With an empty mobile number, the email error is added only if the email is also
                // empty, and no request is made.
                if (mobile_no.isEmpty())
                {
                    et_mobileno.setError("Please enter your mobile no to generate the OTP.");
                    if (stremailid.isEmpty())
                    {
                        etemailid.setError("Please enter your email address to generate the OTP.");
                    }
                }
                else {
                    if(!stremailid.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+"))
                    {
                        etemailid.setError("Incorrect email address, please enter the correct email address.");
                        if (mobile_no.length()<10){
                            et_mobileno.setError("Incorrect mobile number, please enter the correct mobile number");
                        }
                    }
                    else {
                        // Only input that passed both hand checks reaches Saripaar; the outcome
                        // arrives in onValidationSucceeded or onValidationFailed.
                        validator.validate();
                    }
                }

                break;
            case R.id.signin:
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.backgroundlayout:
                // Hides the keyboard when the user taps outside the input fields.
                InputMethodManager inputManager = (InputMethodManager)SignUpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(backgroundlayout.getWindowToken(),0);
                break;
        }
    }

    /**
     * Reads both fields again at call time and shows the progress bar, which stays up until a
     * response branch or onError hides it.
     */
    private void ApiCalling() {
        final String mobileno=et_mobileno.getText().toString();
        final String emailid=etemailid.getText().toString();
        progressbar.setVisibility(View.VISIBLE);
        // The Android ID becomes part of the request path and is saved to preferences when the
        // server replies "400".
        final String unique_id=Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Path is BASE_URL + "checkDeviceId/" + device ID + "/" + mobile number; the JSON reply is
        // read for string fields MessageCode and Message.
        AndroidNetworking.get(Constants.BASE_URL + "checkDeviceId/"+unique_id+"/"+mobileno)
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    public String messagecode;
                    public String message;
                    @Override
                    public void onResponse(JSONObject response) {
                        // If MessageCode is absent, the exception is printed, messagecode stays
                        // null and the final else branch only hides the progress bar.
                        try {
                            messagecode = response.getString("MessageCode");
                            message=response.getString("Message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Code "400" leads to OTP generation: mobile, email and device ID are
                        // stored first, and connectivity is checked again before generateOtpApi,
                        // which keeps the bar visible.
                        if ("400".equals(messagecode)) {
                            SharedPreference.setSharedPreferenceString(SignUpActivity.this, Constants.mobileno, mobileno);
                            SharedPreference.setSharedPreferenceString(SignUpActivity.this, Constants.email, emailid);
                            SharedPreference.setSharedPreferenceString(SignUpActivity.this, Constants.deviceid, unique_id);
                            if (!NetworkUtil.isNetworkConnected(SignUpActivity.this)) {
                                progressbar.setVisibility(View.GONE);
                                Toast.makeText(SignUpActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                            } else {
                                generateOtpApi(progressbar, mobileno);
                            }
                        }
                        else if ("200".equals(messagecode)) {
                            // Code "200" ends the flow here and shows the server's Message in a
                            // dialog; the user stays on this screen.
                            progressbar.setVisibility(View.GONE);
                            try {
                                // Any exception while building the dialog is caught and ignored,
                                // leaving only the progress bar already hidden.
                                final Dialog dialog = new Dialog(SignUpActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.error_dialog);
                                TextView text = dialog.findViewById(R.id.message);
                                text.setText(message);
                                TextView okbutton = dialog.findViewById(R.id.ok_button);

                                okbutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                // typeface
                                Typeface font = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
                                text.setTypeface(font);
                                okbutton.setTypeface(font);

                                Window window = dialog.getWindow();
                                // Stretches the dialog to full width with content height, centred
                                // on screen.
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                dialog.show();
                            } catch (Exception e) {

                            }

                        }
                        else
                        {
                            progressbar.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or HTTP failures hide the progress bar and show the library's
                        // error detail as a toast.
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(SignUpActivity.this,error.getErrorDetail(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Receives the progress bar left visible by ApiCalling and hides it in every outcome.
     */
    private void generateOtpApi(final ProgressBar progressbar, final String mobile_no) {
        // The trailing "true" path segment is sent on every call from this screen.
        AndroidNetworking.get(Constants.BASE_URL + "genrateOTP/"+mobile_no+"/true")
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    public String messagecode;
                    public String otp;
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Here the code field is statusCode, unlike the MessageCode read from
                            // checkDeviceId.
                            messagecode = response.getString("statusCode");
                            otp=response.getString("otp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success passes the OTP and mobile number to OTPActivity under the extras
                        // "otp" and "mobile_no" and finishes this screen.
                        if ("200".equals(messagecode)) {
                            progressbar.setVisibility(View.GONE);
                            Toast.makeText(SignUpActivity.this, "OTP sent successufully", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SignUpActivity.this,OTPActivity.class);
                            intent.putExtra("otp", otp);
                            intent.putExtra("mobile_no",mobile_no);
                            startActivity(intent);
                            finish();

                        }
                        else if ("400".equals(messagecode)) {
                            // Code "400" shows a fixed not-registered message rather than text
                            // from the server.
                            progressbar.setVisibility(View.GONE);
                            try {
                                final Dialog dialog = new Dialog(SignUpActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.error_dialog);
                                TextView text = dialog.findViewById(R.id.message);
                                text.setText("Mobile number is not registered");
                                TextView okbutton = dialog.findViewById(R.id.ok_button);

                                okbutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                // typeface
                                Typeface font = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
                                text.setTypeface(font);
                                okbutton.setTypeface(font);

                                Window window = dialog.getWindow();
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                dialog.show();
                                dialog.show();
                            } catch (Exception e) {

                            }

                        }
                        else
                        {
                            progressbar.setVisibility(View.GONE);
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(SignUpActivity.this,error.getErrorDetail(),Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void onValidationSucceeded() {

        // Saripaar only enforced a minimum of 10, so this rejects longer input: 11 characters get
        // the "must be 10 digit" error and no request is sent.
        if(et_mobileno.getText().toString().length()!=10)
        {
            et_mobileno.setError("phone number must be 10 digit");
        }
        else {
            // Connectivity is checked before the first request; with no network only a toast
            // appears.
            if (!NetworkUtil.isNetworkConnected(this)) {
                Toast.makeText(SignUpActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
            } else {
                ApiCalling();
            }

        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // Each failed rule becomes an inline error on its EditText; a failure on any other view
        // type is shown as a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
