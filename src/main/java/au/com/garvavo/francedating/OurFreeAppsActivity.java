/*
 * Shows the names from R.array.our_free_apps in a plain list and, on a tap, starts an ACTION_VIEW
 * intent for the link at the same index in R.array.our_free_apps_links.
 */
package au.com.garvavo.francedating;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The maker's apps; a tap opens the app's store address.
 */
public class OurFreeAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Indexed by list position, so this array must keep the same order as our_free_apps and
        // have at least as many entries.
        final String[] links = getResources().getStringArray(R.array.our_free_apps_links);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.our_free_apps)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[position])));
            }
        });
    }
}
