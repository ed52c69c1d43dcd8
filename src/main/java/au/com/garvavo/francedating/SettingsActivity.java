/*
 * Loads six filter values from the "settings" preferences into the form, with defaults for missing
 * keys. On Save it writes them back as trimmed strings, with the check boxes stored as "yes" or
 * "no", then starts MainActivity.
 */
package au.com.garvavo.francedating;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvavo.francedating.tools.Utils;

/**
 * The filters of the main page, stored under the keys, as the strings and with the defaults that
 * MainActivity reads.
 */
public class SettingsActivity extends AppCompatActivity {
    EditText settings_editext_agefrom, settings_editext_ageto, settings_editext_distancefrom, settings_editext_distanceto;
    CheckBox settings_check_male, settings_check_female;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settings_editext_agefrom = findViewById(R.id.settings_editext_agefrom);
        settings_editext_ageto = findViewById(R.id.settings_editext_ageto);
        settings_editext_distancefrom = findViewById(R.id.settings_editext_distancefrom);
        settings_editext_distanceto = findViewById(R.id.settings_editext_distanceto);
        settings_check_male = findViewById(R.id.settings_check_male);
        settings_check_female = findViewById(R.id.settings_check_female);

        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Defaults when nothing is stored: ages 18 to 150 and distances 0 to 999999.
        settings_editext_agefrom.setText(sharedPreferences.getString("ageFrom", "18"));
        settings_editext_ageto.setText(sharedPreferences.getString("ageTo", "150"));
        settings_editext_distancefrom.setText(sharedPreferences.getString("distanceFrom", "0"));
        settings_editext_distanceto.setText(sharedPreferences.getString("distanceTo", "999999"));
        // With no stored choice, the opposite sex is preselected. For globalSex "M" or "m", male
        // defaults to "no" and female to "yes", and the reverse holds for "F". Any other value
        // checks both boxes.
        settings_check_male.setChecked(sharedPreferences.getString("male", Utils.globalSex.equalsIgnoreCase("m") ? "no" : "yes").equals("yes"));
        settings_check_female.setChecked(sharedPreferences.getString("female", Utils.globalSex.equalsIgnoreCase("f") ? "no" : "yes").equals("yes"));

        findViewById(R.id.settings_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
                // Values are trimmed but not checked, so empty or non-numeric text is stored as it
                // is for MainActivity to read.
                editor.putString("ageFrom", settings_editext_agefrom.getText().toString().trim());
                editor.putString("ageTo", settings_editext_ageto.getText().toString().trim());
                editor.putString("distanceFrom", settings_editext_distancefrom.getText().toString().trim());
                editor.putString("distanceTo", settings_editext_distanceto.getText().toString().trim());
                editor.putString("male", settings_check_male.isChecked() ? "yes" : "no");
                editor.putString("female", settings_check_female.isChecked() ? "yes" : "no");
                // commit writes before it returns, so the MainActivity started next reads the new
                // values.
                editor.commit();
                // A new MainActivity is started; this screen does not call finish().
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }
}
