/*
 * Lets a user set a new password for the account in Utils.globalId. Save checks the field and
 * starts the changePassword task, which posts the id and the encoded password in the background
 * and keeps only the status code in httpResult. On the UI thread, onPostExecute reads that code.
 * On 200 it saves the typed password to the "settings" preferences and moves on to the profile or
 * the main page; otherwise it shows a failure toast.
 */
package au.com.garvavo.francedating;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvavo.francedating.tools.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Replaces a temporary password, then goes on as a login does.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Status code of the last request: doInBackground writes it and onPostExecute reads it, and
     * AsyncTask makes the write visible across the two threads. 0 stands for no response.
     */
    private int httpResult = 0;

    EditText changepassword_editext_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        changepassword_editext_password = findViewById(R.id.changepassword_editext_password);
        findViewById(R.id.changepassword_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed password needs at least two characters: "  a " trims to "a", length
                // 1, and is refused, while "ab" starts the request.
                if (changepassword_editext_password.getText().toString().trim().length() <= 1) {
                    Toast.makeText(getApplicationContext(), "Password is required.", Toast.LENGTH_LONG).show();
                } else {
                    new changePassword().execute();
                }
            }
        });
    }

    private class changePassword extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(ChangePasswordActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            // Reset before the request, so a failure that throws before getResponseCode leaves 0,
            // which fails the HTTP_OK check below.
            httpResult = 0;
            try {
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("id", Utils.globalId);
                postJsonObject.put("loginpassword", Utils.encodePlainText(changepassword_editext_password.getText().toString()));
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/AssembleAccountResourcephp/changePassword.php", postJsonObject);
                httpResult = httpURLConnection.getResponseCode();
            } catch (Exception ex) {
                Log.d("changePassword", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (httpResult == HttpURLConnection.HTTP_OK) {
                SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
                // The preferences keep the typed text, not the encoded form that was sent to the
                // server.
                editor.putString("loginpassword", changepassword_editext_password.getText().toString());
                editor.commit();
                Toast.makeText(ChangePasswordActivity.this, "Your password has been changed.", Toast.LENGTH_LONG).show();
                // An empty birthday sends the user to ProfileActivity first; any other value opens
                // MainActivity.
                if (Utils.globalBirthday.equalsIgnoreCase("")) {
                    startActivity(new Intent(ChangePasswordActivity.this, ProfileActivity.class));
                } else {
                    startActivity(new Intent(ChangePasswordActivity.this, MainActivity.class));
                }
            } else {
                Toast.makeText(ChangePasswordActivity.this, "Password change not successful.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
