package au.com.garvavo.francedating;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import au.com.garvavo.francedating.pojo.DatingPeople;
import au.com.garvavo.francedating.tools.ImageHelper;
import au.com.garvavo.francedating.tools.OnSwipeTouchListener;
import au.com.garvavo.francedating.tools.Utils;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "userentity";
    /**
     * bitmapToBeUploaded holds the picked gallery image after onActivityResult shrinks it to 100
     * by 100; UploadProfilePictureTask compresses it into the temporary file before sending.
     */
    Bitmap  bitmapToBeUploaded, bitmapToBeUploaded_Small;
    /**
     * Created and filled in UploadProfilePictureTask.onPreExecute and deleted in its
     * onPostExecute, so it exists only while one upload is in progress.
     */
    File tempFile;
    /**
     * Path of that temporary file, a fixed temp.jpg at the external storage root, so each upload
     * reuses and overwrites the same file.
     */
    String tempFilePathToBeUploaded_Then_Removed;
    /**
     * Carried across activity recreation through onSaveInstanceState and onRestoreInstanceState
     * under the key file_uri.
     */
    private Uri fileUri;
    /**
     * Search keyword sent with every page request; it stays empty unless this instance was started
     * with a searchContent extra of at least three characters.
     */
    private String _searchContent;

    /**
     * Rebuilt in every onStart and disconnected in onStop; the logout handler passes this instance
     * to the Google sign-out call.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shared by every request task below. Each task whose onPostExecute tests it against HTTP_OK
     * sets it to 0 first, so a request that gets no answer never reads as the one before it.
     */
    private int _HttpResult = 0;
    /**
     * Set from the anyUnreadMessage task's response; only a value equal to yes, ignoring case,
     * puts the red dot on the message button.
     */
    private String anyUnreadMessage = "no";
    /**
     * Same role for the anyUnreadViewBy task, whose yes value marks both the menu button and the
     * viewed-by row in the drawer.
     */
    private String anyUnreadViewBy = "no";
    /**
     * Unrounded picture of the person on the card. Background threads in
     * showDatingPeopleListForMainPage and DownloadComingDatingPersonBitmapTask write it, and
     * UI-thread code rounds it for the card and the detail dialog, each inside a try that falls
     * back to the no_image drawable.
     */
    private Bitmap currentDatingPersonBitmap;
    /**
     * Picture address that the next DownloadComingDatingPersonBitmapTask fetches; every caller
     * sets it from the current person just before starting that task.
     */
    private String currentDatingPersonPictureHttpAddress;
    /**
     * Position in datingPeopleList of the person on the card. It is -1 until a page with at least
     * one person arrives; while it is -1, datingPeopleList.get throws, and the try blocks around
     * those calls absorb the exception.
     */
    private int currentDatingPersonIndex = -1;
    /**
     * Page requested from the server, starting at 1. A left swipe past the last loaded person
     * increments it before the request, and the value 1 decides whether the unread checks run and
     * which empty-state image shows.
     */
    private Integer currentPageNumber = 1;
    /**
     * Chosen once per activity instance, from 1 to 52. The same number goes with every page
     * request of this instance, so all pages use one ordering.
     */
    private int randomSortNumber = (int) (Math.random() * 52.0) + 1;
    /**
     * Raw JSON array of the most recent page, replaced on every load; its parsed people are
     * appended to datingPeopleList.
     */
    private JSONArray currentPageDownloadedPersonArray;

    JSONArray _jSONArray;
    JSONObject _jSONObject;

    /**
     * People from all pages loaded by this instance, in the order received. Pages are only
     * appended, so indexes of earlier people stay valid and right swipes can walk back into
     * earlier pages.
     */
    private List<DatingPeople> datingPeopleList;
    Button mainactivity_btn_reportabuse;
    ImageView mainactivity_nopeoplenearby, mainactivity_nomorepeoplenearby;
    RelativeLayout relativeLayout_TargetDatingPeople;
    TextView datingpersonage, datingpersonname;
    private DrawerLayout mainactivity_drawer_layout;
    Button mainactivity_btn_mainmenu, mainactivity_btn_messagecontactedlist;
    ImageView menu_profile_icon,menu_viewedby_icon;
    TextView menu_profie_firstname_lastname;
    int currentSelectedButtonDollarValue = 0;
    /**
     * sms, phonesentpicture and giftpicture together form the sendMessage payload; sendMessage
     * picks its success toast from whichever is non-empty and clears all three afterwards.
     */
    String paymentDescription = "", giftpicture="", sms="", phonesentpicture="";
    private boolean profilePictureChanged = false;
    String userEntityId= "0", filePath = "";
    String S3_full_path_file_name = Utils.globalPicture, S3_full_path_file_name_small = Utils.globalPictureSmall;
    @Override
    protected void onStart() {
        // Asks for the default sign-in scope plus email and registers the sign-in API on a fresh
        // client, which is connected before super.onStart and kept for as long as the activity is
        // started.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        mGoogleApiClient.connect();

        super.onStart();
    }

    @Override
    protected void onStop() {
        // The client that onStart connected is let go; the next start builds another.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts updateLatestLoginTime, DownloadMyPictureSmallBitmapTask and finally the first
        // page load; each onPreExecute runs at once during execute, so their progress dialogs
        // stack and close as each queued task finishes in that order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //update latest login time
        new updateLatestLoginTime().execute();

        // Drops the static adapters held by LatestJoinedActivity and ViewedByActivity every time
        // this screen is created.
        LatestJoinedActivity.adapter = null;
        ViewedByActivity.adapter = null;

        // A new instance starts with an empty list, so a search, which opens a new MainActivity,
        // pages from an empty list and index -1.
        datingPeopleList = new ArrayList<>();
        mainactivity_btn_reportabuse = findViewById(R.id.mainactivity_btn_reportabuse);
        mainactivity_drawer_layout = findViewById(R.id.mainactivity_drawer_layout);
        mainactivity_btn_mainmenu = findViewById(R.id.mainactivity_btn_mainmenu);
        mainactivity_btn_messagecontactedlist = findViewById(R.id.mainactivity_btn_messagecontactedlist);
        relativeLayout_TargetDatingPeople = findViewById(R.id.relativeLayout_TargetDatingPeople);
        mainactivity_nopeoplenearby = findViewById(R.id.mainactivity_nopeoplenearby);
        mainactivity_nomorepeoplenearby = findViewById(R.id.mainactivity_nomorepeoplenearby);
        datingpersonname = findViewById(R.id.datingpersonname);
        datingpersonage = findViewById(R.id.datingpersonage);

        // Drawer rows are locals because only their click listeners use them; the icon and name
        // views are fields because DownloadMyPictureSmallBitmapTask and anyUnreadViewBy update
        // them later.
        LinearLayout menu_profile = findViewById(R.id.menu_profile);
        menu_profile_icon = findViewById(R.id.menu_profile_icon);
        menu_profie_firstname_lastname = findViewById(R.id.menu_profie_firstname_lastname);

        LinearLayout menu_settings = findViewById(R.id.menu_settings);
        LinearLayout menu_viewedby = findViewById(R.id.menu_viewedby);
        menu_viewedby_icon = findViewById(R.id.menu_viewedby_icon);
        LinearLayout menu_search = findViewById(R.id.menu_search);
        LinearLayout menu_latest100 = findViewById(R.id.menu_latest100);
        LinearLayout menu_feedback = findViewById(R.id.menu_feedback);
        LinearLayout menu_share = findViewById(R.id.menu_share);
        LinearLayout menu_ourfreeapps = findViewById(R.id.menu_ourfreeapps);
        LinearLayout menu_logout = findViewById(R.id.menu_logout);

        // Opens a dialog with close, report and block buttons that act on the person currently on
        // the card.
        mainactivity_btn_reportabuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fullscreen translucent dialog over a dark grey fill at alpha 220 of 255, about
                // 86 percent opaque; the detail, search and logout dialogs use the same setup.
                final Dialog nag = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
                // requestWindowFeature has to come before setContentView, because the platform
                // refuses window features once content has been added.
                nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nag.setCancelable(true);
                View view = View.inflate(MainActivity.this, R.layout.dialog_reportabuse, null);
                nag.setContentView(view);
                nag.show();

                Button dialog_reportabuse_btn_close = view.findViewById(R.id.dialog_reportabuse_btn_close);
                Button dialog_reportabuse_btn_report = view.findViewById(R.id.dialog_reportabuse_btn_report);
                Button dialog_reportabuse_btn_block = view.findViewById(R.id.dialog_reportabuse_btn_block);
// The block button's label reflects the current block list. With no person loaded the get throws,
// the catch is empty, and the label keeps whatever text the layout gives it.
try {
    if (Utils.isSelectedPersonInsideYourBlockList(datingPeopleList.get(currentDatingPersonIndex).getId())) {
        dialog_reportabuse_btn_block.setText("Unblock");
    } else {
        dialog_reportabuse_btn_block.setText("Block");
    }
}catch (Exception ex){

}
                dialog_reportabuse_btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nag.dismiss();
                    }
                });

                // Report starts the request and closes the dialog at once; the task reads the
                // current index when it builds its body, not when this button was pressed.
                dialog_reportabuse_btn_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new reportAbuseToAdministrator().execute();
                        nag.dismiss();
                    }
                });

                dialog_reportabuse_btn_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chooses between unblock and block by checking the block list at click
                        // time; after either succeeds, loadYourBlockList refreshes
                        // Utils.yourBlockListArray so the next check sees the change.
                        try {
                            if (Utils.isSelectedPersonInsideYourBlockList(datingPeopleList.get(currentDatingPersonIndex).getId()))
                            {
                                //remove from your block list
                                new removeFromYourBlockList().execute();
                            } else {
                                //add to your block list
                                new addToYourBlockList().execute();
                            }
                        }catch ( Exception ex){

                        }

                        nag.dismiss();
                    }
                });

            }
        });

        // Opens the navigation drawer from the start edge, which is the left side in left-to-right
        // layouts.
        mainactivity_btn_mainmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainactivity_drawer_layout.openDrawer(Gravity.START);
            }
        });

        // Queued behind updateLatestLoginTime; fills the drawer header with the signed-in user's
        // name and rounded small picture.
        new DownloadMyPictureSmallBitmapTask().execute();

        mainactivity_btn_messagecontactedlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MessageContactedListActivity.class);
                startActivity(intent);
            }
        });

        // Like the settings, viewed-by, latest, feedback and free-apps rows below, this row only
        // starts its screen on top of this one.
        menu_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        menu_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        menu_viewedby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ViewedByActivity.class);
                startActivity(intent);
            }
        });


        // Opens a search dialog; searching starts a fresh MainActivity with the keyword rather
        // than filtering the list already loaded here.
        menu_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog nag = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
                nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nag.setCancelable(true);
                View view = View.inflate(MainActivity.this, R.layout.dialog_search, null);
                nag.setContentView(view);
                nag.show();

                ImageView closeButton = view.findViewById(R.id.closebutton);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nag.dismiss();
                    }
                });

                final EditText searchContent = view.findViewById(R.id.searchContent);
                // Single line with a Done key; no editor-action listener is set, so only the
                // search button starts a search.
                searchContent.setSingleLine(true);
                searchContent.setImeOptions(EditorInfo.IME_ACTION_DONE);

                ImageView search_button = view.findViewById(R.id.search_button);

                search_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new instance reads searchContent in onCreate; this screen and the
                        // still-open search dialog remain beneath it in the back stack.
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.putExtra("searchContent", searchContent.getText().toString());
                        startActivity(intent);
                    }
                });
            }
        });

        menu_latest100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LatestJoinedActivity.class);
                startActivity(intent);
            }
        });

        menu_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        menu_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a plain-text ACTION_SEND with a subject and body, leaving the choice of
                // target app to the system.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, "I may not be your first love, first kiss, first sight, or first date but I just want to be your last.");
                share.putExtra(Intent.EXTRA_TEXT, "Please download Our Dating app from Google Play Store https://play.google.com/store/apps/details?id=au.com.garvavo.francedating or from Apple Store: https://apps.apple.com/us/app/cupid-dating-chat-onlin/id1491306535?ls=1");
                share.setType("text/plain");
                MainActivity.this.startActivity(share);
                // Logs the share click on the server as a feedback entry; it runs as soon as the
                // share intent is started, whatever the user then does in the chooser.
                new addnewfeedback().execute();
            }
        });

        menu_ourfreeapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OurFreeAppsActivity.class);
                startActivity(intent);
            }
        });

        // Asks for confirmation in a dialog before logging out; its cancel button only closes the
        // dialog.
        menu_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog nag = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
                nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nag.setCancelable(true);
                View view = View.inflate(MainActivity.this, R.layout.dialog_logout_hint, null);
                nag.setContentView(view);
                nag.show();

                ImageView logout_hint_cancel_button = view.findViewById(R.id.logout_hint_cancel_button);
                logout_hint_cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nag.dismiss();
                    }
                });

                ImageView logout_hint_signout_button = view.findViewById(R.id.logout_hint_signout_button);
                logout_hint_signout_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the session as cleared in the settings preferences; commit writes
                        // synchronously, so the flag is stored before the login screen starts. The
                        // cached small profile bitmap is dropped as well.
                        SharedPreferences mainSharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor loginuser = mainSharedPreferences.edit();
                        loginuser.putString("LoginUserType", "SessionCleared");
                        loginuser.commit();
                        Utils.globalPictureSmallBitmap = null;

                        // Signs out of both Facebook login and Google sign-in, whichever was used;
                        // a Google failure is printed and does not stop the move to LoginActivity,
                        // and the sign-out result is ignored.
                        LoginManager.getInstance().logOut();
                        try {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                    new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                        }
                                    });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // The signed-in screens are cleared, so back cannot return to them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
            }
        });


        // Swipe left shows the next person or loads the next page, swipe right goes back one
        // person, vertical swipes do nothing, and a plain tap opens the detail dialog.
        relativeLayout_TargetDatingPeople.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeLeft() {
                // True while a next person is already loaded. With 10 people, index 8 moves to 9;
                // at index 9 the test 9 <= 8 fails and the next page is requested. With an empty
                // list and index -1, -1 <= -2 fails as well, so a swipe then also asks for the
                // next page.
                if (currentDatingPersonIndex <= datingPeopleList.size() - 2) {
                    currentDatingPersonIndex = currentDatingPersonIndex + 1;
                    datingpersonname.setText(datingPeopleList.get(currentDatingPersonIndex).getFirstname() + ' ' + datingPeopleList.get(currentDatingPersonIndex).getLastname());
                    datingpersonage.setText(datingPeopleList.get(currentDatingPersonIndex).getAge());
                    currentDatingPersonPictureHttpAddress = datingPeopleList.get(currentDatingPersonIndex).getPicture();
                    // Name and age change immediately; the card background changes only when the
                    // picture download finishes.
                    new DownloadComingDatingPersonBitmapTask().execute();
                } else {
                    // The page number grows before the request. If that page comes back empty the
                    // number stays raised and the no-more image replaces the card.
                    currentPageNumber = currentPageNumber + 1;
                    new showDatingPeopleListForMainPage().execute();
                }
            }

            @Override
            public void onSwipeRight() {
                // Stops at the first person; at index 0 a right swipe does nothing.
                if (currentDatingPersonIndex >= 1) {
                    currentDatingPersonIndex = currentDatingPersonIndex - 1;
                    datingpersonname.setText(datingPeopleList.get(currentDatingPersonIndex).getFirstname() + ' ' + datingPeopleList.get(currentDatingPersonIndex).getLastname());
                    datingpersonage.setText(datingPeopleList.get(currentDatingPersonIndex).getAge());
                    currentDatingPersonPictureHttpAddress = datingPeopleList.get(currentDatingPersonIndex).getPicture();
                    new DownloadComingDatingPersonBitmapTask().execute();
                }
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onNormalClick(int x, int y) {
// The whole tap handler sits in one try, so a tap with nothing loaded, or any later failure while
// filling the dialog, is only printed.
try {
    // A blocked person's details stay closed; the toast points to the report dialog, whose block
    // button toggles the block off again.
    if (Utils.isSelectedPersonInsideYourBlockList(datingPeopleList.get(currentDatingPersonIndex).getId())) {
        Toast.makeText(MainActivity.this, "You have blocked this person. You can click Report Abuse button to unblock.", Toast.LENGTH_SHORT).show();
        return;
    }

    // Records a view only for someone else's card; opening one's own card sends nothing.
    if (Utils.globalId.equalsIgnoreCase(datingPeopleList.get(currentDatingPersonIndex).getId()) == false) {
        new createViewedBy().execute();
    }

    final Dialog nag = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    nag.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(220, 50, 50, 50)));
    nag.requestWindowFeature(Window.FEATURE_NO_TITLE);
    nag.setCancelable(true);
    View view = View.inflate(MainActivity.this, R.layout.dialog_datingperson_detail, null);
    nag.setContentView(view);
    nag.show();

    ImageView profilePicture = view.findViewById(R.id.profilepicture_dialog_datingperson_detail);

    try {
        // Rounds all four corners by 10; if the bitmap cannot be rounded the no_image drawable
        // shows instead.
        profilePicture.setImageBitmap(ImageHelper.createRoundedRectBitmap(currentDatingPersonBitmap, 10f, 10f, 10f, 10f));
    } catch (Exception ex) {
        profilePicture.setImageResource(R.drawable.no_image);
    }

    TextView namecontent_dialog_datingperson_detail = view.findViewById(R.id.namecontent_dialog_datingperson_detail);
    TextView gender_dialog_datingperson_detail = view.findViewById(R.id.gender_dialog_datingperson_detail);
    TextView agecontent_dialog_datingperson_detail = view.findViewById(R.id.agecontent_dialog_datingperson_detail);
    TextView jobcontent_dialog_datingperson_detail = view.findViewById(R.id.jobcontent_dialog_datingperson_detail);
    TextView distancecontent_dialog_datingperson_detail = view.findViewById(R.id.distancecontent_dialog_datingperson_detail);

    TextView country_dialog_datingperson_detail = view.findViewById(R.id.country_dialog_datingperson_detail);

    ImageView dialog_datingperson_detail_keyboard = view.findViewById(R.id.dialog_datingperson_detail_keyboard);
    View dialog_datingperson_detail_txt_input_underline = view.findViewById(R.id.dialog_datingperson_detail_txt_input_underline);
    EditText mainactivitydialog_editext_sms = view.findViewById(R.id.mainactivitydialog_editext_sms);
    Button mainactivitydialog_btn_sms = view.findViewById(R.id.mainactivitydialog_btn_sms);
    Button mainactivitydialog_btn_picture = view.findViewById(R.id.mainactivitydialog_btn_picture);

    // On one's own card, the message input, its underline and the send and picture buttons are hidden.
    if (Utils.globalId.equalsIgnoreCase(datingPeopleList.get(currentDatingPersonIndex).getId())) {
        dialog_datingperson_detail_keyboard.setVisibility(View.GONE);
        dialog_datingperson_detail_txt_input_underline.setVisibility(View.GONE);
        mainactivitydialog_editext_sms.setVisibility(View.GONE);
        mainactivitydialog_btn_sms.setVisibility(View.GONE);
        mainactivitydialog_btn_picture.setVisibility(View.GONE);
    }

    namecontent_dialog_datingperson_detail.setText(datingPeopleList.get(currentDatingPersonIndex).getFirstname() + ' ' + datingPeopleList.get(currentDatingPersonIndex).getLastname());
    gender_dialog_datingperson_detail.setText(datingPeopleList.get(currentDatingPersonIndex).getSex());
    agecontent_dialog_datingperson_detail.setText(datingPeopleList.get(currentDatingPersonIndex).getAge());
    String jobDesc = datingPeopleList.get(currentDatingPersonIndex).getJob();
    // A blank job shows N/A; for example, three spaces trim to length 0 and are replaced.
    if (jobDesc.trim().length() < 1) {
        jobDesc = "N/A";
    }
    jobcontent_dialog_datingperson_detail.setText(jobDesc);
    // Already formatted by the list task, for example 12km away.
    distancecontent_dialog_datingperson_detail.setText(datingPeopleList.get(currentDatingPersonIndex).getDistance());

    try {
        // Country is whatever follows the last ", " in the address. "Lyon, France" has its last
        // comma at 4, so substring(6) gives "France". An address without a comma shows "N/A"; a
        // trailing comma, as in "Paris,", or a null address throws and shows "N/A" too.
        int index = datingPeopleList.get(currentDatingPersonIndex).getAddress().lastIndexOf(",");
        country_dialog_datingperson_detail.setText(index < 0 ? "N/A" : datingPeopleList.get(currentDatingPersonIndex).getAddress().substring(index + 2, datingPeopleList.get(currentDatingPersonIndex).getAddress().length()));
    } catch (Exception ex) {
        country_dialog_datingperson_detail.setText("N/A");
    }
    ImageView closeButton = view.findViewById(R.id.closebutton_long);
    closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nag.dismiss();
        }
    });

    mainactivitydialog_btn_sms.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The trimmed text must be at least two characters long: Hi passes, while a lone
            // letter, with or without spaces around it, gets the toast. The stored message keeps
            // its original spacing.
            if (mainactivitydialog_editext_sms.getText().toString().trim().length() <= 1) {
                Toast.makeText(MainActivity.this, "Please type a message.", Toast.LENGTH_SHORT).show();
            } else {
                // Handed to sendMessage through the sms field, which that task clears when it
                // finishes; the input box is emptied at once.
                sms = mainactivitydialog_editext_sms.getText().toString();
                mainactivitydialog_editext_sms.setText("");
                new sendMessage().execute();
            }
        }
    });

    // A picked gallery picture comes back to onActivityResult with request code 2.
    mainactivitydialog_btn_picture.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the gallery picker on external image media so the chosen picture can be sent
            // as a message.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2);
        }
    });

    TextView dialog_datingperson_detail_aboutme = view.findViewById(R.id.dialog_datingperson_detail_aboutme);
    // About-me text uses "<BR>" as line markers, which become newlines.
    dialog_datingperson_detail_aboutme.setText(datingPeopleList.get(currentDatingPersonIndex).getAboutme().replaceAll("<BR>", "\n"));
}catch (Exception ex){
    ex.printStackTrace();
}

            }
        });


        // Shown after an empty later page; a right swipe on it brings back the card for the
        // current person, who is still the last one loaded because the index did not move.
        mainactivity_nomorepeoplenearby.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeRight() {
                mainactivity_nomorepeoplenearby.setVisibility(View.GONE);
                relativeLayout_TargetDatingPeople.setVisibility(View.VISIBLE);
                datingpersonname.setVisibility(View.VISIBLE);
                datingpersonage.setVisibility(View.VISIBLE);
                datingpersonname.setText(datingPeopleList.get(currentDatingPersonIndex).getFirstname() + ' ' + datingPeopleList.get(currentDatingPersonIndex).getLastname());
                datingpersonage.setText(datingPeopleList.get(currentDatingPersonIndex).getAge());
                currentDatingPersonPictureHttpAddress = datingPeopleList.get(currentDatingPersonIndex).getPicture();
                new DownloadComingDatingPersonBitmapTask().execute();
            }
        });

        _searchContent = "";
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("searchContent") != null) {
                    // The length test runs before trimming: two spaces followed by ab has length 4
                    // and passes, then trims to ab. A plain ab of length 2 leaves the search
                    // empty.
                    if (getIntent().getExtras().getString("searchContent").length() >= 3) {
                        _searchContent = getIntent().getExtras().getString("searchContent").trim();
                    }
                }
            }
        }

        // Loads page 1; its onPostExecute moves the index from -1 to 0 when anything arrives.
        new showDatingPeopleListForMainPage().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Looks up the picked image's file path through the MediaStore DATA column of
                    // the returned content address; the local filePath hides the field of the same
                    // name.
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();

                    BitmapFactory.Options factory_options = new BitmapFactory.Options();
                    factory_options.inJustDecodeBounds = false;
                    // Decodes the full image as RGB_565, two bytes per pixel, with dithering to
                    // soften the reduced colour depth.
                    factory_options.inPreferredConfig = Bitmap.Config.RGB_565;
                    factory_options.inDither = true;

                    bitmapToBeUploaded = BitmapFactory.decodeFile(filePath, factory_options);
                    // Center-crops and scales to 100 by 100: a 4000 by 3000 photo keeps its middle
                    // 3000 by 3000 square before shrinking.
                    bitmapToBeUploaded = ThumbnailUtils.extractThumbnail(bitmapToBeUploaded, 100, 100);

                    // Uploads the thumbnail; when the upload returns a picture address, that task
                    // sends it to the current person as a picture message.
                    new UploadProfilePictureTask().execute();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts a feedback entry noting that the signed-in user tapped share; the response status is
     * stored but not acted on.
     */
    private class addnewfeedback extends AsyncTask<URL, Integer, Long> {
        /**
         * Each task builds its ProgressDialog when the task object is constructed, and every task
         * here is created from UI-thread code.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            // The dialog cannot be closed by back or outside taps, so it blocks the screen until
            // onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // The custom layout is set after show, because show builds the dialog's own layout
            // first and would replace one set earlier.
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleFeedbackResourcephp/addnewfeedback.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Only the connect step is limited, to 10 seconds; no read timeout is set, so a
                // slow reply is waited on with the default.
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                // Every JSON request in this class sends these same headers: the login token,
                // account id, app version, hardware id, and the isEncoded and apptype markers.
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");

                // Connects before the body is built; the body goes out through getOutputStream
                // below.
                httpURLConnection.connect();
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("content", Utils.appName + " Click on share by " +Utils.globalId);
                postJsonObject.put("account_id", Utils.globalId);

                // No charset is given, so the writer uses the platform default, which on Android
                // is UTF-8.
                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                // Reading the status completes the request; any exception above skips this line
                // and leaves _HttpResult as it was.
                _HttpResult = httpURLConnection.getResponseCode();
                Log.d("HttpResult", String.valueOf(_HttpResult));

            } catch (Exception ex) {

                Log.d("Checkout", ex.toString());
            }

            // The Long result is a fixed 0 that onPostExecute does not use; outcomes travel
            // through fields instead.
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("onProgressUpdate", "onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Long result) {
            Log.d("onPostExecute", "onPostExecute");

            // Dismissed whether or not the request succeeded, then released.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }//end class addnewfeedback

    /**
     * Refreshes the shared Utils.yourBlockListArray from the server; started after a block or
     * unblock succeeds.
     */
    private class loadYourBlockList extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleBlockListResourcephp/yourblocklist.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);

                httpURLConnection.connect();
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("id", Utils.globalId);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();

                // getInputStream throws for error statuses, and a body that is not a JSON array
                // makes the constructor throw; either way the previous block list stays in place.
                String response = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                Utils.yourBlockListArray = new JSONArray(response);

            } catch (Exception ex) {

                Log.d("loadYourBlockList:", ex.toString());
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

            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }//end class loadYourBlockList

    /**
     * Asks the server to remove the current person from the signed-in user's block list, then
     * reports the outcome with a toast.
     */
    private class removeFromYourBlockList extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            _HttpResult = 0;
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleBlockListResourcephp/removefrom.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);

                httpURLConnection.connect();

                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("fromid", Utils.globalId);
                // The target is whoever is at currentDatingPersonIndex when this background step
                // runs.
                postJsonObject.put("toid", datingPeopleList.get(currentDatingPersonIndex).getId());

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();
            } catch (Exception ex) {
                Log.d("addToYourBlockList:", ex.toString());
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
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // Only HTTP 200 counts as success; on success the block list is reloaded so later
            // checks and labels see the change.
            if (_HttpResult == HttpURLConnection.HTTP_OK) {
                Toast.makeText(MainActivity.this, "You have unblocked this person successfully.", Toast.LENGTH_LONG).show();
                new loadYourBlockList().execute();
            } else {
                Toast.makeText(MainActivity.this, "You have unblocked this person successfully failed.", Toast.LENGTH_LONG).show();
            }
        }
    }//end class removeFromYourBlockList

    /**
     * Adds the current person to the block list; the body carries the signed-in id as fromid and
     * the current person's id as toid.
     */
    private class addToYourBlockList extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            _HttpResult = 0;
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleBlockListResourcephp/addto.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);

                httpURLConnection.connect();
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("fromid", Utils.globalId);
                postJsonObject.put("toid", datingPeopleList.get(currentDatingPersonIndex).getId());

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();

            } catch (Exception ex) {
                Log.d("addToYourBlockList:", ex.toString());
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
            mProgressDialog.dismiss();
            mProgressDialog = null;

            // Same status rule as the unblock task: 200 reloads the list, anything else, including
            // 0 after an exception, shows the failure toast.
            if (_HttpResult == HttpURLConnection.HTTP_OK) {
                Toast.makeText(MainActivity.this, "You have blocked this person successfully.", Toast.LENGTH_LONG).show();
                new loadYourBlockList().execute();
            } else {
                Toast.makeText(MainActivity.this, "You have blocked this person successfully failed.", Toast.LENGTH_LONG).show();
            }
        }
    }//end class addToYourBlockList

    /**
     * Sends the report through the feedback endpoint; the body content is Report: followed by the
     * person's id, for example Report:123 for id 123.
     */
    private class reportAbuseToAdministrator extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            _HttpResult = 0;
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleFeedbackResourcephp/addnewfeedback.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");

                httpURLConnection.connect();
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("content", "Report:" + datingPeopleList.get(currentDatingPersonIndex).getId());
                postJsonObject.put("account_id", Utils.globalId);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();
                Log.d("HttpResult", String.valueOf(_HttpResult));

            } catch (Exception ex) {

                Log.d("Checkout", ex.toString());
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

            mProgressDialog.dismiss();
            mProgressDialog = null;

            // A 200 status gives the thank-you toast; any other status, or 0 left by an exception,
            // gives the failure toast.
            if (_HttpResult == HttpURLConnection.HTTP_OK) {
                Toast.makeText(MainActivity.this, "Thank you for your Report. We will handle it in next 24 hours.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MainActivity.this, "Report sent failed.", Toast.LENGTH_LONG).show();
            }
        }
    }//end class reportAbuseToAdministrator

    /**
     * Tells the server the signed-in user has just logged in; it is the first task started in
     * onCreate and its result is not checked.
     */
    private class updateLatestLoginTime extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleAccountResourcephp/updateLatestLoginTime.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);

                httpURLConnection.connect();

                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("id", Utils.globalId);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());

                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();
                Log.d("", "");
            } catch (Exception ex) {
                Log.d("updateLatestLoginTime", ex.toString());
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

            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }//end class updateLatestLoginTime

    /**
     * Records that the signed-in user opened the current person's details.
     */
    private class createViewedBy extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleViewedByResourcephp/createViewedBy.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");

                httpURLConnection.connect();
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                // The viewed person goes in myaccount_id and the viewer in viewedbyaccount_id; if
                // user 7 taps the card of user 12, myaccount_id is 12 and viewedbyaccount_id is 7.
                postJsonObject.put("myaccount_id", datingPeopleList.get(currentDatingPersonIndex).getId());
                postJsonObject.put("viewedbyaccount_id", Utils.globalId);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();
                Log.d("HttpResult", String.valueOf(_HttpResult));

            } catch (Exception ex) {

                Log.d("Checkout", ex.toString());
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

            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }//end class createViewedBy

    /**
     * Downloads the signed-in user's small picture, rounds its corners by 25 and keeps it in
     * Utils.globalPictureSmallBitmap for the drawer header.
     */
    private class DownloadMyPictureSmallBitmapTask extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                // A failed download or rounding is only logged and leaves the shared bitmap as it
                // was.
                Bitmap base = ImageHelper.getBitmap(Utils.globalPictureSmall);
                Utils.globalPictureSmallBitmap = ImageHelper.createRoundedRectBitmap(base, 25f, 25f, 25f, 25f);
            } catch (Exception ex) {
                Log.d("Download Bitmap:", ex.toString());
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

            mProgressDialog.dismiss();
            mProgressDialog = null;

            // Runs on the UI thread after the download, filling the drawer header's name and icon
            // from the shared Utils values.
            menu_profie_firstname_lastname.setText(Utils.globalFirstname + " " + Utils.globalLastname);
            menu_profile_icon.setImageBitmap(Utils.globalPictureSmallBitmap);
        }
    }//end class DownloadMyPictureSmallBitmapTask

    /**
     * Saves the picked thumbnail to a temporary JPEG, uploads it as multipart form data and keeps
     * the returned picture address in phonesentpicture for sendMessage.
     */
    private class UploadProfilePictureTask extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            //start: save the upload->task->tempfile
            try {
                // The file is written here on the UI thread before the progress dialog appears; a
                // failure is only printed and the upload still runs with whatever the file holds.
                tempFilePathToBeUploaded_Then_Removed = Environment.getExternalStorageDirectory() + File.separator + "temp.jpg";
                tempFile = new File(tempFilePathToBeUploaded_Then_Removed);
                tempFile.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; for a 100 by 100 thumbnail the file
                // stays small.
                bitmapToBeUploaded.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(tempFile);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //end: save the upload->task->tempfile

            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");

            // Reads the path set in onPreExecute, which always finishes before this background
            // step starts.
            String existingTempFileName = tempFilePathToBeUploaded_Then_Removed;
            final String uri = Utils.remoteRestApiAddressWithPort + "restphp/AssembleHandleImageResourcephp/uploadProfilePicture.php";
            String twoHyphens = "--";
            // Multipart framing: the part opens with --***** and CRLF, and the body ends with
            // --*****-- and CRLF, matching the boundary named in the Content-Type header.
            String boundary = "*****";
            String lineEnd = "\r\n";

            try {
                FileInputStream mFileInputStream = new FileInputStream(new File(existingTempFileName));
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(uri).openConnection();

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");

                DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The form field is named file, and the filename sent is the full temporary path.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + existingTempFileName + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);

                // Each chunk is what available() reports, capped at 1 MiB. The loop stops once
                // read returns 0 or -1.
                int maxBufferSize = 1 * 1024 * 1024;
                int bufferSize = Math.min(mFileInputStream.available(), maxBufferSize);
                // For a 30000-byte file, available gives 30000, so the buffer holds the whole
                // file: one read and one write, then available is 0, read returns 0 and the loop
                // ends.
                byte[] buffer = new byte[bufferSize];
                int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(mFileInputStream.available(), maxBufferSize);
                    bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Reading the status sends the request and waits for the reply; the code and
                // message are only logged, not checked.
                Integer serverResponseCode = httpURLConnection.getResponseCode();
                String serverResponseMessage = httpURLConnection.getResponseMessage();
                Log.d("serverResponseCode", serverResponseCode.toString());
                Log.d("serverResponseMessage", serverResponseMessage);

                //start: get the return value
                String response = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                JSONObject _jSONObject = new JSONObject(response);
                // The address under awsUploadedPictureFullPathBig becomes the picture message. If
                // the reply lacks that key or is not JSON, the exception leaves phonesentpicture
                // empty and onPostExecute shows the failure toast.
                phonesentpicture = _jSONObject.get("awsUploadedPictureFullPathBig").toString();
                Log.d("awsUploadedPictureFullPathBig", phonesentpicture);
                //end: get the return value

                mFileInputStream.close();
                outputStream.flush();
                outputStream.close();

            } catch (Exception ex) {
                Log.d("Upload Picture", ex.toString());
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
            mProgressDialog.dismiss();
            mProgressDialog = null;

            try {
                // The temporary file is removed whether or not the upload worked; any exception is
                // only printed.
                tempFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The message goes only with the uploaded picture's address; its toast reflects
            // sendMessage's own HTTP status. A failed upload sends nothing.
            if (phonesentpicture.length() >= 1) {
                new sendMessage().execute();
            } else {
                Toast.makeText(MainActivity.this, "Message sent failed.", Toast.LENGTH_LONG).show();
            }
        }
    }//end class UploadProfilePictureTask

    /**
     * Sends one message to the current person carrying the sms, phonesentpicture and giftpicture
     * fields; both typed text and uploaded pictures arrive here.
     */
    private class sendMessage extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            _HttpResult = 0;
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleMessageHistoryResourcephp/sendMessage.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");

                httpURLConnection.connect();
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("fromaccount_id", Utils.globalId);
                // The recipient is read here in the background, so it is whoever is on the card
                // when the request is built.
                postJsonObject.put("toaccount_id", datingPeopleList.get(currentDatingPersonIndex).getId());
                postJsonObject.put("sms", sms);
                postJsonObject.put("phonesentpicture", phonesentpicture);
                postJsonObject.put("giftpicture", giftpicture);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();
                Log.d("HttpResult", String.valueOf(_HttpResult));

                // The status is stored before the body is parsed, so a reply that is not JSON
                // still shows the success toast when the status is 200.
                String response = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                _jSONObject = new JSONObject(response);

            } catch (Exception ex) {

                Log.d("Checkout", ex.toString());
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

            mProgressDialog.dismiss();
            mProgressDialog = null;

            // On 200 the toast names the first non-empty field in the order text, picture, gift: a
            // text message shows the message toast, an uploaded picture the picture toast. With
            // all three empty no toast appears.
            if (_HttpResult == HttpURLConnection.HTTP_OK) {
                if (sms.length() >= 1) {
                    Toast.makeText(MainActivity.this, "Message sent successfully.", Toast.LENGTH_LONG).show();
                } else if (phonesentpicture.length() >= 1) {
                    Toast.makeText(MainActivity.this, "Picture sent successfully.", Toast.LENGTH_LONG).show();
                } else if (giftpicture.length() >= 1) {
                    Toast.makeText(MainActivity.this, "Gift sent successfully.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MainActivity.this, "Message sent failed.", Toast.LENGTH_LONG).show();
            }

            // All three are cleared after every attempt, so a picture sent after a text carries no
            // leftover text.
            sms = "";
            phonesentpicture = "";
            giftpicture = "";
        }
    }//end class sendMessage

    /**
     * Fetches the picture of the person just swiped to and sets it as the card background; it
     * shows no progress dialog, so swiping stays possible while it runs.
     */
    private class DownloadComingDatingPersonBitmapTask extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                // Runs on the background thread; a failure is only logged, and the post step still
                // sets a background.
                currentDatingPersonBitmap = ImageHelper.getBitmap(currentDatingPersonPictureHttpAddress);
            } catch (Exception ex) {
                Log.d("Download Bitmap:", ex.toString());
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
                // Rounded by 10 on each corner; if that fails, the no_image drawable is used.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), ImageHelper.createRoundedRectBitmap(currentDatingPersonBitmap, 10f, 10f, 10f, 10f));
                relativeLayout_TargetDatingPeople.setBackground(bitmapDrawable);
            } catch (Exception ex) {
                //load a local bitmap to exception resource
                Bitmap noImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), noImageBitmap);
                relativeLayout_TargetDatingPeople.setBackground(bitmapDrawable);
            }

            //check if this person is inside your block list
            if (Utils.isSelectedPersonInsideYourBlockList(datingPeopleList.get(currentDatingPersonIndex).getId())) {
                // Set after the picture so a blocked person's card ends on the ban image,
                // whichever picture loaded.
                Bitmap bigbanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bigban);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bigbanBitmap);
                relativeLayout_TargetDatingPeople.setBackground(bitmapDrawable);
            }
        }
    }//end class DownloadComingDatingPersonBitmapTask

    /**
     * Asks the anyUnreadViewBy endpoint for a yes or no flag and, on yes, switches the menu button
     * and the viewed-by row to their red-dot images; it runs without a progress dialog.
     */
    private class anyUnreadViewBy extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleAccountResourcephp/anyUnreadViewBy.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);

                httpURLConnection.connect();
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("id", Utils.globalId);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();

                String response = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                JSONObject responseJsonObject = new JSONObject(response);
                // Only the anyUnreadViewBy key is read; a failed request or missing key leaves the
                // field at its previous value, no at first.
                anyUnreadViewBy = responseJsonObject.get("anyUnreadViewBy").toString();

            } catch (Exception e) {
                Log.d("AnyUnreadViewedby", e.toString());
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

            // Nothing here switches the icons back, so a yes lasts for the life of this screen.
            if (anyUnreadViewBy.equalsIgnoreCase("yes")) {

                mainactivity_btn_mainmenu.setBackgroundResource(R.drawable.mainmenu_with_reddot2);
                menu_viewedby_icon.setImageResource(R.drawable.viewedby_with_reddot);
            }
        }
    }//end class anyUnreadViewBy

    /**
     * Same pattern for messages: a yes flag switches the message button to the bell image with a
     * red dot.
     */
    private class anyUnreadMessage extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleAccountResourcephp/anyUnreadMessage.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);

                httpURLConnection.connect();

                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("appName", Utils.appName);
                postJsonObject.put("id", Utils.globalId);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());

                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();

                String response = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                JSONObject responseJsonObject = new JSONObject(response);
                // Read from the anyUnreadMessage key; a failed request or missing key keeps the
                // earlier value.
                anyUnreadMessage = responseJsonObject.get("anyUnreadMessage").toString();

            } catch (Exception e) {
                Log.d("AnyUnreadMsg:", e.toString());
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

            if (anyUnreadMessage.equalsIgnoreCase("yes")) {
                mainactivity_btn_messagecontactedlist.setBackgroundResource(R.drawable.bell_with_reddot);
            }
        }
    }//end class anyUnreadMessage

    /**
     * Loads one page of people with the user's filters, appends them to datingPeopleList,
     * downloads the first newcomer's picture, and then shows that person or an empty-state image.
     */
    private class showDatingPeopleListForMainPage extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute");
            // The card is made visible before every load, so hiding from an earlier empty result
            // does not carry over when this page has people.
            relativeLayout_TargetDatingPeople.setVisibility(View.VISIBLE);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.dialog_progress_loading);
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Long doInBackground(URL... urls) {
            Log.d("doInBackground", "doInBackground");
            try {
                String serverUrl = Utils.remoteRestApiAddressWithPort + "restphp/AssembleAccountResourcephp/showDatingPeopleListForMainPage.php";
                URL realUrl = new URL(serverUrl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) realUrl.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("logintoken", Utils.requestHeaderToken);
                httpURLConnection.setRequestProperty("accountid", Utils.globalId);
                httpURLConnection.setRequestProperty("versionName", Utils.versionName);
                httpURLConnection.setRequestProperty("hardwareId", Utils.hardwareId);
                httpURLConnection.setRequestProperty("isEncoded", "YES");
                httpURLConnection.setRequestProperty("apptype", "Android");
                httpURLConnection.connect();


                JSONObject postJsonObject = new JSONObject();

                SharedPreferences mainSharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
                // Filters fall back to defaults when unset: ages 18 to 150 and distance 0 to
                // 999999, all sent as strings.
                String ageFromUser = mainSharedPreferences.getString("ageFrom", "18");
                String ageToUser = mainSharedPreferences.getString("ageTo", "150");
                String distanceFromUser = mainSharedPreferences.getString("distanceFrom", "0");
                String distanceToUser = mainSharedPreferences.getString("distanceTo", "999999");
                // Sex filters default to the other sex: a user whose sex is m sends male no and
                // female yes, f the reverse, and any other value sends yes for both.
                String maleUser = mainSharedPreferences.getString("male", Utils.globalSex.equalsIgnoreCase("m") ? "no" : "yes");
                String femaleUser = mainSharedPreferences.getString("female", Utils.globalSex.equalsIgnoreCase("f") ? "no" : "yes");

                postJsonObject.put("ageFrom", ageFromUser);
                postJsonObject.put("ageTo", ageToUser);
                postJsonObject.put("distanceFrom", distanceFromUser);
                postJsonObject.put("distanceTo", distanceToUser);
                postJsonObject.put("male", maleUser);
                postJsonObject.put("female", femaleUser);
                postJsonObject.put("latitude", Utils.globalLatitude);
                postJsonObject.put("longitude", Utils.globalLongitude);
                //paging
                postJsonObject.put("pageNumber", String.valueOf(currentPageNumber));
                //random order
                postJsonObject.put("randomSortNumber", String.valueOf(randomSortNumber));
                //search keyword
                postJsonObject.put("searchKeyword", _searchContent);

                postJsonObject.put("appName", Utils.appName);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(postJsonObject.toString());
                writer.flush();
                writer.close();

                _HttpResult = httpURLConnection.getResponseCode();
                Log.d("_HttpResult", String.valueOf(_HttpResult));
                String response = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());

                // The reply must be a JSON array; anything else throws and no people are added
                // from this page.
                currentPageDownloadedPersonArray = new JSONArray(response);

                for (int i = 0; i < currentPageDownloadedPersonArray.length(); i++) {
                    DatingPeople datingPeople = new DatingPeople();
                    // Each element is read as a string and parsed again into its own object; every
                    // listed key must be present or get throws.
                    JSONObject jsonArrayObject = new JSONObject(currentPageDownloadedPersonArray.getString(i));
                    datingPeople.setId(jsonArrayObject.get("id").toString());
                    datingPeople.setPicture(jsonArrayObject.get("picture").toString());
                    datingPeople.setFirstname(jsonArrayObject.get("firstname").toString());
                    datingPeople.setLastname(jsonArrayObject.get("lastname").toString());
                    datingPeople.setAge(jsonArrayObject.get("age").toString());
                    datingPeople.setSex(jsonArrayObject.get("sex").toString());
                    datingPeople.setJob(jsonArrayObject.get("job").toString());
                    datingPeople.setLatitude(jsonArrayObject.get("latitude").toString());
                    datingPeople.setLongitude(jsonArrayObject.get("longitude").toString());
                    datingPeople.setLastestlogintime(jsonArrayObject.get("lastestlogintime").toString());
                    datingPeople.setAboutme(jsonArrayObject.get("aboutme").toString());
                    datingPeople.setAddress(jsonArrayObject.get("address").toString());
                    // Distance is truncated to whole kilometres: 12.9 becomes 12km away, while 0.4
                    // becomes 0 and is raised to 1, so nobody shows as 0km away.
                    int distanceKM = Float.valueOf(jsonArrayObject.get("distance").toString()).intValue();
                    if (distanceKM == 0) {
                        distanceKM = 1;
                    }
                    datingPeople.setDistance(String.valueOf(distanceKM) + "km away");

                    //download the first coming bitmap to show in mainpage
                    if (i == 0) {
                        // Only the page's first person has a picture downloaded here, in the
                        // background, so the card can show it without another task; it overwrites
                        // currentDatingPersonBitmap, which onPostExecute draws as the index steps
                        // onto that person.
                        currentDatingPersonPictureHttpAddress = jsonArrayObject.get("picture").toString();
                        currentDatingPersonBitmap = ImageHelper.getBitmap(currentDatingPersonPictureHttpAddress);
                    }

                    // Added one by one, so if element 5 is missing a key, elements 0 to 4 stay in
                    // the list and the rest of the page is dropped.
                    datingPeopleList.add(datingPeople);
                }

            } catch (Exception ex) {
                Log.d("Show Dating People", ex.toString());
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
                // Wrapped so a dismiss failure cannot stop the card update below.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Compares against index + 1: with an empty first page, size 0 and index -1 give 0 >
            // 0, which is false, so the empty branch runs.
            if (datingPeopleList.size() > currentDatingPersonIndex + 1) {
                // Runs only when this load appended people to datingPeopleList, so one step
                // forward lands on the page's first person. The first page moves the index
                // from -1 to 0. After a swipe past the last of 10 people, the index goes from 9 to
                // 10, the first newcomer, whose picture was already fetched as element 0 of the
                // page.
                currentDatingPersonIndex = currentDatingPersonIndex + 1;

                try {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), ImageHelper.createRoundedRectBitmap(currentDatingPersonBitmap, 10f, 10f, 10f, 10f));
                    relativeLayout_TargetDatingPeople.setBackground(bitmapDrawable);
                } catch (Exception ex) {
                    Bitmap noImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), noImageBitmap);
                    relativeLayout_TargetDatingPeople.setBackground(bitmapDrawable);
                }

                //check if this person is inside your block list
                try {
                    if (Utils.isSelectedPersonInsideYourBlockList(datingPeopleList.get(currentDatingPersonIndex).getId())) {
                        Bitmap bigbanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bigban);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bigbanBitmap);
                        relativeLayout_TargetDatingPeople.setBackground(bitmapDrawable);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                try {
                    // Also re-shows the name, age and report button that an earlier empty page may
                    // have hidden.
                    datingpersonname.setText(datingPeopleList.get(currentDatingPersonIndex).getFirstname() + ' ' + datingPeopleList.get(currentDatingPersonIndex).getLastname());
                    datingpersonage.setText(datingPeopleList.get(currentDatingPersonIndex).getAge());

                    datingpersonname.setVisibility(View.VISIBLE);
                    datingpersonage.setVisibility(View.VISIBLE);
                    mainactivity_btn_reportabuse.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Unread flags are checked only after the first page, not again on later pages.
                if (currentPageNumber == 1) {
                    new anyUnreadMessage().execute();
                    new anyUnreadViewBy().execute();
                }
            } else {
                // An empty first page shows the no-people image; an empty later page shows the
                // no-more image, whose right swipe restores the last person.
                if (currentPageNumber == 1) {
                    relativeLayout_TargetDatingPeople.setVisibility(View.GONE);
                    datingpersonname.setVisibility(View.GONE);
                    datingpersonage.setVisibility(View.GONE);
                    mainactivity_btn_reportabuse.setVisibility(View.GONE);
                    mainactivity_nopeoplenearby.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout_TargetDatingPeople.setVisibility(View.GONE);
                    datingpersonname.setVisibility(View.GONE);
                    datingpersonage.setVisibility(View.GONE);
                    mainactivity_btn_reportabuse.setVisibility(View.GONE);
                    mainactivity_nomorepeoplenearby.setVisibility(View.VISIBLE);
                }
            }
        }
    }//end class showDatingPeopleListForMainPage
}
