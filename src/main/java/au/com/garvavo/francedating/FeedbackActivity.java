/*
 * The send button refuses blank text, then the addnewfeedback task posts the content with
 * Utils.globalId as account_id and keeps the status code in httpResult. onPostExecute dismisses
 * the loading dialog on the UI thread. On 200 it clears the box and thanks the user. Any other
 * code, or 0 when the request threw, shows a failure toast.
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
 * Sends the typed text to the server as feedback from this account.
 */
public class FeedbackActivity extends AppCompatActivity {
    /**
     * Set in doInBackground and read in onPostExecute; 0 means no status was received.
     */
    private int httpResult = 0;

    EditText feedback_editext_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedback_editext_content = findViewById(R.id.feedback_editext_content);
        findViewById(R.id.feedback_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text with one non-blank character passes; only an empty or all-whitespace
                // box is refused.
                if (feedback_editext_content.getText().toString().trim().length() < 1) {
                    Toast.makeText(FeedbackActivity.this, "Please type your feedback.", Toast.LENGTH_SHORT).show();
                } else {
                    new addnewfeedback().execute();
                }
            }
        });
    }

    private class addnewfeedback extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(FeedbackActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            // Reset so that a request which throws reads as a failure rather than as an earlier
            // 200.
            httpResult = 0;
            try {
                JSONObject postJsonObject = new JSONObject();
                // The content goes as typed and untrimmed; only the check in onClick trims it.
                postJsonObject.put("content", feedback_editext_content.getText().toString());
                postJsonObject.put("account_id", Utils.globalId);
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/AssembleFeedbackResourcephp/addnewfeedback.php", postJsonObject);
                httpResult = httpURLConnection.getResponseCode();
            } catch (Exception ex) {
                Log.d("addnewfeedback", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (httpResult == HttpURLConnection.HTTP_OK) {
                // Cleared only on success, so after a failure the text stays for another try.
                feedback_editext_content.setText("");
                Toast.makeText(FeedbackActivity.this, "Thank you for your feedback.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(FeedbackActivity.this, "Feedback sent failed.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
