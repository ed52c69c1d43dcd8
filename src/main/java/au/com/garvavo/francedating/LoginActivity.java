/*
 * Signs a user in by one of three routes (email and password typed into the form, the Facebook SDK
 * login button, or Google Sign-In) and, after a successful server login, opens the next screen.
 * Each route fills the same instance fields (accounttype, email, names, picture, password) and
 * then starts the loginWithFacebookOrGmailOrAssembleAccount task. That task posts them as JSON,
 * copies the reply into Utils globals, saves the login type to the "settings" preferences and
 * routes on the HTTP status. autoReloginByRemember reads those saved values on a later launch and
 * repeats the login without input. onCreate wires the form only when the app has been used before
 * and fine location permission is already granted.
 */
package au.com.garvavo.francedating;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.com.garvavo.francedating.tools.Connectivity;
import au.com.garvavo.francedating.tools.CrashHandler;
import au.com.garvavo.francedating.tools.Utils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate needs a listener for
 * Google API connection failures; both interface handlers at the end of the class are empty.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener{

    //Welcome
    public static final String TEMP_USER = "temp_user";
    public static final String SHOW_SKIP = "show_skip";
    public static final String LOGIN = "LOGIN";
    public static final String CREATE_USER_VALUE = "NEW_USER_VALUE";
    public static final String CREATE_USER_KEY = "CREATE_NEW_USER";

    //Login
    public static LoginActivity loginActivity = null;

    /**
     * Arbitrary request code that onRequestPermissionsResult compares against to recognise the
     * location permission reply.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 168;
    private static final int REQUEST_CONTACT_CODE = 444;
    public static final String TAG = "WelcomeActivity";

    /**
     * Parsed body of the last HTTP 200 login reply; its keys are copied field by field into Utils
     * globals.
     */
    private JSONObject loginResponse;
    /**
     * Written by both background tasks and read by the login task's onPostExecute to pick a route;
     * 0 means no response code was obtained.
     */
    private int httpResult = 0;
    private String message = "";

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private Location currentLocation = null;
    private String locationProvider = null;

    private String gmail_picture = "";
    private String gmail_firstname = "";
    private String gmail_lastname = "";
    private String gmail_email = "";
    /**
     * Overwritten from the server reply; the value "1" sends the user to ChangePasswordActivity
     * instead of the main screen.
     */
    private String istemppassword = "0";
    private String birthday = "";
    /**
     * accounttype decides the request body: "Facebook" or "Gmail" selects the social branch, and
     * anything else sends email plus loginpassword.
     */
    private String accounttype = "";
    private String email = "";
    /**
     * Holds the password after Utils.encodePlainText, never the raw text typed into the field.
     */
    private String loginpassword = "";
    private String picture = "";
    private String firstname = "";
    private String lastname = "";
    private String sex = "";
    /**
     * Despite its name, this holds the device locale's country display name, set by
     * replaceGmtTimeZoneNameWithCountryNameForManuallyHandleWhenLocationXYAreBoth0 and sent with
     * every login request.
     */
    private String gmttimezonename = "";

    private LoginButton loginButton;
    /**
     * Must receive every onActivityResult so the Facebook LoginButton callback registered in
     * onCreate is delivered.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private AccessToken accessToken;
    private ProfileTracker profileTracker;
    // Facebook
    public static String facebook_id;
    public static String name;
    public static String gender;
    public static String age;
    public static String latitude;
    public static String longitude;

    /* Gmail */
    private static final int RC_SIGN_IN = 901;
    private GoogleApiClient mGoogleApiClient;


    /**
     * Shared request body, rebuilt from scratch by each task before it is written to the
     * connection.
     */
    private JSONObject jsonObject;
    private JSONArray yourBlockListJson;


    Button login_btn_forgotpassword;
    Button login_btn_loginwithcupiddatingaccount;

    EditText login_editext_username;
    EditText login_editext_password;

    RelativeLayout relativeLayout_LoginActivity;

    Button login_btn_continuewithgmail;
    Button login_btn_continuewithfacebook;

    TextView login_txt_createaccount;

    TextView loginactivity_wifi_unavailable;
    TextView loginactivity_wifi_refresh;
    ImageView loginactivity_wifi_signal;
    ScrollView login_scrollview;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /******************************************  Check the device screen width and height  ***************************************************/
        loginActivity = this;
        Display display = getWindowManager().getDefaultDisplay();
        // Screen size is stored globally so other screens can size their views from it.
        Utils.globalScreenWidth = display.getWidth();
        Utils.globalScreenHeight = display.getHeight();
        /******************************************  Check the device screen width and height  ***************************************************/


        /******************************************  Login Or Register Activity  ***************************************************/
        SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing key reads as "0", so a fresh install goes to WelcomeActivity and none of the
        // login views or listeners below are set up on this launch.
        String isAPPUsedFirstTime = sharedPreferences.getString("isAppUsedFirstTime", "0");
        if (isAPPUsedFirstTime.equalsIgnoreCase("0")) {
            Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
            startActivity(intent);
        }
        else {
            /******************************************  Create Crash Handler  ***************************************************/
            CrashHandler crashHandler = new CrashHandler();
            // The crash handler is installed only on the returning-user branch, not on the
            // first-run branch.
            crashHandler.initilizeCrashHandler();
            /******************************************  Create Crash Handler  ***************************************************/


            /******************************************  Login Activity  ***************************************************/
            relativeLayout_LoginActivity = findViewById(R.id.relativeLayout_LoginActivity);
            login_scrollview = findViewById(R.id.login_scrollview);
            loginactivity_wifi_signal = findViewById(R.id.loginactivity_wifi_signal);
            loginactivity_wifi_unavailable = findViewById(R.id.loginactivity_wifi_unavailable);
            loginactivity_wifi_refresh = findViewById(R.id.loginactivity_wifi_refresh);
            loginactivity_wifi_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retrying starts a fresh LoginActivity, which re-runs the permission,
                    // connectivity and location checks in onCreate.
                    Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            // Without the permission, the whole form setup is skipped; once the user grants it,
            // onRequestPermissionsResult relaunches the activity so this else branch runs.
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            }
            else {
                // forgotpassword button
                login_btn_forgotpassword = findViewById(R.id.login_btn_forgotpassword);
                login_btn_forgotpassword.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                        startActivity(intent);
                    }
                });


                login_editext_username = findViewById(R.id.login_editext_username);
                login_editext_password = findViewById(R.id.login_editext_password);

                // loginwithcupiddatingaccount button
                login_btn_loginwithcupiddatingaccount = findViewById(R.id.login_btn_loginwithcupiddatingaccount);
                login_btn_loginwithcupiddatingaccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Validation is minimal: any text containing '@' passes as an email, and
                        // the trimmed password needs at least two characters, so "a" is rejected
                        // and "ab" is accepted.
                        if (!login_editext_username.getText().toString().contains("@")) {
                            Toast.makeText(getApplicationContext(),
                                    "Email format is incorrect.",
                                    Toast.LENGTH_LONG).show();

                        }
                        else if (login_editext_password.getText().toString().trim().length() <= 1) {
                            Toast.makeText(getApplicationContext(),
                                    "Password is required.",
                                    Toast.LENGTH_LONG).show();
                        }
                        else {

                            // The fields must be set before execute(), because doInBackground
                            // reads accounttype, email and loginpassword on its worker thread.
                            accounttype = Utils.getAccountType(Utils.appName);
                            email = login_editext_username.getText().toString();
                            loginpassword = Utils.encodePlainText(login_editext_password.getText().toString());
                            new loginWithFacebookOrGmailOrAssembleAccount().execute();

                        }
                    }
                });

                // Only logs the outcome; a found token does not start a login here, since that
                // happens through accessTokenTracker or the button callback.
                LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
                    @Override
                    public void onCompleted(AccessToken accessToken) {
                        Log.d("FacebookonCompleted", accessToken.toString());

                    }
                    @Override
                    public void onFailure() {
                        if (AccessToken.getCurrentAccessToken() == null) {
                            Log.d("FacebookonFailure", "null");
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        Log.d("FacebookonError", e.toString());
                    }
                });

                login_btn_continuewithfacebook = findViewById(R.id.login_btn_continuewithfacebook);
                login_btn_continuewithfacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The visible styled button forwards its click to the hidden SDK
                        // LoginButton, so the SDK's own login flow and registered callback run.
                        loginButton.performClick();
                    }
                });

                loginButton = findViewById(R.id.login_btn_facebook);
                // The "email" read permission is what lets the Graph request in
                // getProfileInformationFacebook return an email field.
                loginButton.setReadPermissions("email");
                // INVISIBLE rather than GONE keeps the SDK button in the layout, so performClick
                // from the styled button still works.
                loginButton.setVisibility(View.INVISIBLE);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                callbackManager = CallbackManager.Factory.create();


                // When the Facebook token changes (for example right after a login), the profile
                // picture is read and the Graph request starts the server login. If
                // getCurrentProfile is still null, the resulting exception is caught and no Graph
                // request is made from this path.
                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        try {
                            Profile.fetchProfileForCurrentAccessToken();
                            Profile profile = Profile.getCurrentProfile();
                            // The two integers are the requested picture width and height passed
                            // to the SDK.
                            picture = String.valueOf(profile.getProfilePictureUri(227, 405));
                            accessToken = currentAccessToken;
                            getProfileInformationFacebook(accessToken);
                            Log.d("", "");
                        } catch (Exception e){}
                    }
                };

                // If the access token is available already assign it.
                accessToken = AccessToken.getCurrentAccessToken();
                profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    }
                };
                // On success the server login is started only through a tracker: either the
                // one-shot ProfileTracker below, when no profile is loaded yet, or
                // accessTokenTracker; the else branch only records the picture.
                loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    private ProfileTracker mProfileTracker;
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (Profile.getCurrentProfile() == null) {
                            // Created only when no profile is loaded yet; it waits for the SDK to
                            // deliver one, then stops itself so it fires once.
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                                    try {
                                        picture = String.valueOf(profile2.getProfilePictureUri(227, 405));
                                    } catch (Exception e) {
                                        // Any failure reading the picture URI falls back to a
                                        // fixed default image address.
                                        picture = "https://cdn.example/indexbackground/no_image.jpg";
                                    }

                                    // user has logged in.
                                    try {
                                        mProfileTracker.stopTracking();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    // Retrieve the access token as well.
                                    accessToken = AccessToken.getCurrentAccessToken();

                                    getProfileInformationFacebook(accessToken);
                                }
                            };
                        }
                        else {
                            //The method to execute after a user has logged in.
                            Profile profile = Profile.getCurrentProfile();
                            picture = String.valueOf(profile.getProfilePictureUri(227, 405));
                            Log.v("facebook - profile", profile.getFirstName());
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(LoginActivity.this,"Facebook Login Exception.", Toast.LENGTH_SHORT).show();
                    }
                });

                // Requests email, id and basic profile so handleSignInResult can read the email,
                // given name and family name.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestProfile()
                        .build();
                // enableAutoManage ties the client's connect and disconnect to this activity's
                // lifecycle and reports failures to onConnectionFailed.
                mGoogleApiClient = new GoogleApiClient.Builder(LoginActivity.this)
                        .enableAutoManage(LoginActivity.this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                // Both Google buttons start the same sign-in intent; the result comes back through
                // onActivityResult under RC_SIGN_IN.
                findViewById(R.id.login_btn_gmail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });


                login_btn_continuewithgmail = findViewById(R.id.login_btn_continuewithgmail);
                login_btn_continuewithgmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });


                login_txt_createaccount = findViewById(R.id.login_txt_createaccount);

                String createAccount = "Don't have an account? Sign Up";
                // Only the "Sign Up" part of the text is clickable; the span bounds are hard-coded
                // offsets into this exact string, so they must change if the wording changes.
                SpannableString spans = new SpannableString(createAccount);

                spans.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        startActivity(intent);
                    }

                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        super.updateDrawState(ds);
                        // Gives the clickable span its own text colour.
                        ds.setColor(Color.argb(225, 134, 216, 97));

                        // This adjustment works only because updateDrawState first applies the
                        // default link style through super.
                        ds.setUnderlineText(false); // set to false to remove underline
                    }
                }, 23, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 'Sign Up' starts at index 23 and ends at index 30.

                login_txt_createaccount.setText(spans);
                // LinkMovementMethod is needed for a ClickableSpan to receive taps; without it the
                // text displays but does nothing.
                login_txt_createaccount.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight hides the default background flash when the span is
                // tapped.
                login_txt_createaccount.setHighlightColor(Color.TRANSPARENT);

                /******************************************  Get GPS Information  ***************************************************/
                try {
                    // If this lookup fails, locationManager stays null, the provider calls below
                    // throw, and the exceptions are caught.
                    locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                locationListener = new MyLocationListener();
                Criteria criteria = new Criteria();
                try {
                    // On Wi-Fi the network provider is forced; otherwise getBestProvider picks any
                    // enabled provider, since the empty Criteria sets no requirements.
                    if (Connectivity.isConnectedWifi(getApplicationContext()) == true) {
                        locationProvider = LocationManager.NETWORK_PROVIDER;
                    } else {
                        locationProvider = locationManager.getBestProvider(criteria, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A minimum time and distance of 0 ask for every update, but
                    // MyLocationListener ignores all callbacks, so only the last known location
                    // read on the next line is ever used.
                    locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
                    currentLocation = locationManager.getLastKnownLocation(locationProvider);
                    if (Connectivity.isConnectedWifi(getApplicationContext()) == true || Connectivity.isConnectedMobile(getApplicationContext()) == true) {
                        // The form is revealed only when the device is online and a last known
                        // location exists; otherwise the views keep the visibility the layout
                        // gives them.
                        if(currentLocation != null) {
                            Utils.globalLatitude = String.valueOf(currentLocation.getLatitude());
                            Utils.globalLongitude = String.valueOf(currentLocation.getLongitude());
                            relativeLayout_LoginActivity.setBackgroundColor(Color.WHITE);
                            login_scrollview.setVisibility(View.VISIBLE);
                            loginactivity_wifi_signal.setVisibility(View.GONE);
                            loginactivity_wifi_unavailable.setVisibility(View.GONE);
                            loginactivity_wifi_refresh.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This toast shows for any exception in the block, including a null provider
                    // or manager, not only for network failures.
                    Toast.makeText(getApplicationContext(),
                            "Please check your Internet Connection.",
                            Toast.LENGTH_LONG).show();
                }
                // Must run before autoReloginByRemember, because the login it may start sends
                // gmttimezonename.
                replaceGmtTimeZoneNameWithCountryNameForManuallyHandleWhenLocationXYAreBoth0();
                /******************************************  Get GPS Information  ***************************************************/

                autoReloginByRemember();
            }
            /******************************************  Login Activity  ***************************************************/
        }
        /******************************************  Login Or Register Activity  ***************************************************/
    }


    /**
     * Reads the country name of the device's configured locale, for example "Australia" for an
     * English-Australia locale shown in English. On failure it stores the exception text, so the
     * field is not left empty.
     */
    private void replaceGmtTimeZoneNameWithCountryNameForManuallyHandleWhenLocationXYAreBoth0() {
        try {
            gmttimezonename = getResources().getConfiguration().locale.getDisplayCountry();
        } catch (Exception e) {
            gmttimezonename = e.toString();
        }
    }

    /**
     * No-op listener; it exists only so requestLocationUpdates has a listener to register and
     * onDestroy has one to remove.
     */
    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location currentLocation) {
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
        @Override
        public void onProviderEnabled(String s) {
        }
        @Override
        public void onProviderDisabled(String s) {
        }
    }

    /**
     * Permission granted: a fresh activity is started so onCreate takes the wired branch. Denied
     * or empty result: the form is hidden and the retry panel is shown instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_FINE_LOCATION) {
            // An empty grantResults array means the request was interrupted, and it is treated
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            else {
                // Background colour used while the retry panel is shown.
                relativeLayout_LoginActivity.setBackgroundColor(Color.parseColor("#2f9998"));
                login_scrollview.setVisibility(View.GONE);
                loginactivity_wifi_signal.setVisibility(View.VISIBLE);
                loginactivity_wifi_unavailable.setVisibility(View.VISIBLE);
                loginactivity_wifi_refresh.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // What onCreate started for the login form ends with the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // profileTracker is created in the same onCreate branch as accessTokenTracker, so checking
        // one covers both.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
            profileTracker.stopTracking();
        }
        super.onDestroy();
    }

    /**
     * Repeats the last successful login from the saved "settings" values. For the app's own
     * account type it refills the form fields from the saved email and password and encodes the
     * password as a button click would. For "Facebook" or "Gmail" it restores the saved profile
     * fields. An empty or unrecognised type does nothing.
     */
    private void autoReloginByRemember() {
        SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String loginUserType = sharedPreferences.getString("LoginUserType", "");
        // Copied to Utils even when empty, so other screens see that no login is remembered.
        Utils.globalLoginUserType = loginUserType;
        if (loginUserType.equalsIgnoreCase(Utils.getAccountType(Utils.appName))) {
            accounttype = loginUserType;
            login_editext_username.setText(sharedPreferences.getString("email", ""));
            login_editext_password.setText(sharedPreferences.getString("loginpassword", ""));
            email = login_editext_username.getText().toString();
            loginpassword = Utils.encodePlainText(login_editext_password.getText().toString());
            new loginWithFacebookOrGmailOrAssembleAccount().execute();
        }
        else if (loginUserType.equalsIgnoreCase("Facebook") || loginUserType.equalsIgnoreCase("Gmail")) {
            accounttype = loginUserType;
            email = sharedPreferences.getString("email", "");
            picture = sharedPreferences.getString("picture", "");
            firstname = sharedPreferences.getString("firstname", "");
            lastname = sharedPreferences.getString("lastname", "");
            sex = sharedPreferences.getString("sex", "");
            new loginWithFacebookOrGmailOrAssembleAccount().execute();
        }
    }

    /**
     * Fetches the block list of the account just logged in and stores the parsed array in
     * Utils.yourBlockListArray. It depends on Utils.globalId and Utils.requestHeaderToken being
     * set by a successful login, so it is started only from the login task's HTTP 200 branch. Any
     * failure is logged, and the previous array is kept.
     */
    private class loadYourBlockList extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {

                URL url = new URL(Utils.remoteRestApiAddressWithPort + "restphp/AssembleBlockListResourcephp/yourblocklist.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                // The token returned by the login reply identifies the session for this call.
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.connect();

                jsonObject = new JSONObject();
                jsonObject.put("appName", Utils.appName);
                jsonObject.put("id", Utils.globalId);

                OutputStreamWriter out = new OutputStreamWriter(httpURLConnection.getOutputStream());
                out.write(jsonObject.toString());
                out.flush();
                out.close();

                // This task writes the shared httpResult as well; it starts after onPostExecute
                // has already read the login status, so the routing decision is unaffected.
                httpResult = httpURLConnection.getResponseCode();
                // The body is read whatever the status is; on an error status the stream throws
                // and the catch block only logs.
                String responseValue = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                Utils.yourBlockListArray = new JSONArray(responseValue);

            } catch (Exception e) {
                Log.d("loadYourBlockList:", e.toString());
            }
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
        }
    }

    /**
     * Asks the Graph API for the current user's id, names and email, and on success starts the
     * server login as a "Facebook" account. The callback fills the shared fields before starting
     * the task, because the task reads them in the background.
     */
    public void getProfileInformationFacebook(AccessToken accessToken) {

        try {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken, new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(
                                JSONObject jsonObject,
                                GraphResponse response) {

                            try {

                                accounttype = "Facebook";
                                firstname = jsonObject.getString("first_name");
                                lastname = jsonObject.getString("last_name");
                                email = jsonObject.getString("email");
                                sex = "M";


                                // org.json returns the text "null" for a JSON null value, so both
                                // a Java null and that literal text block the login.
                                if(email!=null && !email.equalsIgnoreCase("null")) {
                                    new loginWithFacebookOrGmailOrAssembleAccount().execute();
                                } else {
                                    Toast.makeText(LoginActivity.this, "Facebook Login Error. Please try Gmail or Sign up.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A missing first_name, last_name or email key throws from
                                // getString and ends here without starting a login.
                                Toast.makeText(LoginActivity.this, "Facebook Login Error. Please try Gmail or Sign up.", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Only these fields are returned; without "email" here, the getString("email") call
            // above would throw.
            parameters.putString("fields", "id,name,email,first_name,last_name");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Toast.makeText(LoginActivity.this, "Facebook Login Error. Please try Gmail or Sign up.", Toast.LENGTH_SHORT).show();
        }
    }

    // Handles the Google sign-in result delivered to onActivityResult.
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess())
        {
            GoogleSignInAccount account = result.getSignInAccount();
            // Some Google accounts return no email, and the server login needs one, so those
            // accounts stop at a toast.
            if(account.getEmail()!=null)
            {
                accounttype = "Gmail";
                email = account.getEmail();
                firstname = account.getGivenName();
                lastname = account.getFamilyName();
                sex = "M";
                // An empty picture makes the login task send its default image address instead.
                picture = "";

                new loginWithFacebookOrGmailOrAssembleAccount().execute();
            }
            else
            {
                Toast.makeText(LoginActivity.this, "Gmail Account Error. Please try Facebook or Sign up.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(LoginActivity.this, "Gmail Login Error. . Please try Facebook or Sign up.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the credentials collected in the activity fields and, on HTTP 200, copies the profile
     * from the reply into Utils globals and saves the login type to preferences for
     * autoReloginByRemember. onPostExecute then routes: 200 goes to the password change, profile
     * or main screen; 304 asks the user to update the app; any other result, including 0 after an
     * exception, shows a failure toast.
     */
    private class loginWithFacebookOrGmailOrAssembleAccount extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // The custom layout is set after show() so it replaces the default content that the
            // dialog installs when it is first shown.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            // Reset on every run so a status from an earlier attempt cannot route this one; an
            // exception before getResponseCode leaves it at 0.
            httpResult = 0;
            try {
                URL url = new URL(Utils.remoteRestApiAddressWithPort + "restphp/AssembleAccountResourcephp/loginWithFacebookOrGmailOrAssembleAccount.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                // A fixed value is sent because no session token exists yet; the reply's
                // "logintoken" becomes Utils.requestHeaderToken for later calls.
                httpURLConnection.setRequestProperty("logintoken", "Login");
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.connect();

                jsonObject = new JSONObject();
                jsonObject.put("appName", Utils.appName);
                // Social logins send profile fields and no password, while the app's own account
                // sends the encoded password; both send location and the locale country.
                if(accounttype.equalsIgnoreCase("Facebook") || accounttype.equalsIgnoreCase("Gmail")) {
                    jsonObject.put("accounttype", accounttype);
                    jsonObject.put("email", email);
                    jsonObject.put("picture", picture.length() > 0 ? picture : "https://cdn.example/indexbackground/no_image.jpg");
                    jsonObject.put("firstname", firstname);
                    jsonObject.put("lastname", lastname);
                    jsonObject.put("sex", sex);
                    jsonObject.put("latitude", Utils.globalLatitude);
                    jsonObject.put("longitude", Utils.globalLongitude);
                    jsonObject.put("gmttimezonename", gmttimezonename);
                }
                else {
                    jsonObject.put("email", email);
                    jsonObject.put("accounttype", Utils.getAccountType(Utils.appName));
                    jsonObject.put("loginpassword", loginpassword);
                    jsonObject.put("latitude", Utils.globalLatitude);
                    jsonObject.put("longitude", Utils.globalLongitude);
                    jsonObject.put("gmttimezonename", gmttimezonename);
                }

                OutputStreamWriter out = new OutputStreamWriter(httpURLConnection.getOutputStream());
                out.write(jsonObject.toString());
                out.flush();
                out.close();

                httpResult = httpURLConnection.getResponseCode();
                // Only a 200 reply is parsed; for any other status the body is never read and the
                // globals keep their earlier values.
                if(httpResult == HttpURLConnection.HTTP_OK) {
                    String responseValue = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                    loginResponse = new JSONObject(responseValue);

                    istemppassword = loginResponse.get("istemppassword").toString();
                    Utils.globalId = loginResponse.get("id").toString();
                    Utils.globalFirstname = loginResponse.get("firstname").toString();
                    Utils.globalLastname = loginResponse.get("lastname").toString();
                    Utils.globalBirthday = loginResponse.get("birthday").toString();
                    Utils.globalAge = loginResponse.get("age").toString();
                    Utils.globalJob = loginResponse.get("job").toString();
                    Utils.globalEmail = loginResponse.get("email").toString();
                    Utils.globalSex = loginResponse.get("sex").toString();
                    Utils.globalAboutMe = loginResponse.get("aboutme").toString();
                    Utils.globalPicture = loginResponse.get("picture").toString();
                    Utils.globalPictureSmall = loginResponse.get("picturesmall").toString();
                    Utils.globalShowFlag = loginResponse.get("showflag").toString();
                    Utils.requestHeaderToken = loginResponse.get("logintoken").toString();
                    // The app's own account saves the unencoded field text, which
                    // autoReloginByRemember encodes again before sending, so the stored and sent
                    // forms stay consistent.
                    if(accounttype.equalsIgnoreCase(Utils.getAccountType(Utils.appName))) {
                        SharedPreferences.Editor editor = LoginActivity.this.getSharedPreferences("settings",MODE_PRIVATE).edit();
                        editor.putString("LoginUserType", Utils.getAccountType(Utils.appName));
                        editor.putString("email", login_editext_username.getText().toString().trim());
                        editor.putString("loginpassword", String.valueOf(login_editext_password.getText()));
                        editor.commit();
                        Utils.globalLoginUserType = Utils.getAccountType(Utils.appName);
                    }
                    // Social accounts save the profile as returned by the server, not as sent, so
                    // a later automatic login reuses the server's values.
                    if(accounttype.equalsIgnoreCase("Facebook") || accounttype.equalsIgnoreCase("Gmail")) {
                        SharedPreferences.Editor editor = LoginActivity.this.getSharedPreferences("settings",MODE_PRIVATE).edit();
                        editor.putString("LoginUserType", accounttype);
                        editor.putString("email", loginResponse.get("email").toString());
                        editor.putString("picture", loginResponse.get("picture").toString());
                        editor.putString("firstname", loginResponse.get("firstname").toString());
                        editor.putString("lastname", loginResponse.get("lastname").toString());
                        editor.putString("sex", loginResponse.get("sex").toString());
                        editor.commit();
                        Utils.globalLoginUserType = accounttype;
                    }
                }
                Log.d("_HttpResult", String.valueOf(httpResult));
            } catch (Exception e) {
                Log.d("Login with FaceBook", e.toString());
            }
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            // Both coordinates equal to "0" mean no usable location was sent, so the user is
            // prompted to enable location whatever the login result.
            if (Utils.globalLatitude.equalsIgnoreCase("0") && Utils.globalLongitude.equalsIgnoreCase("0")){
                Toast.makeText(LoginActivity.this, "Please turn on location service.",
                        Toast.LENGTH_LONG).show();
            }
            System.out.println(httpResult);
            if (httpResult == HttpURLConnection.HTTP_OK) {
                // The block list loads in the background while the next screen opens; the
                // navigation does not wait for it.
                new loadYourBlockList().execute();
                if (istemppassword.equalsIgnoreCase("1")) {
                    //Go to change password page
                    Utils.globalActivityNameFrom = "LoginActivity";
                    Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
                else if(Utils.globalBirthday.equalsIgnoreCase("")) {
                    Intent intent = new Intent(LoginActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
            else if (httpResult == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Toast.makeText(LoginActivity.this, "Please download the latest version from Google Play Store.", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(LoginActivity.this, "Login not successful.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google result is handled first, then every result is still forwarded to
        // callbackManager, which acts only on requests the Facebook SDK started.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Required by View.OnClickListener; every button in this screen uses its own anonymous
     * listener instead.
     */
    @Override
    public void onClick(View v) {
    }
    /**
     * Required by enableAutoManage; connection failures are ignored, so a failed Google sign-in
     * shows up only through handleSignInResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

}
