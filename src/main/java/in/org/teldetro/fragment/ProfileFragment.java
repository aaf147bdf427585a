/*
 * Shows the signed-in student's profile from shared preferences, lets the user replace the profile
 * picture, and runs a phone-verification flow that ends in setting a new password. The picture
 * path runs from a runtime permission check to a camera or gallery pick. onActivityResult then
 * turns the bitmap into Base64 inside a JSON body, posts it to the saveImage endpoint, and stores
 * and displays the returned URL. The password path chains dialogs: number entry checked against
 * the stored number, a GET to genrateOTP, an OTP dialog compared locally with the code the server
 * returned, then a password dialog that posts to setPassword. The host must be a MainActivity,
 * because onAttach casts to it and every handler uses that reference as its Context.
 */
package in.org.teldetro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import in.org.teldetro.R;
import in.org.teldetro.activity.MainActivity;
import in.org.teldetro.pozo.Data;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.NetworkUtil;
import in.org.teldetro.util.SearchableListDialog;
import in.org.teldetro.util.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {


    //decleating variable
    TextView phn_number, student_name, roll_number, school_name, student_class, email,tv_acount_detail,tv_profile_detail,tv_setpasword;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * arriving with any other code fall through the switch and are ignored.
     */
    public static final int MY_PERMISSIONS_REQUESINT = 123;
    /**
     * Set to the label of the item the user picked in the add-photo dialog, either camera or
     * gallery.
     */
    private String userChoosenTask;
    /**
     * Host activity assigned in onAttach, which the Fragment lifecycle runs before onCreateView,
     * so every view setup and handler below can use it as a Context.
     */
    MainActivity context;
    /**
     * Request codes for startActivityForResult; onActivityResult tells a camera result (0) from a
     * gallery result (1) only by these, so the two values must stay distinct.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Full URL of the saved profile picture as read from preferences in settingdata; an empty
     * value means no picture is loaded.
     */
    private String imageurl;

    RelativeLayout navmenuicon;
    ImageView back_buton,edit_pitcure;
    CircleImageView profile_imge;
    ProgressBar progressbar;
    /**
     * Most recent picked or captured image; the gallery branch sets it to null when decoding
     * throws, which stops the upload.
     */
    private Bitmap bitmap;
    /**
     * Keeps a strong reference to the Picasso Target, since Picasso holds targets only weakly and
     * an unreferenced target could be collected before its callback runs.
     */
    private Target imageTarget;
    /**
     * Outcome of the last permission result: true only when every requested permission was
     * granted.
     */
    private boolean state;
    /**
     * Country picker rebuilt by setCountry each time the verify dialog opens; the country field's
     * click handler checks it for null before showing it.
     */
    private SearchableListDialog _searchableCountryListDialog;
    /**
     * Latest OTP returned by the server. OtpDialog sets it, a successful resend replaces it, and
     * the OTP text watcher compares the typed code against it.
     */
    private String sentOtp;
    LinearLayout set_password;



    /**
     * Inflates the profile layout, binds the views, applies fonts and fills them from preferences,
     * then wires the click handlers. initview must run first, because the font and data steps and
     * all the listeners use the fields it assigns.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        //initializing the view(xml Layout) from java code with the use of  there resource id
        initview(rootView);

        //setting the font style
        settingfontstyle();

        //setting the data
        settingdata();

        //opening the navigation drawer
        navmenuicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the host activity's openDrawer; this fragment holds no drawer of
                // its own.
                context.openDrawer();
            }
        });

        //performing Backbuton
        back_buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Goes to the dashboard through the host activity rather than popping the fragment
               // back stack.
               context.setdashbordfragment();
            }
        });

        //set profile picture
        edit_pitcure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the picture flow; the image picker opens only once the needed permissions
                // are granted.
                doCheckPermission();
            }
        });

        //opening dialog for verifying the mobile number before setting the new password
        set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker offers a single entry, which setCountry also writes into the country
                // field as its default.
                final List<String> countries_list = new ArrayList<String>();
                countries_list.add("India(+91)");

                // Verify-number dialog, built fresh on every click, so a previous entry is not
                // kept.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.verify_number);
                final EditText etcountry = dialog.findViewById(R.id.etcountry);
                final EditText et_mobileno = dialog.findViewById(R.id.et_mobileno);
                final TextView submit = dialog.findViewById(R.id.submit);
                TextView message = dialog.findViewById(R.id.tv_message);
                // This local progress bar shadows the field of the same name, so the OTP request's
                // spinner shows inside the dialog rather than on the profile screen.
                ProgressBar progressbar = dialog.findViewById(R.id.progressbar);

                //font style
                Typeface font = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");
                etcountry.setTypeface(font);
                et_mobileno.setTypeface(font);
                submit.setTypeface(font);
                message.setTypeface(font);

                // Builds a new picker for this list and presets etcountry to the first entry; the
                // picker is shown only when the country field is tapped.
                setCountry(countries_list, etcountry);
                Window window = dialog.getWindow();
                // Full-width, content-height window centred on screen; it is set after
                // setContentView so the layout is in place. The same sizing is used for every
                // dialog in this class.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                dialog.show();


                etcountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_searchableCountryListDialog != null)
                            _searchableCountryListDialog.show(context.getSupportFragmentManager(), "");
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard before validating, so an error icon or toast is
                        // not covered.
                        mgr.hideSoftInputFromWindow(submit.getWindowToken(), 0);

                        String mobileno = et_mobileno.getText().toString();
                        // Number saved at login; the empty default means a missing preference can
                        // never equal a ten-digit entry.
                        String phone_no = SharedPreference.getSharedPreferenceString(context, Constants.mobileno, "");

                        // Checks run in order (empty, length, match with stored number, network)
                        // and only the first failure is reported. The OTP request goes out only
                        // when all pass: "98765" fails the length check, while ten digits that
                        // differ from the stored number open the error dialog.
                        if (mobileno.equals("")) {
                            et_mobileno.setError("Mobile number required");
                        } else if (mobileno.length() != 10) {
                            et_mobileno.setError("Mobile number must be 10 digit");
                        }else if(!mobileno.equals(phone_no)){

                            // This dialog shadows the verify dialog, so the OK handler closes only
                            // the error dialog and the verify dialog stays open for a corrected
                            // number.
                            final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.error_dialog);
                                    TextView textmessgae = dialog.findViewById(R.id.message);
                                    textmessgae.setText("You are not login with this mobile no");

                                    TextView ok_button = dialog.findViewById(R.id.ok_button);
                                    ok_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    //font style
                                    Typeface font1 = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");
                                    textmessgae.setTypeface(font1);
                                    ok_button.setTypeface(font1);

                                    Window window = dialog.getWindow();
                                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    window.setGravity(Gravity.CENTER);
                                    dialog.show();

                        } else if (!NetworkUtil.isNetworkConnected(context)) {
                            Toast.makeText(context, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                        } else {
                            // "generate" makes the success handler open the OTP dialog and close
                            // the verify dialog passed here; the spinner passed is the dialog's
                            // own.
                            ApiCallingForOtp(mobileno, progressbar, dialog, "generate");
                        }
                    }
                });
            }
        });

        return rootView;
    }


    /**
     * Gathers each entry in Constants.permission that is not yet granted and requests them
     * together. The picker opens at once when none is missing, or below API 23, where permissions
     * are granted at install time. After a request, control continues in
     * onRequestPermissionsResult rather than here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void doCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> listPermissionsNeeded = new ArrayList<>();

            //Buliding Permission Array
            for (String aPermission : Constants.permission) {
                if (!hasPermission(aPermission)) {
                    //Adding Permission to Request
                    listPermissionsNeeded.add(aPermission);
                }
            }

            if (listPermissionsNeeded.size() > 0) {
                // Request Permission
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUESINT);
            } else {
                selectImage();
            }

        } else {
            selectImage();
        }// Lower API then 23

    }

    //Checking whether permission is given by user
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasPermission(String permission) {
        // Short-circuits to true below API 23, so checkSelfPermission is only reached on versions
        // that have it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    //OpenDailog for select the image
    private void selectImage() {
        // The labels double as keys: the click handler compares the chosen label, so renaming an
        // item here means changing the matching comparison too.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Each branch starts its activity before dismissing; the result comes back later
                // through onActivityResult, not this handler.
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    cameraIntent();
                    dialog.dismiss();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    galleryIntent();
                    dialog.dismiss();
                } else if (items[item].equals("Cancel")) {
                    // Cancel only closes the dialog; no intent is started and nothing is uploaded.
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    //Handling the permission request result
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUESINT:
                // An empty result array, as when the request is interrupted, leaves state
                // unchanged and shows nothing.
                if (grantResults.length > 0) {
                    // The loop breaks at the first denial, so state ends true only if every result
                    // was granted. For example, {GRANTED, DENIED, GRANTED} leaves state false and
                    // shows the toast.
                    for (int i = 0; i <= grantResults.length - 1; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            state = true;
                        } else {
                            state = false;
                            break;
                        }
                    }

                    if (state) {
                        selectImage();
                    } else {
                        Toast.makeText(context, "allow necessary permission", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    //upload the image that user has choose from camera or galary
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call is kept so the base Fragment still receives the result before this class
        // handles it.
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the camera or gallery, is ignored and
        // nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                //image get  from galary data
                Uri selectedImageUri = data.getData();
                try {
                    // Decodes the full-size image through the content resolver; any failure,
                    // including a null Uri, leaves bitmap null and skips the upload.
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImageUri);

                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            } else if (requestCode == REQUEST_CAMERA) {
                //image get from camera data
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            String encodedimage = bitmap == null ? null : encodetobase64(bitmap);
            // Uploads only when encoding produced a non-empty string; a null from encodetobase64
            // after an exception ends the flow silently.
            if (encodedimage != null && !encodedimage.equalsIgnoreCase("")) {
                ApiCalling(encodedimage);
            }
        }
    }

    //Converting bitmap to base64
    private String encodetobase64(Bitmap image) {
        // Compresses the bitmap to JPEG at quality 100 and Base64-encodes the bytes with DEFAULT
        // flags, which wrap the output with line breaks. If encoding runs out of memory, it
        // re-compresses at quality 50 and encodes that smaller output. Any other exception returns
        // null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encodedImage = null;
        try {
            // Requests a collection before allocating the encoded string, which is about 4/3 of
            // the JPEG size: a 3 MB JPEG becomes roughly 4 MB of text plus line breaks.
            System.gc();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Uses a fresh stream so the retry's bytes do not append to those from the first
            // compression.
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            Log.e("EWN", "Out of memory error catched");
        }
        return encodedImage;
    }

    //upload the encoded image to backend and show the new profile picture
    private void ApiCalling(String encodedimage) {
        // Spinner on the profile screen; each response branch and onError hide it again.
        progressbar.setVisibility(View.VISIBLE);
        String phone_no = SharedPreference.getSharedPreferenceString(context, Constants.mobileno, "");
        // The stored number is parsed as a BigInteger for the Data phone field; an empty or
        // non-numeric stored value makes this constructor throw NumberFormatException before any
        // request is sent.
        BigInteger mobile_no = new BigInteger(phone_no);
        Data data = new Data();
        data.setPhone(mobile_no);
        data.setSelfie(encodedimage);
        // Gson serialises the Data object, and the result is sent as the raw JSON string body of
        // the POST.
        String json = new Gson().toJson(data);
        AndroidNetworking.post(Constants.BASE_URL + "saveImage")
                .setContentType("application/json; charset=utf-8")
                .addStringBody(json)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Both fields start null and are read in one try block, so if "statusCode" is
                    // missing then statuscode stays null and the 200 check below fails.
                    String statuscode;
                    String imageURL;


                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            statuscode = response.getString("statusCode");
                            imageURL = response.getString("imageURL");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The constant comes first, so a null status yields false instead of
                        // throwing, and the spinner is simply hidden.
                        if ("200".equals(statuscode)) {
                            if (imageURL != null && !imageURL.equals("")) {
                                // The server returns a relative path, so BASE_URL is prefixed
                                // before storing. The stored preference then holds a full URL that
                                // settingdata can load directly.
                                imageURL = Constants.BASE_URL + imageURL;
                                SharedPreference.setSharedPreferenceString(context, Constants.image, imageURL);
                                // The host activity's setImage is called only after the new URL is
                                // stored in preferences.
                                context.setImage();
                                // Loads into a Target instead of straight into the view, so the
                                // spinner can be hidden and a toast shown on both success and
                                // failure. The error and placeholder drawables apply only to the
                                // Target callbacks here.
                                Picasso.get().load(imageURL).error(R.drawable.add_image).placeholder(R.drawable.add_image).into(imageTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        profile_imge.setImageBitmap(bitmap);
                                        progressbar.setVisibility(View.GONE);
                                        Toast.makeText(context, "Image updated successfully", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        progressbar.setVisibility(View.GONE);
                                        Toast.makeText(context, "Image could not be loaded", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                            } else {
                                progressbar.setVisibility(View.GONE);
                            }
                        } else {
                            progressbar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(context, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    //camera open intent
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Result is handled by onActivityResult under REQUEST_CAMERA, where the thumbnail is read
        // from the extras.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    //gallary open_intent
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);//
        // A chooser wraps the GET_CONTENT intent, so the user picks the app; the selected Uri
        // returns under SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_FILE);
    }



    //forward the mobile no and get otp from backend
    private void ApiCallingForOtp(String ph_num, ProgressBar progressbar, Dialog dialog, String data_option) {

        // Shared by the first request and by resend. data_option decides what success does, and
        // the dialog and progress bar are those of whichever dialog made the call.
        progressbar.setVisibility(View.VISIBLE);
        // The number is placed directly in the URL path, followed by a literal "false" segment;
        // only ten-digit numbers reach here from the verify dialog.
        AndroidNetworking.get(Constants.BASE_URL + "genrateOTP/" + ph_num + "/false")
                .setTag("test")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    String messagecode;
                    String otp;
                    int mobile_no;


                    @Override
                    public void onResponse(JSONObject response) {
                        // All three reads share one try block, so a missing key leaves that field
                        // and every later one at its default (null or 0) while earlier reads
                        // stand.
                        try {
                            messagecode = response.getString("statusCode");
                            otp = response.getString("otp");
                            mobile_no = response.getInt("mobileNumber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ("200".equals(messagecode)) {

                            progressbar.setVisibility(View.GONE);
                            // "generate" opens the OTP dialog with the returned code and then
                            // closes the verify dialog. "resend" only replaces sentOtp, so the
                            // open OTP dialog's watcher checks against the new code while that
                            // dialog stays open.
                            if (data_option.equals("generate")) {
                                OtpDialog(otp, ph_num);
                                try {
                                    // Exceptions from dismiss are swallowed; the OTP dialog has
                                    // already been shown either way.
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                            } else if (data_option.equals("resend")) {
                                sentOtp = otp;
                                Toast.makeText(context, "Otp Send successfully", Toast.LENGTH_SHORT).show();
                            }
                        } else if ("400".equals(messagecode)) {
                            try {
                                // On 400 the dialog that made the call is closed first: the verify
                                // dialog for "generate", the OTP dialog for "resend". The error
                                // dialog is then shown.
                                dialog.dismiss();
                                progressbar.setVisibility(View.GONE);

                                // This inner dialog shadows the parameter, so the OK handler
                                // closes only the error dialog.
                                final Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.error_dialog);
                                TextView textmessgae = dialog.findViewById(R.id.message);
                                textmessgae.setText("Mobile number is not registered");

                                TextView ok_button = dialog.findViewById(R.id.ok_button);
                                ok_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                //font style
                                Typeface font1 = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");
                                textmessgae.setTypeface(font1);
                                ok_button.setTypeface(font1);

                                Window window = dialog.getWindow();
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                dialog.show();

                            } catch (Exception e) {
                            }
                        } else {
                            // Any other status only hides the spinner and shows no message.
                            progressbar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(context, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });


    }

    //Otp Dailog box
    private void OtpDialog(String otp, String mobileno) {
        // All setup sits in one try block; an exception at any step means no OTP dialog appears
        // and nothing is reported.
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.otpdialog);
            final EditText et_otp = dialog.findViewById(R.id.et_otp);
            // The dialog's own progress bar, shared by VerifyOtp and by resend requests from this
            // dialog.
            ProgressBar progressbar = dialog.findViewById(R.id.progressbar);
            final TextView tv_mobile_no = dialog.findViewById(R.id.ph_no);
            TextView resend_otp = dialog.findViewById(R.id.resend_otp);
            final TextView heading = dialog.findViewById(R.id.heading);
            final TextView message = dialog.findViewById(R.id.message);
            final TextView otpmessgae = dialog.findViewById(R.id.otpmessgae);
            final TextView resendmessage = dialog.findViewById(R.id.resendmessage);

            // Stored in the field rather than captured in the watcher, so a later resend can
            // replace the code this dialog checks against.
            sentOtp = otp;
            tv_mobile_no.setText(mobileno);

            //font style
            Typeface font = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");
            et_otp.setTypeface(font);
            tv_mobile_no.setTypeface(font);
            resend_otp.setTypeface(font);
            heading.setTypeface(font);
            message.setTypeface(font);
            otpmessgae.setTypeface(font);
            resendmessage.setTypeface(font);


            //cheacking the otp condition
            et_otp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Verification fires each time the text becomes exactly four characters long.
                    // Typing "1234" checks at the fourth digit, a fifth digit does not trigger a
                    // check, and deleting back to four characters checks again.
                    if (s.length() == 4) {
                        // Reads sentOtp at the moment of typing, so after a successful resend the
                        // newest code is the one compared.
                        VerifyOtp(progressbar, sentOtp, s, dialog, mobileno);

                    }
                }
            });

            //resend it by pressing
            resend_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "resend" keeps this dialog open and, on success, only updates sentOtp and
                    // shows a toast.
                    ApiCallingForOtp(mobileno, progressbar, dialog, "resend");
                }
            });

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Exception e) {
        }
    }

    //generated otp and user entered otp checking
    private void VerifyOtp(ProgressBar progressbar, String chek_otp, Editable s, Dialog dialog, String mobileno) {
        // The check is local and makes no network call, so the spinner is shown and hidden again
        // within this method on both branches.
        progressbar.setVisibility(View.VISIBLE);

        // Exact string match with the code the server sent; a null code (from a response without
        // "otp") never matches any input.
        if (s.toString().equals(chek_otp)) {
            progressbar.setVisibility(View.GONE);
            // The password dialog is opened before the OTP dialog is dismissed, so the screen
            // never goes blank between them.
            setpassworddialog(mobileno);
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        } else {
            try {
                progressbar.setVisibility(View.GONE);
                // A separately named dialog, so its OK handler closes only the error and the OTP
                // dialog stays open for the code to be edited.
                final Dialog errorDialog = new Dialog(context);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.error_dialog);
                TextView textmessgae = errorDialog.findViewById(R.id.message);
                textmessgae.setText("Otp you entered is incorrect");

                TextView ok_button = errorDialog.findViewById(R.id.ok_button);
                ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorDialog.dismiss();
                    }
                });
                //font style
                Typeface font1 = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");
                textmessgae.setTypeface(font1);
                ok_button.setTypeface(font1);

                Window window = errorDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                errorDialog.show();
            } catch (Exception e) {
            }
        }

    }

    //opening dialog for entraing the  new  password
    private void setpassworddialog(String mobileno) {
        // Builds the new-password dialog, shows it, then attaches the handlers. Any exception
        // during setup is swallowed and no dialog is left for the user.
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.setpasworddialog);
            final TextView show_password = dialog.findViewById(R.id.show_password);
            final EditText et_pasword = dialog.findViewById(R.id.et_pasword);
            final TextView submit = dialog.findViewById(R.id.submit);
            final TextView message = dialog.findViewById(R.id.message);
            final TextView heading = dialog.findViewById(R.id.heading);
            final ProgressBar progressbar = dialog.findViewById(R.id.progressbar);

            //font style
            Typeface font = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");
            show_password.setTypeface(font);
            et_pasword.setTypeface(font);
            submit.setTypeface(font);
            message.setTypeface(font);
            heading.setTypeface(font);

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.show();

            //showing the password in plain text
            show_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting TYPE_CLASS_TEXT drops the password variation, so the typed
                    // characters become visible; this handler never switches them back.
                    et_pasword.setInputType(InputType.TYPE_CLASS_TEXT);

                }
            });

            //cheacking the password that user has entres
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(submit.getWindowToken(), 0);

                    String password = et_pasword.getText().toString();

                    // Checks run in order (empty, fewer than six characters, network) and only the
                    // first failure is reported. "abc12" (five characters) gets the length error,
                    // while any six or more are accepted.
                    if (password.equals("")) {
                        et_pasword.setError("Must enter new Password");
                    } else if (password.length() < 6) {
                        et_pasword.setError("Password length should be 6 character");
                    } else if (!NetworkUtil.isNetworkConnected(context)) {
                        Toast.makeText(context, "Oops!! No Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes this dialog and its spinner so the response handler can close it
                        // on success or keep it open on a 400.
                        ApiCallingSetPassword(password, mobileno, dialog, progressbar);
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    //its set password that user has enters in set password dailog box
    private void ApiCallingSetPassword(final String password, String mobileno, final Dialog dialog, final ProgressBar progressbar) {
        // mobileno is the number the user typed, which the verify step has already required to
        // equal the stored number. It is parsed to BigInteger for the Data phone field.
        progressbar.setVisibility(View.VISIBLE);
        BigInteger alternamobile_no = new BigInteger(mobileno);
        Gson gson = new Gson();
        Data data = new Data();
        data.setPassword(password);
        data.setPhone(alternamobile_no);
        String json = gson.toJson(data);
        AndroidNetworking.post(Constants.BASE_URL + "setPassword")
                .setContentType("application/json; charset=utf-8")
                .addStringBody(json)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    String statuscode;
                    String message;


                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // As in the other listeners, a missing "statusCode" leaves both fields
                            // null; a missing "message" leaves only message null.
                            statuscode = response.getString("statusCode");
                            message = response.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // On 200 the server's message is toasted and this dialog closed. On 400
                        // the dialog stays open and the message is shown in an error dialog. Only
                        // these two statuses hide the spinner in this handler.
                        if ("200".equals(statuscode)) {
                            progressbar.setVisibility(View.GONE);

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                        } else if ("400".equals(statuscode)) {
                            progressbar.setVisibility(View.GONE);

                            try {

                                // Shadows the password dialog, so OK closes only the error and the
                                // user can enter another password.
                                final Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.error_dialog);
                                TextView textmessgae = dialog.findViewById(R.id.message);
                                textmessgae.setText(message);

                                TextView ok_button = dialog.findViewById(R.id.ok_button);
                                ok_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                //font style
                                Typeface font1 = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");
                                textmessgae.setTypeface(font1);
                                ok_button.setTypeface(font1);

                                Window window = dialog.getWindow();
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                dialog.show();

                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(context, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Replaces the picker field with a new SearchableListDialog for the given list and writes the
     * first entry into the field. get(0) requires a non-empty list. Picking an item writes its
     * toString text into the same field.
     */
    private void setCountry(List<String> countries_list, final EditText etcountry) {

        _searchableCountryListDialog = SearchableListDialog.newInstance(countries_list);
        _searchableCountryListDialog.setTitle("Select Country");
        etcountry.setText(countries_list.get(0).toString());


        _searchableCountryListDialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object o, int i) {
                etcountry.setText(o.toString());
            }
        });

    }



    //setting the data
    private void settingdata() {
        // Every value is read with an empty default, so a missing key shows an empty string rather
        // than null. A missing roll number, for example, shows just "ROLL NO-".
        String roll_num = SharedPreference.getSharedPreferenceString(context, Constants.rollnumber, "");
        String Student_name = SharedPreference.getSharedPreferenceString(context, Constants.studentname, "");
        String studentclass = SharedPreference.getSharedPreferenceString(context, Constants.studentclass, "");
        String schooL_name = SharedPreference.getSharedPreferenceString(context, Constants.schoolname, "");
        String School_city = SharedPreference.getSharedPreferenceString(context, Constants.city, "");
        String Emailid = SharedPreference.getSharedPreferenceString(context, Constants.email, "");
        String phone_no = SharedPreference.getSharedPreferenceString(context, Constants.mobileno, "");
        imageurl = SharedPreference.getSharedPreferenceString(context, Constants.image, "");

        if (Student_name != null) {
            student_name.setText(Student_name);
        }
        if (roll_num != null) {
            roll_number.setText("ROLL NO-" + roll_num);
        }
        if (studentclass != null) {
            student_class.setText("CLASS-" + studentclass);
        }
        if (schooL_name != null && School_city != null) {
            // Joins school and city with a bare comma: school "ABC" with city "Pune" shows
            // "ABC,Pune", and an empty city leaves a trailing comma.
            school_name.setText(schooL_name + "," + School_city);
        }

        if (phone_no != null) {
            phn_number.setText(phone_no);
        }

        if (Emailid != null) {
            email.setText(Emailid);
        }

        // Loads only a non-empty URL; otherwise the image set in the layout stays. The stored
        // value is already a full URL, as ApiCalling saves it.
        if (imageurl!=null && !imageurl.equals("")) {
            Picasso.get().load(imageurl).error(R.drawable.add_image).placeholder(R.drawable.add_image).into(profile_imge);
        }

    }

    /**
     * Binds each view field that the font, data and listener code uses; it must run before
     * settingfontstyle and settingdata, or they would work on null fields.
     */
    private void initview(View view) {

        //definining the resource id to particular textview
        phn_number = view.findViewById(R.id.phn_number);
        student_name = view.findViewById(R.id.student_name);
        roll_number = view.findViewById(R.id.roll_number);
        school_name = view.findViewById(R.id.school_name);
        student_class = view.findViewById(R.id.student_class);
        email = view.findViewById(R.id.email);
        navmenuicon = view.findViewById(R.id.navmenuicon);
        set_password = view.findViewById(R.id.set_password);
        back_buton = view.findViewById(R.id.back_buton);
        edit_pitcure = view.findViewById(R.id.edit_pitcure);
        profile_imge = view.findViewById(R.id.profile_imge);
        progressbar = view.findViewById(R.id.progressbar);
        tv_setpasword = view.findViewById(R.id.tv_setpasword);
        tv_acount_detail = view.findViewById(R.id.tv_acount_detail);
        tv_profile_detail = view.findViewById(R.id.tv_profile_detail);

    }

    //set the font style
    private void settingfontstyle() {
        //font style
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/SEGUISB.TTF");
        // Fonts are loaded from the app's assets through the host activity, so this relies on
        // onAttach having set context.
        Typeface font1 = Typeface.createFromAsset(context.getAssets(), "font/SEGOEUI.TTF");

        //Setting the font style
        phn_number.setTypeface(font1);
        tv_setpasword.setTypeface(font1);
        student_name.setTypeface(font1);
        roll_number.setTypeface(font1);
        student_class.setTypeface(font1);
        email.setTypeface(font1);
        school_name.setTypeface(font1);
        tv_acount_detail.setTypeface(font1);
        tv_profile_detail.setTypeface(font1);
    }

    //on attach fragment (returing activity)
    @Override
    public void onAttach(@NonNull Context _context) {
        super.onAttach(_context);
        // The cast fails with ClassCastException if this fragment is attached to any activity that
        // is not a MainActivity.
        context = (MainActivity) _context;
    }

}
