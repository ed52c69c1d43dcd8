/*
 * Supplies the shared people-list screen with the "viewed by" request. It gives the path to post
 * to and a body that carries the logged-in account's id. It also keeps a static adapter, so that a
 * list loaded once can be handed back on a later opening.
 */
package au.com.garvavo.francedating;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import au.com.garvavo.francedating.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The people who opened this account's card, newest first.
 */
public class ViewedByActivity extends PeopleListActivity {
    /**
     * Static, so the last loaded list outlives this activity and is passed to showOrLoad on the
     * next opening; it is null until onLoaded first runs.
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
        return "AssembleViewedByResourcephp/viewedBy.php";
    }

    @Override
    protected JSONObject postJsonObject() throws JSONException {
        // Utils.globalId is empty until an account has logged in, and in that case the request
        // carries an empty id.
        return new JSONObject().put("id", Utils.globalId);
    }
}
