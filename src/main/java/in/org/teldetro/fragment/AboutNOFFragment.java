/*
 * Inflates a static about layout with two controls, and both call back into the hosting
 * MainActivity: the menu icon calls openDrawer and the back arrow calls setdashbordfragment. The
 * activity reference is captured in onAttach. onAttach runs before onCreateView, so the reference
 * is already set when the click handlers run.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.org.teldetro.R;
import in.org.teldetro.activity.MainActivity;

//about the app: its text comes from the string resource about_text
public class AboutNOFFragment extends Fragment {

    MainActivity context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_nof, container, false);
        RelativeLayout navmenuicon = rootView.findViewById(R.id.navmenuicon);
        ImageView back_buton = rootView.findViewById(R.id.back_buton);
        navmenuicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.openDrawer();
            }
        });
        back_buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.setdashbordfragment();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context _context) {
        super.onAttach(_context);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        context = (MainActivity) _context;
    }
}
