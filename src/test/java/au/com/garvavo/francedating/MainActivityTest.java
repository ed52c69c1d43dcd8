/*
 * Robolectric tests of MainActivity, the browsing screen reached by a remembered email login, run
 * against a stub REST server. In setUp the server is seeded with the signed-in account and a
 * second account 391 km away, and both accounts are given a stored picture. Helpers build
 * synthetic touch gestures for swipes and taps, read the shown person's name, resolve drawable
 * resource ids, and write string settings that change the filters before a MainActivity is built.
 * Tests seed extra server state by calling endpoints directly through server.answer. They then
 * check the card, the detail dialog, the drawer items, and what the server or the shared settings
 * hold afterwards.
 */
package au.com.garvavo.francedating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import au.com.garvavo.francedating.tools.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RestServer server;
    /**
     * Id of the signed-in account, placed at AppHost.LATITUDE and AppHost.LONGITUDE, the point the
     * detail dialog measures distance from.
     */
    private String me;
    /**
     * Id of the other account at 45.76, 4.83, which is the first card shown and whose details read
     * "391km away".
     */
    private String anne;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
        me = AppHost.account(server, "me@example.com", "secret1", "Marc", "M", "1990-05-01", AppHost.LATITUDE, AppHost.LONGITUDE);
        anne = AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1995-01-01", 45.76, 4.83);
        // The picture is stored once on the stub server, and both accounts point to its full
        // address, so the card and the menu icon load a bitmap.
        String picture = server.address() + server.addPicture(AppHost.PICTURE);
        server.account(me).put("picture", picture).put("picturesmall", picture);
        // The address and about-me text feed the detail dialog: its country field shows "France"
        // and the "<BR>" becomes a line break.
        server.account(anne).put("picture", picture).put("address", "Lyon, France").put("aboutme", "Hi<BR>there");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity openMain() {
        return AppHost.follow(AppHost.launchRemembered("me@example.com", "secret1"), MainActivity.class);
    }

    /**
     * Sends one gesture at y = 300: the first x is ACTION_DOWN, the last is ACTION_UP and any in
     * between are ACTION_MOVE, 10 ms apart. For 600, 400, 200 that is DOWN at 600, MOVE at 400
     * after 10 ms and UP at 200 after 20 ms. Two equal values make a tap, and a single value would
     * send only a DOWN.
     */
    private static void touch(View view, float... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, xs[i], 300, 0));
        }
        // Settling inside the helper means every swipe and tap returns only after AppHost.settle,
        // so callers assert at once.
        AppHost.settle();
    }

    private static void swipeLeft(View view) {
        touch(view, 600, 400, 200);
    }

    private static void swipeRight(View view) {
        touch(view, 200, 400, 600);
    }

    private static String name(Activity activity) {
        return ((TextView) activity.findViewById(R.id.datingpersonname)).getText().toString();
    }

    /**
     * Robolectric keeps the resource id on the bitmap's shadow for bitmap drawables and on the
     * drawable's shadow otherwise, so both cases are needed to compare a background with an
     * R.drawable id.
     */
    private static int resourceOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId()
                : shadowOf(drawable).getCreatedFromResId();
    }

    private static Dialog tapCard(MainActivity main) {
        // The tap opens the details as the newest dialog. If no dialog opens, this returns
        // whatever dialog was shown last, or null after ShadowDialog.reset.
        touch(main.findViewById(R.id.relativeLayout_TargetDatingPeople), 300, 300);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Takes key and value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key. Values are committed before returning, so an activity built afterwards reads them.
     */
    private void saveSettings(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    @Test
    public void startShowsTheFirstFilteredPersonAndTheUnreadDots() throws Exception {
        // This account, born in 1940, is left out once the saved upper age limit is 60.
        AppHost.account(server, "old@example.com", "secret1", "Olga", "F", "1940-01-01", 45.76, 4.83);
        saveSettings("ageTo", "60");
        // Calling the endpoints directly leaves an unread message and an unread view for the
        // signed-in account, which the red-dot icons below reflect.
        server.answer("sendMessage.php", new JSONObject().put("fromaccount_id", anne).put("toaccount_id", me)
                .put("sms", "Hello").put("phonesentpicture", "").put("giftpicture", ""), null);
        server.answer("createViewedBy.php", new JSONObject().put("myaccount_id", me).put("viewedbyaccount_id", anne), null);
        MainActivity main = openMain();

        // Opening the screen records a login time on the server.
        assertFalse(server.account(me).getString("lastestlogintime").isEmpty());
        assertEquals("Marc Test", ((TextView) main.findViewById(R.id.menu_profie_firstname_lastname)).getText().toString());
        assertTrue(main.<android.widget.ImageView>findViewById(R.id.menu_profile_icon).getDrawable() instanceof BitmapDrawable);
        assertEquals("Anne Test", name(main));
        // The expected age is computed from today's date, so the assertion holds on any day it
        // runs.
        assertEquals(String.valueOf(java.time.Period.between(java.time.LocalDate.parse("1995-01-01"), java.time.LocalDate.now()).getYears()),
                ((TextView) main.findViewById(R.id.datingpersonage)).getText().toString());
        // The card background comes from the stored picture, not the no_image placeholder.
        assertNotEquals(R.drawable.no_image, resourceOf(main.findViewById(R.id.relativeLayout_TargetDatingPeople).getBackground()));
        assertEquals(R.drawable.bell_with_reddot, resourceOf(main.findViewById(R.id.mainactivity_btn_messagecontactedlist).getBackground()));
        assertEquals(R.drawable.mainmenu_with_reddot2, resourceOf(main.findViewById(R.id.mainactivity_btn_mainmenu).getBackground()));
        assertEquals(R.drawable.viewedby_with_reddot, resourceOf(main.<android.widget.ImageView>findViewById(R.id.menu_viewedby_icon).getDrawable()));

        // A failed request for page 2 keeps Anne as the last person.
        View noMore = main.findViewById(R.id.mainactivity_nomorepeoplenearby);
        String address = AppHost.unreachable();
        swipeLeft(main.findViewById(R.id.relativeLayout_TargetDatingPeople));
        // The failed page request has already shown the no-more panel, so the address can be
        // restored before checking it.
        Utils.remoteRestApiAddressWithPort = address;
        assertEquals(View.VISIBLE, noMore.getVisibility());
        // Swiping right on the panel goes back to the last person shown.
        swipeRight(noMore);
        assertEquals("Anne Test", name(main));

        // Olga is older than the saved filter; swiping past Anne asks for page 3, which is empty.
        swipeLeft(main.findViewById(R.id.relativeLayout_TargetDatingPeople));
        assertEquals(View.VISIBLE, noMore.getVisibility());
    }

    @Test
    public void swipesWalkThroughThePagesAndBack() throws Exception {
        // With an empty picture, the card falls back to the no_image drawable.
        server.account(anne).put("picture", "");
        // Ten more accounts at the other account's location give eleven people to walk through.
        for (int i = 0; i < 10; i++) {
            AppHost.account(server, "w" + i + "@example.com", "secret1", "W" + i, "F", "1990-01-01", 45.76, 4.83);
        }
        MainActivity main = openMain();
        View card = main.findViewById(R.id.relativeLayout_TargetDatingPeople);
        assertEquals(R.drawable.no_image, resourceOf(card.getBackground()));
        Set<String> seen = new HashSet<>(Arrays.asList(name(main)));
        // Ten left swipes over eleven people: each one shows someone not yet seen, so the set ends
        // with eleven names.
        for (int i = 0; i < 10; i++) {
            swipeLeft(card);
            seen.add(name(main));
        }
        assertEquals(11, seen.size());
        String eleventh = name(main);
        // One right swipe goes back to an earlier person. The two left swipes after it pass the
        // eleventh person and hide the card behind the no-more panel.
        swipeRight(card);
        assertNotEquals(eleventh, name(main));
        swipeLeft(card);
        swipeLeft(card);
        assertEquals(View.GONE, card.getVisibility());
        View noMore = main.findViewById(R.id.mainactivity_nomorepeoplenearby);
        assertEquals(View.VISIBLE, noMore.getVisibility());
        // Swiping right on the panel shows the card again at the last person.
        swipeRight(noMore);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(eleventh, name(main));

        // No account is 100 or older, so a freshly built MainActivity shows the no-people panel.
        saveSettings("ageFrom", "100");
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.mainactivity_nopeoplenearby).getVisibility());
    }

    @Test
    public void tapShowsTheDetailsAndRecordsAViewButNotOnOnesOwnCard() throws Exception {
        MainActivity main = openMain();
        Dialog dialog = tapCard(main);
        assertEquals("Anne Test", text(dialog, R.id.namecontent_dialog_datingperson_detail));
        assertEquals("F", text(dialog, R.id.gender_dialog_datingperson_detail));
        assertEquals("N/A", text(dialog, R.id.jobcontent_dialog_datingperson_detail));
        assertEquals("391km away", text(dialog, R.id.distancecontent_dialog_datingperson_detail));
        assertEquals("France", text(dialog, R.id.country_dialog_datingperson_detail));
        assertEquals("Hi\nthere", text(dialog, R.id.dialog_datingperson_detail_aboutme));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mainactivitydialog_editext_sms).getVisibility());
        // Querying the server afterwards shows that the tap recorded an unread view for the other
        // account.
        assertEquals("yes", ((JSONObject) server.answer("anyUnreadViewBy.php", new JSONObject().put("id", anne), null)).getString("anyUnreadViewBy"));

        // Showing men only puts the signed-in male account on the card. Its own details offer no
        // message field and no picture button, and tapping records no view.
        saveSettings("male", "yes", "female", "no");
        MainActivity own = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        dialog = tapCard(own);
        assertEquals("Marc Test", text(dialog, R.id.namecontent_dialog_datingperson_detail));
        assertEquals("N/A", text(dialog, R.id.country_dialog_datingperson_detail));
        assertEquals(View.GONE, dialog.findViewById(R.id.mainactivitydialog_editext_sms).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mainactivitydialog_btn_picture).getVisibility());
        assertEquals("no", ((JSONObject) server.answer("anyUnreadViewBy.php", new JSONObject().put("id", me), null)).getString("anyUnreadViewBy"));
    }

    @Test
    public void textMessageIsSentFromTheDetails() throws Exception {
        MainActivity main = openMain();
        Dialog dialog = tapCard(main);
        EditText sms = dialog.findViewById(R.id.mainactivitydialog_editext_sms);
        // A padded single letter is refused with a toast.
        sms.setText(" a ");
        dialog.findViewById(R.id.mainactivitydialog_btn_sms).performClick();
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());

        sms.setText("Bonjour");
        dialog.findViewById(R.id.mainactivitydialog_btn_sms).performClick();
        AppHost.settle();
        assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());
        // The receiver's contacted list on the server now has the sent text in its first entry.
        JSONArray contacted = (JSONArray) server.answer("contactedList.php", new JSONObject().put("id", anne), null);
        assertEquals("Bonjour", contacted.getJSONObject(0).getString("sms"));

        String address = AppHost.unreachable();
        sms.setText("Encore");
        dialog.findViewById(R.id.mainactivitydialog_btn_sms).performClick();
        AppHost.settle();
        // Restored after settling, so the failure toast has already been shown.
        Utils.remoteRestApiAddressWithPort = address;
        assertEquals("Message sent failed.", ShadowToast.getTextOfLatestToast());

        // With the request header token replaced, sending also ends in the failure toast.
        Utils.requestHeaderToken = "expired";
        sms.setText("Encore");
        dialog.findViewById(R.id.mainactivitydialog_btn_sms).performClick();
        AppHost.settle();
        assertEquals("Message sent failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureMessageIsPickedUploadedAndSent() throws Exception {
        MainActivity main = openMain();
        tapCard(main).findViewById(R.id.mainactivitydialog_btn_picture).performClick();
        // The picture button starts a gallery pick with request code 2, and the activity handles
        // the result.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The returned image is uploaded and sent as a message whose picture address lies under
        // the server's pictures/ path.
        Uri uri = AppHost.galleryPicture();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppHost.settle();

        assertEquals("Picture sent successfully.", ShadowToast.getTextOfLatestToast());
        JSONArray contacted = (JSONArray) server.answer("contactedList.php", new JSONObject().put("id", anne), null);
        assertTrue(contacted.getJSONObject(0).getString("phonesentpicture").startsWith(server.address() + "pictures/"));
    }

    @Test
    public void reportAndBlockFollowTheBlockState() throws Exception {
        // A third account gives the card somewhere to go, so swiping left and back returns to the
        // blocked person.
        AppHost.account(server, "zoe@example.com", "secret1", "Zoe", "F", "1990-01-01", 45.76, 4.83);
        MainActivity main = openMain();
        View card = main.findViewById(R.id.relativeLayout_TargetDatingPeople);
        String blocked = name(main);
        main.findViewById(R.id.mainactivity_btn_reportabuse).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_reportabuse_btn_report).performClick();
        AppHost.settle();
        assertEquals("Thank you for your Report. We will handle it in next 24 hours.", ShadowToast.getTextOfLatestToast());
        // The report reaches the server as feedback whose content starts with "Report:".
        assertTrue(server.feedback().get(0).getString("content").startsWith("Report:"));

        main.findViewById(R.id.mainactivity_btn_reportabuse).performClick();
        // The dialog's block button reads Block while the person is unblocked and Unblock once
        // they are blocked.
        Button block = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reportabuse_btn_block);
        assertEquals("Block", block.getText().toString());
        block.performClick();
        AppHost.settle();
        assertEquals("You have blocked this person successfully.", ShadowToast.getTextOfLatestToast());
        swipeLeft(card);
        swipeRight(card);
        // After a round trip, the blocked person's card shows the bigban drawable, and tapping it
        // gives the blocked toast instead of details.
        assertEquals(blocked, name(main));
        assertEquals(R.drawable.bigban, resourceOf(card.getBackground()));
        assertNull(tapCardToast(main));

        main.findViewById(R.id.mainactivity_btn_reportabuse).performClick();
        block = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reportabuse_btn_block);
        assertEquals("Unblock", block.getText().toString());
        block.performClick();
        AppHost.settle();
        assertEquals("You have unblocked this person successfully.", ShadowToast.getTextOfLatestToast());
        // Unblocking empties the block list kept in Utils.
        assertEquals(0, Utils.yourBlockListArray.length());
    }

    /** Taps a blocked card: the toast comes instead of the detail dialog, which is null then. */
    private static Dialog tapCardToast(MainActivity main) {
        // Clearing Robolectric's dialog record first means a null result proves that the tap
        // opened no dialog.
        ShadowDialog.reset();
        Dialog dialog = tapCard(main);
        assertEquals("You have blocked this person. You can click Report Abuse button to unblock.", ShadowToast.getTextOfLatestToast());
        return dialog;
    }

    @Test
    public void searchRestartsWithTheKeywordAndShowsOnlyMatches() throws Exception {
        AppHost.account(server, "zoe@example.com", "secret1", "Zoe", "F", "1990-01-01", 45.76, 4.83);
        MainActivity main = openMain();
        main.findViewById(R.id.menu_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchContent)).setText("zoe");
        dialog.findViewById(R.id.search_button).performClick();
        // Searching starts a new MainActivity limited to people matching the keyword.
        MainActivity found = AppHost.follow(main, MainActivity.class);
        assertEquals("Zoe Test", name(found));
        // The only match is followed directly by the no-more panel.
        swipeLeft(found.findViewById(R.id.relativeLayout_TargetDatingPeople));
        assertEquals(View.VISIBLE, found.findViewById(R.id.mainactivity_nomorepeoplenearby).getVisibility());
    }

    @Test
    public void shareSendsTheTextAndRecordsTheClick() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.menu_share).performClick();
        AppHost.settle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text includes the app's package name, and the click is also stored on the
        // server as feedback naming the sharer's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("au.com.garvavo.francedating"));
        assertEquals(Utils.appName + " Click on share by " + me, server.feedback().get(0).getString("content"));
    }

    @Test
    public void menuAndMessagesButtonOpenTheirScreens() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainactivity_btn_mainmenu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.mainactivity_drawer_layout);
        // The drawer slides open over several frames; up to 100 rounds of settling and
        // computeScroll drive it until it reports open.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            AppHost.settle();
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // items and screens are parallel arrays of seven entries each: clicking items[i] must
        // start screens[i].
        int[] items = {R.id.mainactivity_btn_messagecontactedlist, R.id.menu_profile, R.id.menu_settings, R.id.menu_viewedby,
                R.id.menu_latest100, R.id.menu_feedback, R.id.menu_ourfreeapps};
        Class<?>[] screens = {MessageContactedListActivity.class, ProfileActivity.class, SettingsActivity.class, ViewedByActivity.class,
                LatestJoinedActivity.class, FeedbackActivity.class, OurFreeAppsActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsTheSessionAndLoginWaits() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.menu_logout).performClick();
        // Cancel only closes the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_hint_cancel_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.menu_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_hint_signout_button).performClick();

        // Signing out overwrites the saved login type with "SessionCleared" and starts the next
        // screen with FLAG_ACTIVITY_CLEAR_TASK.
        assertEquals("SessionCleared", RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("LoginUserType", ""));
        // peekNextStartedActivity leaves the intent queued, so AppHost.follow can still open the
        // screen it names.
        assertTrue((shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity login = AppHost.follow(main, LoginActivity.class);
        // With the session cleared, LoginActivity does not log in by itself.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A new account with no stored picture then logs in. Its menu icon holds no bitmap, so the
        // previous user's picture is not kept.
        AppHost.account(server, "paul@example.com", "secret1", "Paul", "M", "1985-01-01", AppHost.LATITUDE, AppHost.LONGITUDE);
        MainActivity paul = AppHost.follow(AppHost.launchRemembered("paul@example.com", "secret1"), MainActivity.class);
        assertNull(((BitmapDrawable) paul.<android.widget.ImageView>findViewById(R.id.menu_profile_icon).getDrawable()).getBitmap());
    }
}
