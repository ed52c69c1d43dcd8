/*
 * Robolectric tests open each screen reached from MainActivity's menu and check what the screen
 * lists, saves or starts. They run against a stub server seeded with a signed-in male account and
 * a female account. The shared main field holds the current MainActivity: open logs in through it
 * the first time, clicks a menu item and follows the started screen. Tests replace main with a
 * freshly built MainActivity when they need the app to load state again. List contents are
 * compared through each adapter item's toString.
 */
package au.com.garvavo.francedating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private RestServer server;
    private String me;
    private String anne;
    /**
     * The MainActivity that open clicks on: null until the first login, and replaced by tests that
     * build a new one.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
        me = AppHost.account(server, "me@example.com", "secret1", "Marc", "M", "1990-05-01", AppHost.LATITUDE, AppHost.LONGITUDE);
        anne = AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1995-01-01", 45.76, 4.83);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in only once per test, so repeated calls click on the same MainActivity and reuse what
     * it has already loaded.
     */
    private <T extends Activity> T open(int item, Class<T> screen) {
        if (main == null) {
            login();
        }
        main.findViewById(item).performClick();
        return AppHost.follow(main, screen);
    }

    private static List<String> items(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> items = new ArrayList<>();
        // Returns an empty list when the ListView has no adapter yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private MainActivity login() {
        return main = AppHost.follow(AppHost.launchRemembered("me@example.com", "secret1"), MainActivity.class);
    }

    @Test
    public void settingsShowTheFiltersAndSavingChangesWhoIsShown() throws Exception {
        AppHost.account(server, "bob@example.com", "secret1", "Bob", "M", "2000-01-01", 45.76, 4.83);
        assertEquals("Anne Test", ((TextView) login().findViewById(R.id.datingpersonname)).getText().toString());
        SettingsActivity settings = open(R.id.menu_settings, SettingsActivity.class);
        EditText ageTo = settings.findViewById(R.id.settings_editext_ageto);
        CheckBox male = settings.findViewById(R.id.settings_check_male);
        // The default filters show an upper age of 150 with only women ticked.
        assertEquals("150", ageTo.getText().toString());
        assertFalse(male.isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.settings_check_female)).isChecked());

        // Lowering the upper age to 30 and adding men makes the account born in 2000 the first
        // person in the MainActivity that saving starts.
        ageTo.setText("30");
        male.setChecked(true);
        settings.findViewById(R.id.settings_btn_save).performClick();
        MainActivity filtered = AppHost.follow(settings, MainActivity.class);
        assertEquals("Bob Test", ((TextView) filtered.findViewById(R.id.datingpersonname)).getText().toString());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedbackActivity feedback = open(R.id.menu_feedback, FeedbackActivity.class);
        // An empty send gives a toast and stores nothing on the server.
        feedback.findViewById(R.id.feedback_btn_send).performClick();
        AppHost.settle();
        assertEquals("Please type your feedback.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());

        ((EditText) feedback.findViewById(R.id.feedback_editext_content)).setText("Lovely app");
        feedback.findViewById(R.id.feedback_btn_send).performClick();
        AppHost.settle();
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        assertEquals(me, server.feedback().get(0).getString("account_id"));
        assertEquals("Lovely app", server.feedback().get(0).getString("content"));
    }

    @Test
    public void viewedByListsTheViewersAndIsReusedUntilMainClearsIt() throws Exception {
        server.answer("createViewedBy.php", new JSONObject().put("myaccount_id", me).put("viewedbyaccount_id", anne), null);
        login();
        // The age in the row changes with today's date, so it is replaced by 31 to keep the
        // expected text fixed.
        assertEquals("[Anne Test, 31, 391km away]", items(open(R.id.menu_viewedby, ViewedByActivity.class)).toString()
                .replace(String.valueOf(java.time.Period.between(java.time.LocalDate.parse("1995-01-01"), java.time.LocalDate.now()).getYears()), "31"));
        String bob = AppHost.account(server, "bob@example.com", "secret1", "Bob", "M", "2000-01-01", 45.76, 4.83);
        server.answer("createViewedBy.php", new JSONObject().put("myaccount_id", me).put("viewedbyaccount_id", bob), null);
        // The same MainActivity opens the list with the viewer it already loaded, so the second
        // viewer is not shown yet.
        assertEquals(1, items(open(R.id.menu_viewedby, ViewedByActivity.class)).size());

        // A new MainActivity loads both viewers. The next new one shows no viewed-by icon, since
        // the unread views were cleared.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        assertEquals(2, items(open(R.id.menu_viewedby, ViewedByActivity.class)).size());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        assertNull(((ImageView) main.findViewById(R.id.menu_viewedby_icon)).getDrawable());
    }

    @Test
    public void latestJoinedListsTheNewestFirst() throws Exception {
        AppHost.account(server, "bob@example.com", "secret1", "Bob", "M", "2000-01-01", 45.76, 4.83);
        List<String> latest = items(open(R.id.menu_latest100, LatestJoinedActivity.class));
        // Three accounts exist, listed newest first; the signed-in account was created first and
        // comes last.
        assertEquals(3, latest.size());
        assertTrue(latest.get(0).startsWith("Bob Test"));
        assertTrue(latest.get(2).startsWith("Marc Test"));
    }

    @Test
    public void messagesListTheLatestMessageOfEachContact() throws Exception {
        server.answer("sendMessage.php", new JSONObject().put("fromaccount_id", anne).put("toaccount_id", me)
                .put("sms", "Bonjour").put("phonesentpicture", "").put("giftpicture", ""), null);
        login();
        // Each contact row shows the contact's name and their latest message.
        assertEquals("[Anne Test: Bonjour]", items(open(R.id.mainactivity_btn_messagecontactedlist, MessageContactedListActivity.class)).toString());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // Once the list has been opened, a new MainActivity no longer shows the red-dot bell.
        assertNotEquals(R.drawable.bell_with_reddot, shadowOf(main.findViewById(R.id.mainactivity_btn_messagecontactedlist).getBackground()).getCreatedFromResId());
    }

    @Test
    public void ourFreeAppsOpenTheirStoreAddress() {
        OurFreeAppsActivity apps = open(R.id.menu_ourfreeapps, OurFreeAppsActivity.class);
        assertEquals("[France Dating]", items(apps).toString());
        ListView list = apps.findViewById(R.id.list);
        // Clicking the only row opens that app's store page through ACTION_VIEW.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=au.com.garvavo.francedating", view.getDataString());
    }
}
