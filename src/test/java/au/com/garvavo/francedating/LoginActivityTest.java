package au.com.garvavo.francedating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsWelcomeOnFirstRunAndTheLoginFormAfter() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "au.com.garvavo.francedating.FacebookInitProvider");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("isAppUsedFirstTime", "1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_scrollview).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loginactivity_wifi_unavailable).getVisibility());
    }
}
