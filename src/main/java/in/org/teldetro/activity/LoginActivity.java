/*
 * Runs the login screen and a password-reset flow built on one-time codes. A login tap is first
 * checked by Saripaar field rules. The phone number, password and stored device token are then
 * posted as JSON to the login endpoint, and on status 200 the returned profile fields are saved to
 * shared preferences and MainActivity opens. The forgot-password path chains dialogs: a number
 * dialog requests a code, an OTP dialog compares four typed characters against the code held in
 * sentOtp, and a set-password dialog posts the new password. sentOtp is the state these dialogs
 * share; a resend replaces it while the OTP dialog stays open, and server replies branch on the
 * statusCode values 200 and 400.
 */
package in.org.teldetro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import in.org.teldetro.pozo.Data;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.NetworkUtil;
import in.org.teldetro.util.SearchableListDialog;
import in.org.teldetro.util.SharedPreference;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick and receives Saripaar's validation results through the
 * two ValidationListener methods below.
 */
public class LoginActivity  extends AppCompatActivity implements View.OnClickListener,Validator.ValidationListener{
    /**
     * Saripaar reads these annotations from the activity's fields when validate() runs. Length
     * sets only a minimum, so 9 characters fail with the message shown, 10 pass, and 11 or more
     * also pass this rule.
     */
    @Length(min = 10,message = "Mobile no should be of 10 digit")
    @NotEmpty
    EditText mobile_number;
    /**
     * Only checked for being non-empty; no length rule applies at login, unlike the six-character
     * minimum enforced when a new password is set.
     */
    @NotEmpty
    EditText password;
    RelativeLayout backgroundlayout;
    TextView login;
    TextView signup;
    TextView forget_password;
    ProgressBar progressbar;
    TextView tv_dont_have_acount;
    /**
     * Created by setCountry each time the forgot-password dialog opens, replacing any earlier one.
     * It is null before that, which is why the country field's click handler checks it.
     */
    private SearchableListDialog _searchableCountryListDialog;
    private Validator validator;
    /**
     * Code the OTP dialog compares against. OtpDialog sets it, a successful resend overwrites it,
     * and the text watcher reads it afresh on each change, so the newest code is the one checked.
     */
    private String sentOtp;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the keyboard closed when the screen opens, even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initview must run first, because the font and listener setup both use the views and the
        // validator it assigns.
        initview();
        setingfont();
        clickListener();

    }

    private void clickListener() {
        // Routes the results of validate() back to onValidationSucceeded and onValidationFailed on
        // this activity.
        validator.setValidationListener(this);
        login.setOnClickListener(this);
        signup.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        // The background layout gets a listener so a tap outside the fields reaches onClick and
        // hides the keyboard.
        backgroundlayout.setOnClickListener(this);
    }

    private void initview() {
        mobile_number=findViewById(R.id.mobile_number);
        password=findViewById(R.id.password);
         login=findViewById(R.id.login);
         progressbar=findViewById(R.id.progressbar);
         signup=findViewById(R.id.signup);
         tv_dont_have_acount=findViewById(R.id.tv_dont_have_acount);
         forget_password=findViewById(R.id.forget_password);
         backgroundlayout=findViewById(R.id.backgroundlayout);
        // Built with this activity so Saripaar scans its annotated fields, mobile_number and
        // password.
        validator=new Validator(this) ;
    }

    private void setingfont() {
        // Font loaded from the app's assets; the same path is loaded again each time one of the
        // dialogs below is built.
        Typeface typeface=Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
        mobile_number.setTypeface(typeface);
        password.setTypeface(typeface);
        login.setTypeface(typeface);
        forget_password.setTypeface(typeface);
        signup.setTypeface(typeface);
        tv_dont_have_acount.setTypeface(typeface);
    }

    @Override
    public void onClick( View v) {
        int id=v.getId();
        // The login, forget_password and unknown ids return early. Signup and backgroundlayout
        // break out of the switch instead, reaching the keyboard-hiding code at the end of the
        // method.
        switch(id){
            case R.id.login:
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before validating; the outcome arrives through the validation
                // listener methods rather than a return value.
                imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
                validator.validate();
              return;
            case R.id.signup:
                // A stored signup status picks the next screen. "0" opens RegistrationActivity;
                // any other value, an empty string or no stored value (default "") opens
                // SignUpActivity. Either way this screen finishes.
                String status= SharedPreference.getSharedPreferenceString(this, Constants.signupstatus, "");
              if(status!=null&&!status.equals("")){
                  if(status.equals("0")){
                      startActivity(new Intent(LoginActivity.this,RegistrationActivity.class));
                      finish();
                  }
                  else {
                      startActivity(new Intent(LoginActivity.this,SignUpActivity.class));
                      this.finish();
                  }
              }
              else {
                  startActivity(new Intent(LoginActivity.this,SignUpActivity.class));
                  this.finish();
              }
               break;
            case R.id.forget_password:
                // Only one country entry is offered; setCountry writes it into the field as the
                // default.
                List arrayList=new ArrayList();
                arrayList.add("India(+91)");
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.verify_number);
                final EditText etcountry=dialog.findViewById(R.id.etcountry);
                final EditText et_mobileno=dialog.findViewById(R.id.et_mobileno);
                final TextView submit=dialog.findViewById(R.id.submit);
                TextView message=dialog.findViewById(R.id.tv_message);
                // This progressbar belongs to the dialog and shadows the activity field, so the
                // code request below spins inside the dialog.
                final ProgressBar progressbar=dialog.findViewById(R.id.progressbar);
                Typeface typeface=Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
                etcountry.setTypeface(typeface);
                et_mobileno.setTypeface(typeface);
                submit.setTypeface(typeface);
                message.setTypeface(typeface);
                // Builds a new searchable picker for this list and prefills etcountry. The picker
                // must exist before the country click handler below can show it.
                setCountry(arrayList,etcountry);
                Window window = dialog.getWindow();
                // Width matches the screen, height wraps the content and the dialog is centered;
                // every dialog in this class uses the same window setup.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                dialog.show();
                // Tapping the country field opens the picker; the item chosen there is written
                // back into etcountry by setCountry's listener.
                etcountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_searchableCountryListDialog != null) {
                            _searchableCountryListDialog.show(getSupportFragmentManager(), "");
                        }
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(submit.getWindowToken(), 0);
                        // Checks run in order and stop at the first failure: empty, then an exact
                        // length of 10 (so 9 and 11 characters are both refused), then
                        // connectivity. Only a number passing all three triggers a code request.
                        String mobileno=et_mobileno.getText().toString();
                        if(mobileno.equals("")){
                            et_mobileno.setError("Mobile number required");
                        }
                        else if(mobileno.length()!=10){
                            et_mobileno.setError("phone number must be 10 digit");
                        }
                        else if(!NetworkUtil.isNetworkConnected(LoginActivity.this)){
                            Toast.makeText(LoginActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The tag "generate" tells the response handler to open the OTP dialog
                            // and close this number dialog.
                            ApiCallingForOtp(mobileno,progressbar,dialog,"generate");
                        }
                    }
                });

                return;
            case R.id.backgroundlayout:
                // Breaks rather than returns, so control reaches the keyboard hide at the end of
                // the method.
                break;
            default:
                return;
        }

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(backgroundlayout.getWindowToken(), 0);
    }

    @Override
    public void onValidationSucceeded() {
        // Connectivity is checked only after the field rules pass, so an offline user still sees
        // field errors first.
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
        }
        else {
            ApiCalling();
        }

    }
    /**
     * Creates the picker from country_list and prefills etcountry with its first item, so the list
     * must not be empty. A later pick replaces the field's text.
     */
    private void setCountry(List country_list, final EditText etcountry) {
            // Initialize list search dialog
            _searchableCountryListDialog = SearchableListDialog.newInstance(country_list);
            _searchableCountryListDialog.setTitle("Select Country");
            etcountry.setText(country_list.get(0).toString());
            _searchableCountryListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
                @Override
                public void onSearchableItemClicked(Object item, int position) {
                    etcountry.setText(item.toString());
                }

            });
        }
    /**
     * Requests a code for mobileno and acts on tag: "generate" opens the OTP dialog and dismisses
     * dialog, while "resend" only replaces sentOtp. The progressbar and dialog passed in belong to
     * the caller, so the same method serves both the number dialog and the OTP dialog.
     */
    private void ApiCallingForOtp(final String mobileno, final ProgressBar progressbar, final Dialog dialog, final String tag) {
        progressbar.setVisibility(View.VISIBLE);
        // The literal false is appended as text, so for 1234567890 the path ends in
        // genrateOTP/1234567890/false.
        AndroidNetworking.get(Constants.BASE_URL + "genrateOTP/"+mobileno+"/"+false)
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Listener fields hold the parsed reply values; each stays null or 0 when its
                    // key is missing from the reply.
                    public String messagecode;
                    public String otp;
                    public int mobile_no;
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // statusCode and otp are read before mobileNumber, so an exception on
                            // a later key still leaves the earlier values set. A missing
                            // statusCode leaves messagecode null, and the final else branch then
                            // only hides the progress bar.
                            messagecode=response.getString("statusCode");
                            otp=response.getString("otp");
                            mobile_no=response.getInt("mobileNumber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Comparing with the constant first means a null messagecode falls through
                        // instead of throwing.
                        if("200".equals(messagecode)){
                            progressbar.setVisibility(View.GONE);
                           if(tag.equals("generate")){
                               // The OTP dialog is shown before the number dialog is dismissed, so
                               // one of them is on screen throughout; exceptions from the dismiss
                               // are swallowed.
                               OtpDialog(otp,mobileno);
                               try {
                                   dialog.dismiss();
                               }
                               catch (Exception e){

                               }

                           }
                           else if(tag.equals("resend")){
                               // Replacing sentOtp is enough for a resend, because the OTP
                               // dialog's text watcher reads the field each time four characters
                               // are present.
                               sentOtp=otp;
                               Toast.makeText(LoginActivity.this,"Otp Send successfully",Toast.LENGTH_SHORT).show();
                           }
                        }
                        else if("400".equals(messagecode)){
                            // A 400 closes the calling dialog, which is the number dialog or, on a
                            // resend, the OTP dialog, and then shows a not-registered dialog.
                            try {
                                dialog.dismiss();
                                progressbar.setVisibility(View.GONE);
                                // This local is declared after the dismiss above, so that call
                                // still refers to the parameter; from here on the name means the
                                // new dialog.
                                final Dialog dialog = new Dialog(LoginActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.mobilenotregistereddialog);
                                TextView cancel=dialog.findViewById(R.id.cancel);
                                TextView register=dialog.findViewById(R.id.register);
                                TextView message=dialog.findViewById(R.id.message);
                                TextView heading=dialog.findViewById(R.id.heading);
                                Typeface typeface=Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
                                cancel.setTypeface(typeface);
                                register.setTypeface(typeface);
                                heading.setTypeface(typeface);
                                message.setTypeface(typeface);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       dialog.dismiss();
                                    }
                                });
                                register.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Register leaves the login screen entirely and opens
                                        // SignUpActivity.
                                        Intent intent=new Intent(LoginActivity.this,SignUpActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                Window window = dialog.getWindow();
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                dialog.show();

                            }
                            catch (Exception e){

                            }

                        }
                        else {
                            // Any other status code, including a missing one, only hides the
                            // progress bar and leaves the calling dialog open.
                            progressbar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a request error the library's error detail is toasted and the dialog
                        // stays open for another try.
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this,anError.getErrorDetail(),Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Shows the code-entry dialog for mobile_no and records otp in sentOtp, which verification and
     * resends rely on.
     */
    private void OtpDialog(final String otp, final String mobile_no) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.otpdialog);
            final EditText et_otp=dialog.findViewById(R.id.et_otp);
            final ProgressBar progressbar=dialog.findViewById(R.id.progressbar);
            final TextView ph_no=dialog.findViewById(R.id.ph_no);
            final TextView resendotp=dialog.findViewById(R.id.resend_otp);
            TextView heading=dialog.findViewById(R.id.heading);
            TextView message=dialog.findViewById(R.id.message);
            TextView otpmessage=dialog.findViewById(R.id.otpmessgae);
            TextView resendmessage=dialog.findViewById(R.id.resendmessage);
            sentOtp=otp;
            ph_no.setText(mobile_no);
            final Typeface typeface=Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
            et_otp.setTypeface(typeface);
            ph_no.setTypeface(typeface);
            resendotp.setTypeface(typeface);
            heading.setTypeface(typeface);
            message.setTypeface(typeface);
            otpmessage.setTypeface(typeface);
            resendmessage.setTypeface(typeface);
            et_otp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                // Any edit that leaves exactly four characters triggers a check, including
                // deleting from five back to four; other lengths do nothing.
                if(editable.length()==4){
                    VerifyOtp(progressbar,sentOtp,editable,dialog,mobile_no);
                }
                }
            });
            resendotp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A resend reuses this dialog and its progress bar, so a 400 reply dismisses
                    // this OTP dialog.
                    ApiCallingForOtp(mobile_no,progressbar,dialog,"resend");
                }
            });
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        }
        catch (Exception e){

        }
    }
    /**
     * Compares the entered text with otp locally, with no network call; the progress bar is shown
     * and hidden within the same call.
     */
    private void VerifyOtp(final ProgressBar progressbar, String otp, Editable editable, final Dialog dialog,final String mobile_no) {
        progressbar.setVisibility(View.VISIBLE);
        // A match opens the set-password dialog and then closes the OTP dialog. A mismatch keeps
        // the OTP dialog open under an error dialog, so the user can edit the code and retry.
        if(editable.toString().equals(otp)){
            progressbar.setVisibility(View.GONE);
            setpassworddialog(mobile_no);
            try {
                dialog.dismiss();
            }
            catch (Exception e){

            }

        }
        else{
            progressbar.setVisibility(View.GONE);
            try {
                final Dialog errorDialog = new Dialog(this);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.error_dialog);
                TextView message = errorDialog.findViewById(R.id.message);
                message.setText("Otp you entered is incorrect");
                TextView ok_button=errorDialog.findViewById(R.id.ok_button);
                ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.dismiss();
                    }
                });
                Typeface typeface=Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
                message.setTypeface(typeface);
                ok_button.setTypeface(typeface);
                Window window = errorDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                errorDialog.show();
            }catch (Exception e){

            }
        }
    }
    /**
     * Asks for a new password for mobile_no and posts it through ApiCallingSetPassword. The dialog
     * is shown before its listeners are attached; clicks are only delivered after this method
     * returns.
     */
    private void setpassworddialog(final String mobile_no) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.setpasworddialog);
            TextView show_password=dialog.findViewById(R.id.show_password);
            final EditText pasword=dialog.findViewById(R.id.et_pasword);
            final TextView submit=dialog.findViewById(R.id.submit);
            TextView message=dialog.findViewById(R.id.message);
            TextView heading=dialog.findViewById(R.id.heading);
            final ProgressBar progressbar=dialog.findViewById(R.id.progressbar);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
            show_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plain TYPE_CLASS_TEXT has no password variation, so the characters become
                    // visible and stay visible for this dialog.
                    pasword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            });
            Typeface typeface=Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
            show_password.setTypeface(typeface);
            pasword.setTypeface(typeface);
            submit.setTypeface(typeface);
            message.setTypeface(typeface);
            heading.setTypeface(typeface);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(submit.getWindowToken(), 0);
                    // Checks stop at the first failure: empty, then fewer than 6 characters (5
                    // fails, 6 passes), then connectivity.
                    String password=pasword.getText().toString();
                    if(password.equals("")){
                        pasword.setError("Must enter new Password");
                    }
                    else if(password.length()<6){
                        pasword.setError("Password length should be 6 character");
                    }
                    else if(!NetworkUtil.isNetworkConnected(LoginActivity.this)){
                        Toast.makeText(LoginActivity.this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ApiCallingSetPassword(password,mobile_no,dialog,progressbar);
                    }
                }
            });


        }
        catch (Exception e){

        }
    }
    /**
     * Posts the new password with the phone number as JSON. The dialog passed in is dismissed on
     * 200 and kept on 400 so the user can try again.
     */
    private void ApiCallingSetPassword( String password, String mobile_no, final Dialog dialog, final ProgressBar progressbar) {
        progressbar.setVisibility(View.VISIBLE);
        // BigInteger holds a 10-digit number above the int range; for example, 9876543210 exceeds
        // 2147483647.
        BigInteger phone=new BigInteger(mobile_no);
        Data data=new Data();
        data.setPassword(password);
        data.setPhone(phone);
        Gson gson = new Gson();
        // Gson serialises the Data object into the string sent as the request body.
        String jsondata = gson.toJson(data);
        AndroidNetworking.post(Constants.BASE_URL + "setPassword")
                .setContentType("application/json; charset=utf-8")
                .addStringBody(jsondata)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    public String statuscode;
                    public String message;
                    @Override
                    public void onResponse(JSONObject response) {
                            try {
                                statuscode = response.getString("statusCode");
                                message=response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if("200".equals(statuscode)){
                                progressbar.setVisibility(View.GONE);
                                // The server's message becomes the success toast.
                                Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
                               try {
                                   dialog.dismiss();
                               }
                               catch (Exception e){

                               }
                            }
                            else if("400".equals(statuscode)){
                                progressbar.setVisibility(View.GONE);
                                try {
                                    // The new local dialog shadows the parameter, so OK dismisses
                                    // only this error dialog and the set-password dialog stays
                                    // open.
                                    final Dialog dialog = new Dialog(LoginActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.error_dialog);
                                    TextView error_message = dialog.findViewById(R.id.message);
                                    error_message.setText(message);
                                    TextView ok_button=dialog.findViewById(R.id.ok_button);
                                    ok_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Typeface typeface=Typeface.createFromAsset(getAssets(),"font/SEGOEUI.TTF");
                                    error_message.setTypeface(typeface);
                                    ok_button.setTypeface(typeface);
                                    Window window = dialog.getWindow();
                                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    window.setGravity(Gravity.CENTER);
                                    dialog.show();
                                }
                                catch (Exception e){

                                }
                            }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this,anError.getErrorDetail(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends the login request. It runs only after validation passes and a connection is present,
     * so both fields are non-empty and the number has at least 10 characters.
     */
    private void ApiCalling() {
        String mobile_no=mobile_number.getText().toString();
        String Password=password.getText().toString();
        // Converted to BigInteger so numbers above the int range keep their value. The validator
        // checks length only, so this conversion depends on the field holding digits.
        BigInteger phone=new BigInteger(mobile_no);
        Data data=new Data();
        data.setPhone(phone);
        data.setPassword(Password);
        // Includes the device token stored under the firebasetoken key, or an empty string if none
        // has been saved.
        data.setDeviceToken(SharedPreference.getSharedPreferenceString(this,Constants.firebasetoken,""));
        Gson gson = new Gson();
        String jsondata = gson.toJson(data);
        progressbar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Constants.BASE_URL + "login")
                .setContentType("application/json; charset=utf-8")
                .addStringBody(jsondata)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    public String statuscode;
                    public String message;
                    public String rollNumber;
                    public String name;
                    public String school;
                    public String studentclass;
                    public String city;
                    public String emailid;
                    public String mobileno;
                    public String imageURL;
                   @Override
                    public void onResponse( JSONObject response) {
                       try {
                           // Keys are read in order, and a missing key stops parsing there,
                           // leaving every later field null. statuscode is read first, so it can
                           // still drive the branches below.
                           statuscode = response.getString("statusCode");
                           message=response.getString("message");
                           rollNumber=response.getString("rollNumber");
                           name=response.getString("name");
                           school=response.getString("school");
                           studentclass=response.getString("class");
                           city=response.getString("city");
                           emailid=response.getString("emailId");
                           mobileno=response.getString("mobileNumber");
                           imageURL=response.getString("imageURL");
                           // A non-empty image path is made absolute by prefixing BASE_URL; for
                           // example, uploads/a.jpg becomes BASE_URL followed by uploads/a.jpg. An
                           // empty path is stored as empty.
                           if (!imageURL.equals("")) {
                               imageURL=Constants.BASE_URL +imageURL;
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       if("200".equals(statuscode)){
                           // All eight profile values are written to shared preferences before
                           // MainActivity starts and this activity finishes.
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.rollnumber,rollNumber);
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.studentname,name);
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.schoolname,school);
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.studentclass,studentclass);
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.city,city);
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.email,emailid);
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.mobileno,mobileno);
                           SharedPreference.setSharedPreferenceString(LoginActivity.this,Constants.image,imageURL);
                           progressbar.setVisibility(View.GONE);
                           Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                           startActivity(intent);
                           finish();
                       }
                       else if("400".equals(statuscode)){
                           progressbar.setVisibility(View.GONE);
                           try {
                               final Dialog dialog = new Dialog(LoginActivity.this);
                               dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                               dialog.setContentView(R.layout.error_dialog);
                               TextView error_message = dialog.findViewById(R.id.message);
                               error_message.setText(message);
                               TextView ok_button=dialog.findViewById(R.id.ok_button);
                               ok_button.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       dialog.dismiss();
                                   }
                               });
                               Window window = dialog.getWindow();
                               window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                               window.setGravity(Gravity.CENTER);
                               dialog.show();
                           }
                           catch (Exception e){

                           }
                       }

                    }
                    @Override
                    public void onError(ANError anError) {
                        // Request errors hide the spinner and toast the library's error detail;
                        // the filled form stays for a retry.
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this,anError.getErrorDetail(),Toast.LENGTH_SHORT).show();

                    }

                });
    }

    /**
     * Saripaar calls this with one entry per failing view. An EditText gets an inline error
     * joining the messages of all its failed rules; any other view gets a long toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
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
