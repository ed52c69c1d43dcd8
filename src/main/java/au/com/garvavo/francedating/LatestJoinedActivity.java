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
 * The 100 people who joined last, newest first.
 */
public class LatestJoinedActivity extends AppCompatActivity {
    public static ArrayAdapter<String> adapter;

    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        list = findViewById(R.id.list);
        // Kept while MainActivity lives; MainActivity drops it when it is created again.
        if (adapter == null) {
            new latestJoined().execute();
        } else {
            list.setAdapter(adapter);
        }
    }

    private class latestJoined extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(LatestJoinedActivity.this);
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
                postJsonObject.put("latitude", Utils.globalLatitude);
                postJsonObject.put("longitude", Utils.globalLongitude);
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/AssembleAccountResourcephp/latestJoined.php", postJsonObject);
                JSONArray people = new JSONArray(Utils.convertStreamToUTF8String(httpURLConnection.getInputStream()));
                for (int i = 0; i < people.length(); i++) {
                    lines.add(Utils.personLine(people.getJSONObject(i)));
                }
            } catch (Exception ex) {
                Log.d("latestJoined", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, lines);
            list.setAdapter(adapter);
        }
    }
}
