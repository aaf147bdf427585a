/*
 * Drives the OTP check that follows sign-up: it takes the expected code and mobile number from the
 * launching intent, shows a two-minute countdown, and compares the typed code with the expected
 * one to move on to registration. When the countdown ends, or resend is tapped, it asks the server
 * for a new OTP for the same number. A 200 reply restarts the countdown, and any parsed reply with
 * an otp key replaces the expected code. The destroyed flag and the cancel in onDestroy stop a
 * late reply or expiry from acting on a closed screen. All three buttons share one two-second
 * click lock.
 */
package in.org.teldetro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import in.org.teldetro.R;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener {

    EditText et_otp;
    TextView tv_otp;
    LinearLayout resendotp;
    TextView submitotp,timer;


    private CountDownTimer countDownTimer;
    /**
     * Minimum gap in milliseconds between accepted clicks, measured on
     * SystemClock.elapsedRealtime.
     */
    public static final long BUTTON_LOCK_TIME = 2000; //2 seconds ;
    /**
     * elapsedRealtime counts from boot, so starting at zero lets the first click through unless it
     * comes within two seconds of boot.
     */
    private long mLastClickTime = 0;
    ImageView backbuton;
    /**
     * otp is the code the typed text must match; it starts from the intent and each parsed reply
     * containing otp overwrites it, whatever its statusCode.
     */
    private String otp,mobile_no;
    /**
     * Set in onDestroy and checked before a resend reply restarts the countdown.
     */
    private boolean destroyed;

    ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        //keep the keyboard hidden when the activity opens
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent=this.getIntent();
        if(intent!=null){
            otp=intent.getStringExtra("otp");
            mobile_no=intent.getStringExtra("mobile_no");

        }

        initview();
        settingfont();

        bindEvent();

        clickListener();
    }

    //============================onclick listner==========================
    private void clickListener() {
        submitotp.setOnClickListener(this);
        resendotp.setOnClickListener(this);
        backbuton.setOnClickListener(this);
    }


    //================================init view===============================
    private void initview() {
        timer=findViewById(R.id.timer);
        et_otp=findViewById(R.id.et_otp);
        tv_otp=findViewById(R.id.tv_otp);
        submitotp=findViewById(R.id.submitotp);
        resendotp=findViewById(R.id.resendotp);
        backbuton=findViewById(R.id.backbuton);

        progressbar=findViewById(R.id.progressbar);
    }

    //================================set font===================================
    private void settingfont(){
        Typeface face = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
        et_otp.setTypeface(face);
        tv_otp.setTypeface(face);
    }



    private void bindEvent() {
        // Counts down 120000 ms, ticking every 500 ms so the shown seconds stay current. Example:
        // 95400 ms left gives seconds 95, shown as 01:35.
        countDownTimer=new CountDownTimer(120000,500) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished/1000);

                timer.setText(String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60));
            }

            @Override
            public void onFinish() {
                // On expiry a new OTP is requested automatically when online; offline only a toast
                // appears and no timer runs again until a resend succeeds.
                if (!NetworkUtil.isNetworkConnected(OTPActivity.this))
                    Toast.makeText(OTPActivity.this, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                else
                    generateOtpApi(mobile_no);
            }
        }.start();
    }

    //=============================onclick listner======================================
    @Override
    public void onClick(View v) {
        // Clicks within two seconds of the last accepted one are dropped: with the last accepted
        // at 10000 ms, a click at 11500 ms is ignored, while one at 12000 ms passes and becomes
        // the new mark.
        if (SystemClock.elapsedRealtime() - mLastClickTime < BUTTON_LOCK_TIME){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()){
            case R.id.backbuton:
                // The timer is stopped before leaving so its onFinish cannot request an OTP after
                // this screen closes.
                countDownTimer.cancel();
                startActivity(new Intent(this,SignUpActivity.class));
                finish();
                break;

            case R.id.resendotp:
                if(!NetworkUtil.isNetworkConnected(this))
                    Toast.makeText(this,"Oops!! No Internet Connection",Toast.LENGTH_SHORT).show();
                else
                    generateOtpApi(mobile_no);
                break;

            case R.id.submitotp:
                String otpentered=et_otp.getText().toString();
                // Exact string match against whatever value otp holds now: the intent's code or
                // the one from the latest reply.
                if(otp.equals(otpentered)){
                    startActivity(new Intent(this,RegistrationActivity.class));
                    finish();
                } else {
                    Toast.makeText(this,"OTP entered is incorrect",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        countDownTimer.cancel();
    }


    private void generateOtpApi(String mobile) {
        progressbar.setVisibility(View.VISIBLE);
        // Request path is BASE_URL + genrateOTP/<mobile>/true; the progress bar shown above is
        // hidden in every reply branch and on error.
        AndroidNetworking.get(Constants.BASE_URL + "genrateOTP/" +mobile+"/true")
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    String messagecode;
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If a key is missing, the stack trace is printed and execution
                            // continues: without statusCode, otp is not read and messagecode stays
                            // null, ending in the final else; without otp, the previous expected
                            // code is kept.
                            messagecode = response.getString("statusCode");
                            otp=response.getString("otp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ("200".equals(messagecode)) {
                            progressbar.setVisibility(View.GONE);
                            Toast.makeText(OTPActivity.this, "OTP sent successufully", Toast.LENGTH_SHORT).show();
                            // The old timer is cancelled before bindEvent builds a fresh
                            // two-minute one, so two countdowns never write the text at once; no
                            // new timer starts if the activity is already destroyed.
                            countDownTimer.cancel();
                            if (!destroyed)
                                bindEvent();

                        } else if("400".equals(messagecode)) {
                            progressbar.setVisibility(View.GONE);
                            Toast.makeText(OTPActivity.this, "Mobile number is not registered", Toast.LENGTH_SHORT).show();

                        } else {
                            progressbar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(OTPActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }


                });

    }
}
