/*
 * Robolectric tests that drive the sign-up, forgot-password, change-password and profile screens
 * against a stub RestServer. AppHost starts that server fresh before each test and stops it after.
 * Each test types into views by id, clicks, lets AppHost.settle wait for the app's tasks, then
 * checks the latest toast, the next started activity, the server's stored account or Utils'
 * globals. Logins go through launchRemembered, which saves the credentials so that LoginActivity
 * logs in by itself during setup.
 */
package au.com.garvavo.francedating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import au.com.garvavo.francedating.tools.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * A new server per test, so an account made in one test does not exist in the next.
     */
    private RestServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after each click lets the task the click starts finish and post its toast or
        // start its activity before the caller asserts.
        AppHost.settle();
    }

    /**
     * Gives the class name of the screen the login opened or, when none opened, the latest toast,
     * so a single string comparison covers success and failure alike.
     */
    private static String loginWith(String email, String password) {
        LoginActivity login = AppHost.launchRemembered(email, password);
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getClassName();
    }

    @Test
    public void signUpMakesAnAccountThatCanLogIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An address without @ is refused before the empty password is noticed, so e-mail is
        // checked first.
        type(register, R.id.register_editext_email, "lea.example.com");
        click(register, R.id.register_btn_signup);
        assertEquals("Email format is incorrect.", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_editext_email, "lea@example.com");
        click(register, R.id.register_btn_signup);
        assertEquals("Password is required.", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_editext_password, "secret1");
        type(register, R.id.register_editext_firstname, "Lea");
        register.findViewById(R.id.register_radio_female).performClick();
        click(register, R.id.register_btn_signup);
        assertEquals("Your account is ready. Please log in.", ShadowToast.getTextOfLatestToast());
        // A successful sign-up closes the register screen instead of opening another one.
        assertTrue(register.isFinishing());

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.register_editext_email, "lea@example.com");
        type(again, R.id.register_editext_password, "other1");
        // A fresh screen and a different password show that the e-mail alone decides the
        // duplicate.
        click(again, R.id.register_btn_signup);
        assertEquals("This email is already registered.", ShadowToast.getTextOfLatestToast());

        // No birthday was given at sign-up, and login sends such an account to ProfileActivity, as
        // the last test also shows.
        assertEquals(ProfileActivity.class.getName(), loginWith("lea@example.com", "secret1"));
        // The female radio chosen at sign-up comes back through login as globalSex "F".
        assertEquals("F", Utils.globalSex);
    }

    @Test
    public void forgotPasswordGivesATemporaryPasswordThatAsksForANewOne() throws Exception {
        String id = AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1990-01-01", 48.0, 2.0);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.forgotpassword_editext_email, "nobody@example.com");
        click(forgot, R.id.forgotpassword_btn_send);
        assertEquals("This email is not registered.", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.forgotpassword_editext_email, "anne@example.com");
        click(forgot, R.id.forgotpassword_btn_send);
        assertEquals("A temporary password has been sent to your email.", ShadowToast.getTextOfLatestToast());

        // The server keeps passwords as Base64 of the UTF-8 text, as Utils.encodePlainText makes
        // them, so decoding the stored value yields the temporary password.
        String temporary = new String(Base64.getDecoder().decode(server.account(id).getString("loginpassword")), StandardCharsets.UTF_8);
        // Issuing a temporary password makes the old password stop working.
        assertEquals("Login not successful.", loginWith("anne@example.com", "secret1"));
        assertEquals(ChangePasswordActivity.class.getName(), loginWith("anne@example.com", temporary));
    }

    @Test
    public void changedPasswordReplacesTheOldOneAndLoginGoesOn() throws Exception {
        String id = AppHost.account(server, "anne@example.com", "secret1", "Anne", "F", "1990-01-01", 48.0, 2.0);
        // Marking the stored password as temporary makes the remembered login land on
        // ChangePasswordActivity, which follow then asserts.
        server.account(id).put("istemppassword", "1");
        ChangePasswordActivity change = AppHost.follow(AppHost.launchRemembered("anne@example.com", "secret1"), ChangePasswordActivity.class);
        // A one-character password is refused with the same message as a missing one.
        type(change, R.id.changepassword_editext_password, "x");
        click(change, R.id.changepassword_btn_save);
        assertEquals("Password is required.", ShadowToast.getTextOfLatestToast());
        type(change, R.id.changepassword_editext_password, "newpass");
        click(change, R.id.changepassword_btn_save);
        // A save goes straight on to MainActivity and also stores the new password as plain text
        // for the next remembered login.
        assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newpass", RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("loginpassword", ""));

        assertEquals("Login not successful.", loginWith("anne@example.com", "secret1"));
        assertEquals(MainActivity.class.getName(), loginWith("anne@example.com", "newpass"));
    }

    @Test
    public void profileWithoutBirthdayIsFilledAndSeenByOthers() throws Exception {
        String id = AppHost.account(server, "lea@example.com", "secret1", "Lea", "F", "", 48.0, 2.0);
        ProfileActivity profile = AppHost.follow(AppHost.launchRemembered("lea@example.com", "secret1"), ProfileActivity.class);
        assertEquals("Lea", ((TextView) profile.findViewById(R.id.profile_editext_firstname)).getText().toString());
        // A snapshot of the stored account, used to prove that the refused save below changed
        // nothing on the server.
        String before = server.account(id).toString();
        type(profile, R.id.profile_editext_firstname, "Marco");
        // 31/12/1990 is not in yyyy-MM-dd form, so the whole save is refused, including the
        // first-name change.
        type(profile, R.id.profile_editext_birthday, "31/12/1990");
        click(profile, R.id.profile_btn_save);
        assertEquals("Profile not saved. Please check your birthday (yyyy-MM-dd).", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.account(id).toString());
        // The birthday is still empty, so a fresh login still opens ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), loginWith("lea@example.com", "secret1"));
        click(profile, R.id.profile_btn_picture);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // Answering the pick with a gallery picture's URI gives the profile a picture to send with
        // the next save.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(AppHost.galleryPicture()));
        AppHost.settle();
        // A non-ASCII name, which must read back unchanged as "Léa Test" in the main screen's
        // menu.
        type(profile, R.id.profile_editext_firstname, "Léa");
        type(profile, R.id.profile_editext_birthday, "2000-02-02");
        type(profile, R.id.profile_editext_job, "Nurse");
        click(profile, R.id.profile_btn_save);

        MainActivity main = AppHost.follow(profile, MainActivity.class);
        assertEquals("Léa Test", ((TextView) main.findViewById(R.id.menu_profie_firstname_lastname)).getText().toString());
        // Asks the server directly for the main-page list; Lea, the only account on this test's
        // server, has to come first.
        JSONArray seen = (JSONArray) server.answer("showDatingPeopleListForMainPage.php", new JSONObject().put("ageFrom", "18")
                .put("ageTo", "150").put("distanceFrom", "0").put("distanceTo", "999999").put("male", "no").put("female", "yes")
                .put("latitude", "48").put("longitude", "2").put("pageNumber", "1").put("randomSortNumber", "1").put("searchKeyword", ""), null);
        JSONObject lea = seen.getJSONObject(0);
        assertEquals(id, lea.getString("id"));
        // Whole years from 2000-02-02 to today, counted as Period counts them, so the check holds
        // on whatever day it runs.
        assertEquals(String.valueOf(java.time.Period.between(java.time.LocalDate.parse("2000-02-02"), java.time.LocalDate.now()).getYears()),
                lea.getString("age"));
        // The saved picture is served from the stub server's own pictures/ path.
        assertTrue(lea.getString("picture").startsWith(server.address() + "pictures/"));
    }
}
