/*
 * Fills the home layout with the name and roll number read from the app's shared preferences under
 * Constants.studentname and Constants.rollnumber, and wires the menu icon to the host
 * MainActivity's openDrawer. The values are read once each time the view is created, so a value
 * stored later shows only after the view is rebuilt.
 */
package in.org.teldetro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.org.teldetro.R;
import in.org.teldetro.activity.MainActivity;
import in.org.teldetro.util.Constants;
import in.org.teldetro.util.SharedPreference;

//home screen: the logged-in student's name and roll number
public class DashBordFragment extends Fragment {

    MainActivity context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dash_bord, container, false);
        RelativeLayout navmenuicon = rootView.findViewById(R.id.navmenuicon);
        TextView student_name = rootView.findViewById(R.id.student_name);
        TextView roll_number = rootView.findViewById(R.id.roll_number);
        // context is already set because onAttach runs before onCreateView; with no stored value
        // the default "" leaves the name blank.
        student_name.setText(SharedPreference.getSharedPreferenceString(context, Constants.studentname, ""));
        // With no stored roll number the label reads just "ROLL NO-".
        roll_number.setText("ROLL NO-" + SharedPreference.getSharedPreferenceString(context, Constants.rollnumber, ""));
        navmenuicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.openDrawer();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context _context) {
        super.onAttach(_context);
        context = (MainActivity) _context;
    }
}
