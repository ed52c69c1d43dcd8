/*
 * Checks the e-mail and password fields, then createAccount posts a new account in the background.
 * The request carries the account type from Utils.getAccountType(Utils.appName), the trimmed
 * e-mail, the encoded password, the names, the sex and the stored latitude and longitude. The
 * status comes back through httpResult, which onPostExecute reads on the UI thread. 200 closes
 * this screen and 409 reports the e-mail as taken. Anything else, including 0 after an exception,
 * shows a generic failure.
 */
package au.com.garvavo.francedating;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvavo.francedating.tools.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sign Up: makes an e-mail and password account, then goes back to the login screen.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * Written by doInBackground and read by onPostExecute; 0 means no response.
     */
    private int httpResult = 0;

    EditText register_editext_email, register_editext_password, register_editext_firstname, register_editext_lastname;
    RadioButton register_radio_female;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        register_editext_email = findViewById(R.id.register_editext_email);
        register_editext_password = findViewById(R.id.register_editext_password);
        register_editext_firstname = findViewById(R.id.register_editext_firstname);
        register_editext_lastname = findViewById(R.id.register_editext_lastname);
        register_radio_female = findViewById(R.id.register_radio_female);

        findViewById(R.id.register_btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same checks as the login form.
                if (!register_editext_email.getText().toString().contains("@")) {
                    Toast.makeText(getApplicationContext(), "Email format is incorrect.", Toast.LENGTH_LONG).show();
                } else if (register_editext_password.getText().toString().trim().length() <= 1) {
                    Toast.makeText(getApplicationContext(), "Password is required.", Toast.LENGTH_LONG).show();
                } else {
                    // Reaching here needs an "@" anywhere in the e-mail, so "a@" passes, and at
                    // least two characters in the trimmed password. First and last names are not
                    // checked and may be empty.
                    new createAccount().execute();
                }
            }
        });
    }

    private class createAccount extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(RegisterActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            // Reset so that an exception before getResponseCode leaves 0, which lands in the
            // generic failure branch.
            httpResult = 0;
            try {
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("accounttype", Utils.getAccountType(Utils.appName));
                // Only the e-mail is trimmed. The names go as typed, and the password is encoded
                // untrimmed, so a trailing space becomes part of it.
                postJsonObject.put("email", register_editext_email.getText().toString().trim());
                postJsonObject.put("loginpassword", Utils.encodePlainText(register_editext_password.getText().toString()));
                postJsonObject.put("firstname", register_editext_firstname.getText().toString());
                postJsonObject.put("lastname", register_editext_lastname.getText().toString());
                // An unchecked female button sends "M", so that one button decides the value.
                postJsonObject.put("sex", register_radio_female.isChecked() ? "F" : "M");
                // Location is read from the globals as they stand; this screen does not look it up
                // itself.
                postJsonObject.put("latitude", Utils.globalLatitude);
                postJsonObject.put("longitude", Utils.globalLongitude);
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/AssembleAccountResourcephp/createAccount.php", postJsonObject);
                httpResult = httpURLConnection.getResponseCode();
            } catch (Exception ex) {
                Log.d("createAccount", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (httpResult == HttpURLConnection.HTTP_OK) {
                Toast.makeText(RegisterActivity.this, "Your account is ready. Please log in.", Toast.LENGTH_LONG).show();
                // finish() closes this screen and returns to the one beneath it, where Sign Up was
                // opened.
                finish();
            } else if (httpResult == HttpURLConnection.HTTP_CONFLICT) {
                Toast.makeText(RegisterActivity.this, "This email is already registered.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RegisterActivity.this, "Sign up not successful.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
