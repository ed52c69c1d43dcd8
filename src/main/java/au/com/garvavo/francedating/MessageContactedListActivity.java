package au.com.garvavo.francedating;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvavo.francedating.tools.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line for each person that this account has messages with, with the latest message.
 */
public class MessageContactedListActivity extends AppCompatActivity {

    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        list = findViewById(R.id.list);
        new contactedList().execute();
    }

    private class contactedList extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MessageContactedListActivity.this);
        private List<String> lines = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            try {
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("id", Utils.globalId);
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/AssembleMessageHistoryResourcephp/contactedList.php", postJsonObject);
                JSONArray people = new JSONArray(Utils.convertStreamToUTF8String(httpURLConnection.getInputStream()));
                for (int i = 0; i < people.length(); i++) {
                    JSONObject person = people.getJSONObject(i);
                    String message = person.getString("sms").length() > 0 ? person.getString("sms") : "(picture)";
                    lines.add(person.getString("firstname") + " " + person.getString("lastname") + ": " + message);
                }
            } catch (Exception ex) {
                Log.d("contactedList", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            list.setAdapter(new ArrayAdapter<>(MessageContactedListActivity.this, android.R.layout.simple_list_item_1, lines));
        }
    }
}
