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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that lists the people of one call to the server, a line each.
 */
public abstract class PeopleListActivity extends AppCompatActivity {
    ListView list;

    // The call's path under restphp/, and what it is sent.
    protected abstract String path();

    protected abstract JSONObject postJsonObject() throws JSONException;

    // A person as one line: name, age and distance, as the main page shows them.
    protected String line(JSONObject person) throws JSONException {
        int distanceKM = Math.max(Float.valueOf(person.getString("distance")).intValue(), 1);
        return person.getString("firstname") + " " + person.getString("lastname") + ", " + person.getString("age")
                + ", " + distanceKM + "km away";
    }

    // Hands on the adapter of a list that has loaded.
    protected void onLoaded(ArrayAdapter<String> adapter) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        list = findViewById(R.id.list);
    }

    protected void load() {
        new loadPeopleList().execute();
    }

    // Shows the list that a screen keeps while MainActivity lives (MainActivity drops it when it is
    // created again), or loads it when none is kept.
    protected void showOrLoad(ArrayAdapter<String> kept) {
        if (kept == null) {
            load();
        } else {
            list.setAdapter(kept);
        }
    }

    private class loadPeopleList extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(PeopleListActivity.this);
        private List<String> lines = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            try {
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/" + path(), postJsonObject());
                JSONArray people = new JSONArray(Utils.convertStreamToUTF8String(httpURLConnection.getInputStream()));
                for (int i = 0; i < people.length(); i++) {
                    lines.add(line(people.getJSONObject(i)));
                }
            } catch (Exception ex) {
                Log.d("loadPeopleList", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, lines);
            list.setAdapter(adapter);
            onLoaded(adapter);
        }
    }
}
