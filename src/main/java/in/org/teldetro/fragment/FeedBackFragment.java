/*
 * Collects free-text feedback and, on Send, builds a mailto intent addressed to the feedback_email
 * string resource, with the fixed subject "Feedback" and the trimmed text as the body. The menu
 * icon and back arrow call the host MainActivity's openDrawer and setdashbordfragment. Empty or
 * whitespace-only input never leaves the screen; the field shows an error instead.
 */
package in.org.teldetro.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.org.teldetro.R;
import in.org.teldetro.activity.MainActivity;

//feedback box: Send hands the text to a mail app
public class FeedBackFragment extends Fragment {

    MainActivity context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_back, container, false);
        RelativeLayout navmenuicon = rootView.findViewById(R.id.navmenuicon);
        ImageView back_buton = rootView.findViewById(R.id.back_buton);
        // Declared final so the Send listener can read it.
        final EditText et_feedback = rootView.findViewById(R.id.et_feedback);
        Button send = rootView.findViewById(R.id.send);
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
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = et_feedback.getText().toString().trim();
                if (feedback.equals("")) {
                    et_feedback.setError("Please write your feedback");
                } else {
                    // ACTION_SENDTO with a mailto: URI is resolved by apps that handle email
                    // addresses; the subject and body travel as the standard EXTRA_SUBJECT and
                    // EXTRA_TEXT extras.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, feedback);
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context _context) {
        super.onAttach(_context);
        // Any host other than MainActivity makes this cast throw ClassCastException.
        context = (MainActivity) _context;
    }
}
