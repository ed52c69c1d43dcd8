package au.com.garvavo.francedating.tools;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;

import au.com.garvavo.francedating.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared state (the logged-in account, the device, the server address) and small helpers.
 */
public class Utils {
    public static String remoteRestApiAddressWithPort = "http://localhost:8080/";
    public static String appName = "FranceDating";
    // Equal to android:versionName in the manifest; the server answers 304 to an outdated version.
    public static String versionName = "1.0";
    public static String hardwareId = "";
    public static String requestHeaderToken = "";

    public static int globalScreenWidth;
    public static int globalScreenHeight;
    public static String globalLatitude = "0";
    public static String globalLongitude = "0";
    public static String globalLoginUserType = "";
    public static String globalActivityNameFrom = "";

    public static String globalId = "";
    public static String globalFirstname = "";
    public static String globalLastname = "";
    public static String globalBirthday = "";
    public static String globalAge = "";
    public static String globalJob = "";
    public static String globalEmail = "";
    public static String globalSex = "";
    public static String globalAboutMe = "";
    public static String globalPicture = "";
    public static String globalPictureSmall = "";
    public static String globalShowFlag = "";
    public static Bitmap globalPictureSmallBitmap;

    // The account's block list as the server gives it: [{"fromid", "toid"}...].
    public static JSONArray yourBlockListArray;

    public static String convertStreamToUTF8String(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        inputStream.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    // The password as the login sends it: Base64 of the UTF-8 text.
    public static String encodePlainText(String plainText) {
        return Base64.encodeToString(plainText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // The account type of an e-mail and password account of this app.
    public static String getAccountType(String appName) {
        return appName;
    }

    public static boolean isSelectedPersonInsideYourBlockList(String id) {
        if (yourBlockListArray == null) {
            return false;
        }
        for (int i = 0; i < yourBlockListArray.length(); i++) {
            if (id.equals(yourBlockListArray.optJSONObject(i).optString("toid"))) {
                return true;
            }
        }
        return false;
    }

    // The headers that every call to the server carries.
    public static void setRequestHeaders(HttpURLConnection httpURLConnection) {
        httpURLConnection.setRequestProperty("logintoken", requestHeaderToken);
        httpURLConnection.setRequestProperty("accountid", globalId);
        httpURLConnection.setRequestProperty("versionName", versionName);
        httpURLConnection.setRequestProperty("hardwareId", hardwareId);
        httpURLConnection.setRequestProperty("isEncoded", "YES");
        httpURLConnection.setRequestProperty("apptype", "Android");
    }

    // Posts the JSON object, with the app's name, to the path under the server's address; the
    // connection is handed back for its answer.
    public static HttpURLConnection postJson(String path, JSONObject postJsonObject) throws IOException, JSONException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(remoteRestApiAddressWithPort + path).openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setConnectTimeout(10 * 1000);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        setRequestHeaders(httpURLConnection);
        httpURLConnection.connect();

        postJsonObject.put("appName", appName);
        OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
        writer.write(postJsonObject.toString());
        writer.flush();
        writer.close();
        return httpURLConnection;
    }

    // The modal loading dialog that a task shows while it runs.
    public static void showLoading(ProgressDialog progressDialog) {
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.dialog_progress_loading);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
