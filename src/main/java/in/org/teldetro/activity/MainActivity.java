/*
 * Hosts the signed-in screen: a drawer of text items, a close button and a profile picture around
 * one container, R.id.fragment_layout, that shows one fragment at a time. onCreate marks sign-up
 * as done, wires the views and puts the dashboard in the container on a fresh start. Drawer clicks
 * then swap the container's fragment, show a coming-soon dialog, or log out. The profile picture
 * URL is read from shared preferences when the views are set up and again on each setImage call.
 * Logout blanks the stored user fields and starts the login screen. openDrawer, closeDrawer,
 * setImage and setdashbordfragment are public entry points for other code holding this activity.
 */
package in.org.teldetro.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.org.teldetro.R;
import in.org.teldetro.fragment.AboutNOFFragment;
import in.org.teldetro.fragment.DashBordFragment;
import in.org.teldetro.fragment.FeedBackFragment;
import in.org.teldetro.fragment.ProfileFragment;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;
import in.org.teldetro.util.Utility;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private String imageurl;
    /**
     * Holds the last fragment placed in the container; each navigation overwrites it, together
     * with the manager and transaction fields below.
     */
    private Fragment fragment=null;

    private FragmentManager fragmentmanager;
    private FragmentTransaction fragmentTransaction;


    //==============================navigationdrawer==========================
     DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    ImageView close_butn;
    CircleImageView profile_image;
    TextView logout,my_profile,about,syllabus,blog,feedback,contact_us,terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /*
         * status bit is set to 1 when sign_up sucessfully completed
         * */

        SharedPreference.setSharedPreferenceString(this, Constants.signupstatus,"1");

        // initview must run first, because settingfont and cliclListner dereference the views it
        // looks up and would throw NullPointerException on null fields otherwise.
        initview();
        settingfont();
        cliclListner();
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, and replacing it here would throw that restored one away.
        if (savedInstanceState == null) {
            fragment=new DashBordFragment();
            fragmentmanager=getSupportFragmentManager();
            fragmentTransaction=fragmentmanager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_layout,fragment);
            fragmentTransaction.commit();
        }
    }

    //=================================onclick listner===================================
    private void cliclListner() {
        close_butn.setOnClickListener(this);
        logout.setOnClickListener(this);
        my_profile.setOnClickListener(this);
        about.setOnClickListener(this);
        syllabus.setOnClickListener(this);
        blog.setOnClickListener(this);
        feedback.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        terms.setOnClickListener(this);
    }

    //======================================init view===============================================
    private void initview() {
        //navigationdrawer
        drawer=findViewById(R.id.drawer_layout);
        close_butn=findViewById(R.id.close_butn);
        logout=findViewById(R.id.logout);
        my_profile=findViewById(R.id.my_profile);
        about=findViewById(R.id.about);
        syllabus=findViewById(R.id.syllabus);
        blog=findViewById(R.id.blog);
        feedback=findViewById(R.id.feedback);
        contact_us=findViewById(R.id.contact_us);
        terms=findViewById(R.id.terms);
        profile_image=findViewById(R.id.profile_image);

        // Both overrides only call super, so the toggle acts as the stock one; it is added as a
        // drawer listener and synced so its state matches the drawer's current open or closed
        // state.
        toggle=new ActionBarDrawerToggle(this,drawer,R.string.navigation_drawer_open,
                R.string.navigation_drawer_close){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(toggle);
        toggle.syncState();


        imageurl= SharedPreference.getSharedPreferenceString(this,Constants.image,"");
        // An empty string is both the default and what logout writes, so no load starts then and
        // the view keeps its layout image; unlike setImage, no placeholder or error drawable is
        // set here.
        if (imageurl != null && !imageurl.equals("")) {
            Picasso.get().load(imageurl).into(profile_image);
        }

    }

    //================================set font===================================
    private void settingfont(){
        Typeface face = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
        my_profile.setTypeface(face);
        about.setTypeface(face);
        syllabus.setTypeface(face);
        blog.setTypeface(face);
        feedback.setTypeface(face);
        contact_us.setTypeface(face);
        terms.setTypeface(face);
        logout.setTypeface(face);
    }


    //=========================================navigationButnClick()=============================================
    public void openDrawer(){
        // Opens the drawer attached to the end edge, which is the right side in left-to-right
        // layouts.
        drawer.openDrawer(Gravity.END);
    }

    public void closeDrawer(){
        // closeDrawers closes every open drawer in the layout, not only the end one.
        drawer.closeDrawers();
    }

    public void setImage(){
        // Re-reads the stored URL so a newly saved picture appears; while loading, or if the load
        // fails, Picasso shows R.drawable.add_image instead.
        imageurl= SharedPreference.getSharedPreferenceString(this,Constants.image,"");
        if (imageurl != null && !imageurl.equals("")) {
            Picasso.get().load(imageurl).error(R.drawable.add_image).placeholder(R.drawable.add_image).into(profile_image);
        }

    }


    /**
     * Same steps as the fresh start in onCreate, but with no condition: replace drops whatever
     * fragment the container holds and shows a new dashboard.
     */
    public void setdashbordfragment(){
        fragment=new DashBordFragment();
        fragmentmanager=getSupportFragmentManager();
        fragmentTransaction=fragmentmanager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_layout,fragment);
        fragmentTransaction.commit();
    }


    //==========================onclic listner==========================================

    @Override
    public void onClick(View view) {
        // Items that open a screen close the drawer first and then replace the container's
        // fragment; the four coming-soon items leave the drawer open behind the dialog.
        switch (view.getId()){
            case R.id.close_butn:
                closeDrawer();
                break;

            case R.id.my_profile:
                closeDrawer();
                fragment=new ProfileFragment();
                fragmentmanager=getSupportFragmentManager();
                fragmentTransaction=fragmentmanager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout,fragment);
                fragmentTransaction.commit();
                break;

            case R.id.about:
                closeDrawer();
                fragment=new AboutNOFFragment();
                fragmentmanager=getSupportFragmentManager();
                fragmentTransaction=fragmentmanager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout,fragment);
                fragmentTransaction.commit();
                break;

            case R.id.syllabus:
                Utility.comingSoonDialog(MainActivity.this);
                break;

            case R.id.blog:
                Utility.comingSoonDialog(MainActivity.this);
                break;

            case R.id.feedback:
                closeDrawer();
                fragment=new FeedBackFragment();
                fragmentmanager=getSupportFragmentManager();
                fragmentTransaction=fragmentmanager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout,fragment);
                fragmentTransaction.commit();
                break;

            case R.id.contact_us:
                Utility.comingSoonDialog(MainActivity.this);
                break;

            case R.id.terms:
                Utility.comingSoonDialog(MainActivity.this);
                break;

            case R.id.logout:

            /*
             * To logout clear the stored user details
             * */
                SharedPreference.setSharedPreferenceString(this, Constants.rollnumber,"");
                SharedPreference.setSharedPreferenceString(this,Constants.studentname,"");
                SharedPreference.setSharedPreferenceString(this,Constants.schoolname,"");
                SharedPreference.setSharedPreferenceString(this,Constants.studentclass,"");
                SharedPreference.setSharedPreferenceString(this,Constants.city,"");
                SharedPreference.setSharedPreferenceString(this,Constants.mobileno,"");
                SharedPreference.setSharedPreferenceString(this,Constants.email,"");
                SharedPreference.setSharedPreferenceString(this,Constants.deviceid,"");
                SharedPreference.setSharedPreferenceString(this, Constants.image,"");
                // Once the user keys are blanked, the login screen starts and finish removes this
                // activity, so Back does not return here; the sign-up status written in onCreate
                // stays as it is.
                startActivity(new Intent(this,LoginActivity.class));
                finish();
                break;
        }
    }
}
