package ellanix.automate_tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, run under Robolectric, the app's Android host here: `mvn -q test -Dtest=StartApp`.
 * It does the system's part only: marks AccServMapButton enabled in the accessibility settings,
 * connects the service, starts HomeActivity and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The app never closes its database, and each test opens it anew; CloseGuard's warnings would bury the output. */
    static void quietCloseGuard() {
        CloseGuard.setReporter((message, allocationSite) -> { });
    }

    static void enableAccessibilityService(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AccServMapButton.class).flattenToString());
    }

    static AccServMapButton connectService() {
        AccServMapButton service = Robolectric.buildService(AccServMapButton.class).create().get();
        service.onServiceConnected();
        return service;
    }

    @Test
    public void start() {
        quietCloseGuard();
        enableAccessibilityService(RuntimeEnvironment.getApplication());
        connectService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The key-detection label is refreshed every second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Key detection: " + ((TextView) home.findViewById(R.id.enabled_disabled)).getText());
        ViewGroup rows = home.findViewById(R.id.MainAppsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(String.join(" | ", texts(rows.getChildAt(i), new ArrayList<>())));
        }
    }

    /** The visible texts of a row: its name, then its tiles. */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
