package au.com.garvavo.francedating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import au.com.garvavo.francedating.tools.Utils;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.RestServer;

/**
 * What the tests and the start share: the stub server, the host's part that Robolectric leaves out,
 * accounts, and waiting for the app's tasks.
 */
public class AppHost {
    public static final double LATITUDE = 48.8566, LONGITUDE = 2.3522;
    public static final byte[] PICTURE = readPicture();

    private static byte[] readPicture() {
        try {
            return Files.readAllBytes(Paths.get("src/main/res/drawable/no_image.png"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the stub server, points the app at it, and does the host's part: Facebook's init provider, location allowed and fixed. */
    public static RestServer start() throws Exception {
        RestServer server = new RestServer(0);
        server.start();
        Utils.remoteRestApiAddressWithPort = server.address();
        Utils.yourBlockListArray = null;
        // The Facebook SDK's own work (it waits for Google's ad service, which never answers here) runs
        // on threads of its own, so that the app's tasks can be waited for.
        FacebookSdk.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
        Robolectric.setupContentProvider(FacebookInitProvider.class, "au.com.garvavo.francedating.FacebookInitProvider");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(LATITUDE);
            location.setLongitude(LONGITUDE);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
        return server;
    }

    /** An e-mail account, made on the server as Sign Up makes it; a person with a birthday shows in the lists. */
    public static String account(RestServer server, String email, String password, String firstname, String sex,
                                 String birthday, double latitude, double longitude) throws Exception {
        JSONObject created = (JSONObject) server.answer("createAccount.php", new JSONObject()
                .put("accounttype", Utils.getAccountType(Utils.appName)).put("email", email)
                .put("loginpassword", Utils.encodePlainText(password)).put("firstname", firstname)
                .put("lastname", "Test").put("sex", sex).put("latitude", String.valueOf(latitude))
                .put("longitude", String.valueOf(longitude)), null);
        server.account(created.getString("id")).put("birthday", birthday);
        return created.getString("id");
    }

    /** Remembers the e-mail login as a past login does, so that the launcher logs in by itself. */
    public static LoginActivity launchRemembered(String email, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("isAppUsedFirstTime", "1").putString("LoginUserType", Utils.getAccountType(Utils.appName))
                .putString("email", email).putString("loginpassword", password).commit();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return loginActivity;
    }

    /** Points the app at a port where nothing listens, so that its requests fail with no answer; gives the old address back. */
    public static String unreachable() {
        String address = Utils.remoteRestApiAddressWithPort;
        Utils.remoteRestApiAddressWithPort = "http://localhost:1/";
        return address;
    }

    /** Opens the screen that the activity started last, after checking that it is the one expected. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** A picture in the device's gallery, as Robolectric's media provider keeps it, for a pick to answer with. */
    public static Uri galleryPicture() throws IOException {
        ContentValues picked = new ContentValues();
        picked.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        picked.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), PICTURE);
        }
        return uri;
    }

    /** Waits until no task runs or waits to run and the main thread has nothing left to do, for 20 seconds at most. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        try {
            // A task handed to a waiting worker shows in neither the pool's count nor its queue for a moment, but
            // the serial executor behind AsyncTask.execute keeps it as its active task until it has ended.
            Field handedOn = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            handedOn.setAccessible(true);
            while (quiet < 3 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean serialIdle;
                synchronized (AsyncTask.SERIAL_EXECUTOR) {
                    serialIdle = handedOn.get(AsyncTask.SERIAL_EXECUTOR) == null;
                }
                boolean idle = serialIdle && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
                quiet = idle ? quiet + 1 : 0;
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
