/*
 * Shows the intro layout, whose single button opens LoginActivity and then finishes this activity.
 */
package in.org.teldetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import in.org.teldetro.R;

//first-run screen: a short intro, then the login
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Button get_started = findViewById(R.id.get_started);
        get_started.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                // Finishing removes the intro from the back stack, so Back on the login screen
                // cannot return to it.
                finish();
            }
        });
    }
}
