/*
 * Robolectric tests drive LoginActivity against a stub REST server that is started before and
 * stopped after each test. They fill in the form or the saved settings, click views, and read back
 * the next started screen, toasts, the shared "settings" preferences and the Utils globals. Most
 * tests first mark the app as already used so the login form opens directly, while the first test
 * leaves that mark out to reach the welcome screen. Tests that point the app at an unreachable
 * address restore the saved address, so later steps reach the stub again.
 */
package au.com.garvavo.francedating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.com.garvavo.francedating.tools.Utils;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Stub server for the current test: accounts are seeded into it through AppHost.account, and
     * some tests read back what the app wrote to them.
     */
    private RestServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopServer() {
        // Clears the Facebook SDK's current login, so a token set in one test does not reach the
        // LoginActivity of the next.
        LoginManager.getInstance().logOut();
        server.stop();
    }

    /**
     * Same preferences file the app keeps its login state in; tests both seed it and check what
     * login saved there.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static ActivityController<LoginActivity> loginScreen() {
        // Marking the app as used keeps LoginActivity from forwarding to WelcomeActivity, which is
        // what happens in the first test where the key is absent. The commit completes before the
        // activity is built, so onCreate sees it.
        settings().edit().putString("isAppUsedFirstTime", "1").commit();
        // setup() takes the activity through create, start and resume, so the form is shown and
        // its listeners are registered before the test touches it.
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    private static LoginActivity openLogin() {
        return loginScreen().get();
    }

    /**
     * Fills both fields, presses the email login button and then settles, so callers can assert on
     * the outcome at once.
     */
    private static void login(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.login_editext_username)).setText(email);
        ((EditText) activity.findViewById(R.id.login_editext_password)).setText(password);
        activity.findViewById(R.id.login_btn_loginwithcupiddatingaccount).performClick();
        AppHost.settle();
    }

    /**
     * Robolectric removes the intent it returns, so each call reports the next screen started
     * since the previous call, and null means nothing new was started.
     */
    private static String nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherShowsWelcomeOnFirstRunWhoseButtonLeadsToTheLoginForm() {
        // Nothing has been saved under "isAppUsedFirstTime" here, so the launch goes to
        // WelcomeActivity, which AppHost.follow returns.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WelcomeActivity welcome = AppHost.follow(first, WelcomeActivity.class);
        welcome.findViewById(R.id.welcome_btn_start).performClick();
        LoginActivity login = AppHost.follow(welcome, LoginActivity.class);
        // The login form reached from the welcome button starts nothing further and shows the form
        // rather than the offline panel.
        assertNull(nextScreen(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_scrollview).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loginactivity_wifi_unavailable).getVisibility());
    }

    @Test
    public void emailLoginOpensMainAndRemembersTheAccount() throws Exception {
        // AppHost.account returns the new account's id; the arguments are email, password, first
        // name, sex, birth date, latitude and longitude, as the tests use them.
        String id = AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1990-01-01", 48.0, 2.0);
        ActivityController<LoginActivity> screen = loginScreen();
        LoginActivity activity = screen.get();
        login(activity, "anne@example.com", "secret1");

        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        assertEquals(id, Utils.globalId);
        assertEquals("secret1", settings().getString("loginpassword", ""));
        // Email accounts are saved with the type Utils.getAccountType(Utils.appName), unlike the
        // "Facebook" and "Gmail" types used for social logins below.
        assertEquals(Utils.getAccountType(Utils.appName), settings().getString("LoginUserType", ""));
        // The device's last known location goes with the login.
        assertEquals(String.valueOf(AppHost.LATITUDE), server.account(id).getString("latitude"));

        // A second try that gets no answer is refused, not taken for the first one's success.
        String address = AppHost.unreachable();
        // The fields still hold the same valid email and password, so only the missing server
        // answer can cause the refusal.
        login(activity, "anne@example.com", "secret1");
        // Restoring right after the attempt is enough: the assertions below pass after the
        // restore, so the toast and the absence of a new screen were settled by then.
        Utils.remoteRestApiAddressWithPort = address;
        assertEquals("Login not successful.", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));

        // The form's location updates end with it.
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // While the form is open it holds exactly one location listener, and destroying the
        // controller's activity must remove it.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        screen.destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void emailLoginChecksTheFormAndRefusesAWrongPassword() throws Exception {
        AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1990-01-01", 48.0, 2.0);
        LoginActivity activity = openLogin();
        // Three failures in turn: a malformed email, then a blank password (a single space counts
        // as blank), then a server refusal of the wrong password. None of them starts another
        // screen.
        login(activity, "anne.example.com", "secret1");
        assertEquals("Email format is incorrect.", ShadowToast.getTextOfLatestToast());
        login(activity, "anne@example.com", " ");
        assertEquals("Password is required.", ShadowToast.getTextOfLatestToast());
        login(activity, "anne@example.com", "wrong");
        assertEquals("Login not successful.", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));
    }

    @Test
    public void loginGoesOnAsTheAccountNeeds() throws Exception {
        String id = AppHost.account(server, "temp@example.com", "secret1", "Tom", "M", "1990-01-01", 48.0, 2.0);
        // Flagging a temporary password sends login to ChangePasswordActivity instead of
        // MainActivity.
        server.account(id).put("istemppassword", "1");
        // An empty birth date sends login to ProfileActivity.
        AppHost.account(server, "new@example.com", "secret1", "Nina", "F", "", 48.0, 2.0);
        LoginActivity activity = openLogin();
        login(activity, "temp@example.com", "secret1");
        assertEquals(ChangePasswordActivity.class.getName(), nextScreen(activity));
        login(activity, "new@example.com", "secret1");
        assertEquals(ProfileActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void outdatedVersionAndUnknownLocationAreToasted() throws Exception {
        AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1990-01-01", 48.0, 2.0);
        // With a minimum version of "2.0" on the server, login ends in the update toast.
        server.minimumVersion = "2.0";
        LoginActivity activity = openLogin();
        login(activity, "anne@example.com", "secret1");
        assertEquals("Please download the latest version from Google Play Store.", ShadowToast.getTextOfLatestToast());

        // An empty minimum version lifts that check. With both coordinates set to "0", the
        // location toast appears but MainActivity still opens. showedToast is used because the
        // location toast need not be the latest one.
        server.minimumVersion = "";
        Utils.globalLatitude = "0";
        Utils.globalLongitude = "0";
        // The form still holds the email and password entered above, so this click retries the
        // same login.
        activity.findViewById(R.id.login_btn_loginwithcupiddatingaccount).performClick();
        AppHost.settle();
        assertTrue(ShadowToast.showedToast("Please turn on location service."));
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void rememberedAccountsLogInByThemselves() throws Exception {
        AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1990-01-01", 48.0, 2.0);
        // launchRemembered starts from saved credentials, and the email account logs in without
        // the form, ending in MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen(AppHost.launchRemembered("anne@example.com", "secret1")));

        for (String type : new String[]{"Facebook", "Gmail"}) {
            // For each social type, the saved type and profile fields alone start a login that
            // lands on ProfileActivity and copies those values into the Utils globals.
            settings().edit().putString("LoginUserType", type).putString("email", "social@example.com")
                    .putString("firstname", "So").putString("lastname", "Cial").putString("sex", "F").commit();
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            AppHost.settle();
            assertEquals(ProfileActivity.class.getName(), nextScreen(activity));
            assertEquals(type, Utils.globalLoginUserType);
            assertEquals("So", Utils.globalFirstname);
        }
    }

    @Test
    public void deniedLocationShowsTheUnavailablePanelWhoseRefreshRestartsLogin() {
        // Denying fine location makes the activity request it when it opens, which the next lines
        // read back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity activity = openLogin();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Robolectric does not answer the request by itself, so the test delivers the denial
        // through the activity's callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(View.GONE, activity.findViewById(R.id.login_scrollview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginactivity_wifi_unavailable).getVisibility());
        // The refresh button starts LoginActivity anew rather than showing the form again in
        // place.
        activity.findViewById(R.id.loginactivity_wifi_refresh).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void facebookButtonStartsTheSdkLoginAndANewTokenAsksGraph() {
        LoginActivity activity = openLogin();
        activity.findViewById(R.id.login_btn_continuewithfacebook).performClick();
        // The Facebook button starts the SDK's FacebookActivity for a result.
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Sets a current profile and a token valid for one more hour (3600000 ms); against the
        // stub server this ends in the Facebook error toast.
        Profile.setCurrentProfile(new Profile("42", "So", null, "Cial", "So Cial", null));
        AccessToken.setCurrentAccessToken(new AccessToken("token", RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                "42", null, null, null, null, new Date(System.currentTimeMillis() + 3600000), null, null));
        AppHost.settle();
        assertEquals("Facebook Login Error. Please try Gmail or Sign up.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gmailButtonsStartSignInWhoseResultLogsIn() throws Exception {
        LoginActivity activity = openLogin();
        activity.findViewById(R.id.login_btn_gmail).performClick();
        // Both Google buttons start sign-in with request code 901, so one result code covers both.
        assertEquals(901, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.login_btn_continuewithgmail).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(901, signIn.requestCode);

        // A cancelled sign-in result ends in the Gmail error toast.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Gmail Login Error. . Please try Facebook or Sign up.", ShadowToast.getTextOfLatestToast());

        // The result intent carries an account for the given email and a success status. Receiving
        // it with RESULT_OK leads to ProfileActivity and fills the Utils login globals.
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("gina@example.com", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        AppHost.settle();
        assertEquals(ProfileActivity.class.getName(), nextScreen(activity));
        assertEquals("Gmail", Utils.globalLoginUserType);
        assertEquals("gina@example.com", Utils.globalEmail);
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheirScreens() {
        LoginActivity activity = openLogin();
        activity.findViewById(R.id.login_btn_forgotpassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextScreen(activity));

        TextView signUp = activity.findViewById(R.id.login_txt_createaccount);
        // The sign-up text carries a ClickableSpan whose range must be exactly "Sign Up"; the test
        // calls the span's onClick directly to follow the link.
        ClickableSpan[] spans = ((Spanned) signUp.getText()).getSpans(0, signUp.getText().length(), ClickableSpan.class);
        assertEquals("Sign Up", signUp.getText().subSequence(((Spanned) signUp.getText()).getSpanStart(spans[0]),
                ((Spanned) signUp.getText()).getSpanEnd(spans[0])).toString());
        spans[0].onClick(signUp);
        assertEquals(RegisterActivity.class.getName(), nextScreen(activity));
    }
}
