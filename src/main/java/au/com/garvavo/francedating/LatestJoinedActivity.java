/*
 * A PeopleListActivity filled from latestJoined.php, sent the stored latitude and longitude and
 * drawn with the default line of name, age and distance.
 */
package au.com.garvavo.francedating;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import au.com.garvavo.francedating.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 100 people who joined last, newest first.
 */
public class LatestJoinedActivity extends PeopleListActivity {
    /**
     * Static and null until onLoaded sets it, so later visits show it through showOrLoad without a
     * new request.
     */
    public static ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOrLoad(adapter);
    }

    @Override
    protected void onLoaded(ArrayAdapter<String> loaded) {
        adapter = loaded;
    }

    @Override
    protected String path() {
        return "AssembleAccountResourcephp/latestJoined.php";
    }

    @Override
    protected JSONObject postJsonObject() throws JSONException {
        return new JSONObject().put("latitude", Utils.globalLatitude).put("longitude", Utils.globalLongitude);
    }
}
