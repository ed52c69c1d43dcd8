/*
 * A PeopleListActivity that posts the account id to contactedList.php and loads afresh on every
 * create, since it keeps no adapter. Each row shows the name and the message in place of the
 * default distance line.
 */
package au.com.garvavo.francedating;

import android.os.Bundle;

import au.com.garvavo.francedating.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line for each person that this account has messages with, with the latest message.
 */
public class MessageContactedListActivity extends PeopleListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    @Override
    protected String path() {
        return "AssembleMessageHistoryResourcephp/contactedList.php";
    }

    @Override
    protected JSONObject postJsonObject() throws JSONException {
        return new JSONObject().put("id", Utils.globalId);
    }

    @Override
    protected String line(JSONObject person) throws JSONException {
        // An empty "sms" is shown as "(picture)", so such a row reads "First Last: (picture)".
        String message = person.getString("sms").length() > 0 ? person.getString("sms") : "(picture)";
        return person.getString("firstname") + " " + person.getString("lastname") + ": " + message;
    }
}
