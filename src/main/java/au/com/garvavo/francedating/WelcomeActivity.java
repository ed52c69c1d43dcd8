/*
 * Shows the welcome layout and waits for its start button. A tap stores isAppUsedFirstTime = "1"
 * in the private "settings" preferences and then opens LoginActivity.
 */
package au.com.garvavo.francedating;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First-run page: its button marks the app as used and opens the login screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.welcome_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same file name and key that AppHost.launchRemembered writes, so a test
                // can skip this screen by presetting them.
                SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
                editor.putString("isAppUsedFirstTime", "1");
                // commit writes synchronously, so the flag is saved before LoginActivity starts;
                // finish is never called, so this screen stays behind the login screen.
                editor.commit();
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
