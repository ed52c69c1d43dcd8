/*
 * Fills the form from the Utils.global profile fields, shows the stored picture once
 * DownloadMyPictureTask fetches it, and lets the user pick a gallery image. A picked image is cut
 * to a 400x400 thumbnail and sent at once by UploadProfilePictureTask, which keeps the server's
 * address in picture. Save runs updateProfile, which posts the form with that address, copies the
 * returned account into the Utils.global fields and opens MainActivity on 200. The tasks talk
 * through the activity fields pictureBitmap, picture and httpResult.
 */
package au.com.garvavo.francedating;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvavo.francedating.tools.ImageHelper;
import au.com.garvavo.francedating.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Shows and edits the account's profile and picture; Save stores it and opens the main page.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Matches the picker's result in onActivityResult to the request made by the picture button.
     */
    private static final int PICK_PICTURE_REQUEST_CODE = 1;
    /**
     * Shared by the upload and save tasks; each resets it to 0 before its request, so 0 means no
     * response arrived.
     */
    private int httpResult = 0;
    /**
     * The address sent on Save: the stored one until an upload succeeds and replaces it with the
     * server's address.
     */
    private String picture = Utils.globalPicture;
    /**
     * Null until the user picks an image; once it is set, it also stops the downloaded picture
     * from replacing the new one.
     */
    private Bitmap pictureBitmap;

    ImageView profile_img_picture;
    EditText profile_editext_firstname, profile_editext_lastname, profile_editext_birthday, profile_editext_job, profile_editext_aboutme;
    RadioButton profile_radio_male, profile_radio_female;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        profile_img_picture = findViewById(R.id.profile_img_picture);
        profile_editext_firstname = findViewById(R.id.profile_editext_firstname);
        profile_editext_lastname = findViewById(R.id.profile_editext_lastname);
        profile_editext_birthday = findViewById(R.id.profile_editext_birthday);
        profile_editext_job = findViewById(R.id.profile_editext_job);
        profile_editext_aboutme = findViewById(R.id.profile_editext_aboutme);
        profile_radio_male = findViewById(R.id.profile_radio_male);
        profile_radio_female = findViewById(R.id.profile_radio_female);

        profile_editext_firstname.setText(Utils.globalFirstname);
        profile_editext_lastname.setText(Utils.globalLastname);
        profile_editext_birthday.setText(Utils.globalBirthday);
        profile_editext_job.setText(Utils.globalJob);
        // About-me keeps its line breaks as "<BR>", as the main page reads it.
        profile_editext_aboutme.setText(Utils.globalAboutMe.replaceAll("<BR>", "\n"));
        // Only "F", in any case, checks female; any other value, including empty, checks male.
        profile_radio_female.setChecked(Utils.globalSex.equalsIgnoreCase("F"));
        profile_radio_male.setChecked(!Utils.globalSex.equalsIgnoreCase("F"));
        // Runs while the form is already usable, so the user can pick a new image before the
        // download ends.
        new DownloadMyPictureTask().execute();

        findViewById(R.id.profile_btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_PICTURE_REQUEST_CODE);
            }
        });

        findViewById(R.id.profile_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new updateProfile().execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result with no data.
        if (requestCode == PICK_PICTURE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the media store for the DATA column, the image's file path, so that the bitmap
            // can be decoded from the file.
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            cursor.moveToFirst();
            String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            // extractThumbnail scales and center-crops to exactly 400 by 400: a 1200x800 photo is
            // scaled to 600x400 and its middle 400x400 is kept.
            pictureBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 400, 400);
            // The upload starts right after the pick, not on Save; Save only sends the address
            // that the upload returns.
            new UploadProfilePictureTask().execute();
        }
    }

    private class DownloadMyPictureTask extends AsyncTask<URL, Integer, Long> {
        private Bitmap bitmap;

        @Override
        protected Long doInBackground(URL... urls) {
            bitmap = ImageHelper.getBitmap(Utils.globalPicture);
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Shown only if nothing was picked in the meantime, so a late download does not cover
            // the user's new image.
            if (bitmap != null && pictureBitmap == null) {
                profile_img_picture.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uploads the picked picture as multipart/form-data; its address goes with the next Save.
     */
    private class UploadProfilePictureTask extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(ProfileActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            // Reset so that a thrown request leaves 0 and the failure toast shows.
            httpResult = 0;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG at quality 100, built fully in memory before the connection opens.
                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // Opened by hand instead of through Utils.postJson, because this body is multipart
                // rather than JSON.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(Utils.remoteRestApiAddressWithPort
                        + "restphp/AssembleHandleImageResourcephp/uploadProfilePicture.php").openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                // The boundary "*****" must match the markers written below: the part opens with
                // "--*****" and the body ends with "--*****--".
                httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                Utils.setRequestHeaders(httpURLConnection);

                DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                // One part named "file" with the filename "profile.jpg"; the blank line ends the
                // part headers, and the JPEG bytes follow directly.
                outputStream.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"file\";filename=\"profile.jpg\"\r\n\r\n");
                outputStream.write(bos.toByteArray());
                outputStream.writeBytes("\r\n--*****--\r\n");
                outputStream.flush();
                outputStream.close();

                // Read before the body. For a status of 400 or above, getInputStream throws, so
                // picture keeps its old value.
                httpResult = httpURLConnection.getResponseCode();
                String response = Utils.convertStreamToUTF8String(httpURLConnection.getInputStream());
                // Only this address is kept; the small picture address comes back later from
                // updateProfile as "picturesmall".
                picture = new JSONObject(response).getString("awsUploadedPictureFullPathBig");
            } catch (Exception ex) {
                Log.d("Upload Picture", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (httpResult == HttpURLConnection.HTTP_OK) {
                profile_img_picture.setImageBitmap(pictureBitmap);
            } else {
                Toast.makeText(ProfileActivity.this, "Picture upload failed.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class updateProfile extends AsyncTask<URL, Integer, Long> {
        private ProgressDialog mProgressDialog = new ProgressDialog(ProfileActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoading(mProgressDialog);
        }

        @Override
        protected Long doInBackground(URL... urls) {
            httpResult = 0;
            try {
                JSONObject postJsonObject = new JSONObject();
                postJsonObject.put("id", Utils.globalId);
                postJsonObject.put("firstname", profile_editext_firstname.getText().toString());
                postJsonObject.put("lastname", profile_editext_lastname.getText().toString());
                postJsonObject.put("birthday", profile_editext_birthday.getText().toString().trim());
                // Sex comes from the female button alone: unchecked sends "M".
                postJsonObject.put("sex", profile_radio_female.isChecked() ? "F" : "M");
                postJsonObject.put("job", profile_editext_job.getText().toString());
                // Turns line breaks back into "<BR>", the reverse of onCreate, so "a\nb" is sent
                // as "a<BR>b".
                postJsonObject.put("aboutme", profile_editext_aboutme.getText().toString().replaceAll("\n", "<BR>"));
                // Either the address loaded at start or the one from the last successful upload.
                postJsonObject.put("picture", picture);
                HttpURLConnection httpURLConnection = Utils.postJson("restphp/AssembleAccountResourcephp/updateProfile.php", postJsonObject);
                httpResult = httpURLConnection.getResponseCode();

                // The server's copy of the account overwrites the globals, including age, which
                // this form does not send. On a status of 400 or above, getInputStream throws
                // first and the globals keep their old values.
                JSONObject account = new JSONObject(Utils.convertStreamToUTF8String(httpURLConnection.getInputStream()));
                Utils.globalFirstname = account.getString("firstname");
                Utils.globalLastname = account.getString("lastname");
                Utils.globalBirthday = account.getString("birthday");
                Utils.globalAge = account.getString("age");
                Utils.globalSex = account.getString("sex");
                Utils.globalJob = account.getString("job");
                Utils.globalAboutMe = account.getString("aboutme");
                Utils.globalPicture = account.getString("picture");
                Utils.globalPictureSmall = account.getString("picturesmall");
            } catch (Exception ex) {
                Log.d("updateProfile", ex.toString());
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

            if (httpResult == HttpURLConnection.HTTP_OK) {
                startActivity(new Intent(ProfileActivity.this, MainActivity.class));
            } else {
                // Any non-200 result, including 0, gets this message, which points to the birthday
                // format yyyy-MM-dd.
                Toast.makeText(ProfileActivity.this, "Profile not saved. Please check your birthday (yyyy-MM-dd).", Toast.LENGTH_LONG).show();
            }
        }
    }
}
