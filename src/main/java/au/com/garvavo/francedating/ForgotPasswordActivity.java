/*
 * The send button starts the forgotPassword task with no check on the field. The task posts the
 * trimmed e-mail and keeps the response status in httpResult. onPostExecute maps that status to
 * one of three toasts: 200 for sent, 404 for an unknown address, and anything else, including 0
 * when the request threw, for failure.
 */
package au.com.garvavo.francedating;

import android.app.ProgressDialog;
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
 * Asks the server to e-mail a temporary password to the account with the given e-mail.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    private int httpResult = 0;

    EditText forgotpassword_editext_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);

        forgotpassword_editext_email = findViewById(R.id.forgotpassword_editext_email);
        findViewById(R.id.forgotpassword_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no check here, so an empty or malformed address is still posted and the
                // server's status decides the toast.
                new forgotPassword().execute();
            }
        });
    }

    private class forgotPassword extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(ForgotPasswordActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            // Reset so that an exception before getResponseCode leaves 0 and falls to the generic
            // failure branch.
            httpResult = 0;
            try {
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("email", forgotpassword_editext_email.getText().toString().trim());
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/AssembleAccountResourcephp/forgotPassword.php", postJsonObject);
                httpResult = httpURLConnection.getResponseCode();
            } catch (Exception ex) {
                Log.d("forgotPassword", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (httpResult == HttpURLConnection.HTTP_OK) {
                Toast.makeText(ForgotPasswordActivity.this, "A temporary password has been sent to your email.", Toast.LENGTH_LONG).show();
            } else if (httpResult == HttpURLConnection.HTTP_NOT_FOUND) {
                Toast.makeText(ForgotPasswordActivity.this, "This email is not registered.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ForgotPasswordActivity.this, "Request not successful.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
