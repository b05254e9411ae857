/*
 * Base for Robolectric tests. Before each test it clears the app's static database and service
 * handles, then gives helpers that drive HomeActivity and the AccServMapButton service the way a
 * user would: clicking views, picking list entries by label in the topmost fragment, and sending
 * key events straight to service.onKeyEvent. The main looper moves only when a helper calls idle,
 * so posted work and delayed callbacks run at those points. Key helpers need
 * enableAndConnectService first, and view helpers need startHome.
 */
package ellanix.automate_tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as StartApp does, on a fresh database, and drives it through its own views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SQLDatabase sqldb;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;
    protected AccServMapButton service;

    /**
     * Fields are found by name through reflection. A renamed field makes getDeclaredField throw
     * NoSuchFieldException, and every test then fails in setup.
     */
    @Before
    public void freshApp() throws Exception {
        StartApp.quietCloseGuard();
        // Each test gets new app data; the app keeps its database and service in statics.
        setStatic(SQLDatabase.class, "database", null);
        setStatic(SQLDatabase.class, "single_db_instance", null);
        setStatic(HomeActivity.class, "sqldb", null);
        AccServMapButton.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Called after the statics are cleared, so it builds a new database on this test's
        // application.
        sqldb = SQLDatabase.getInstance(app);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void enableAndConnectService() {
        StartApp.enableAccessibilityService(app);
        service = StartApp.connectService();
    }

    protected HomeActivity startHome() {
        // setup() moves the activity through create, start and resume. idle(0) then runs whatever
        // was posted while it did.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle(0);
        return home;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The last fragment in the manager's list is taken as the side screen on top. Null means none
     * is open.
     */
    protected Fragment top() {
        List<Fragment> fragments = home.getFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Clicks the list entry with this label in the top side screen. */
    protected void pick(String label) {
        // Labels must match exactly. A missing label fails the test here instead of clicking a
        // wrong row.
        int position = labels().indexOf(label);
        if (position < 0) {
            throw new AssertionError("no entry " + label);
        }
        ListView list = top().getView().findViewById(R.id.options);
        // A new row view is built for the click. The position is passed both as position and as
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(0);
    }

    /** The labels of the top side screen's list. */
    protected List<String> labels() {
        ListView list = top().getView().findViewById(R.id.options);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((ArrayAdapter_text_icon_banner) list.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    protected void click(View view) {
        view.performClick();
        idle(0);
    }

    protected void click(int id) {
        click(top().getView().findViewById(id));
    }

    /** ADD EVENT; returns the new event's tile id. */
    protected int addEvent() {
        // The add-event row is the one tagged with id -1, and its first child is clicked. The
        // returned value is the last tile id stored, so it only names a new tile when the click
        // stored one.
        ViewGroup addRow = home.findViewById(R.id.MainAppsContainer).findViewWithTag("-1IconAndRowNameContainer");
        click(addRow.getChildAt(0));
        return sqldb.getLastInsertedID("tbltile");
    }

    /** From the trigger menu: "When button is pressed", the key picked, the box set, then OK. */
    protected void mapKey(int keyCode, boolean consume) {
        // Expects the trigger menu on top and a connected service, since the key goes through the
        // service. The idle lets the posted update of the key field run before the box and OK are
        // clicked.
        pick("When button is pressed");
        click(R.id.curent_mapped_button);
        press(keyCode, KeyEvent.ACTION_DOWN);
        idle(0);
        if (consume) {
            click(R.id.disable_button_primary_function);
        }
        click(R.id.ok_button);
    }

    protected Button tile(int tileID) {
        return home.findViewById(tileID);
    }

    protected Button rowButton(int rowID) {
        // Each row's button uses the row's tile id as its view id.
        return home.findViewById(sqldb.getTileIdForRow(rowID));
    }

    /** Opens the action menu of the event through its row menu. */
    protected void openActionMenu(int rowID) {
        click(rowButton(rowID));
        pick("Configure action");
    }

    protected boolean press(int keyCode, int action) {
        // Builds an event with time 0 and repeat count 0. The return value says whether the
        // service consumed the key.
        return service.onKeyEvent(new KeyEvent(action, keyCode));
    }

    /** A single press: down and up, then the 500 ms wait. */
    protected boolean pressOnce(int keyCode) {
        // Only the key-down result is returned, which tells whether the service consumed the key.
        boolean consumed = press(keyCode, KeyEvent.ACTION_DOWN);
        press(keyCode, KeyEvent.ACTION_UP);
        idle(500);
        return consumed;
    }

    /** Stores a tile with a trigger and an action, as the side screens store them. */
    protected int storeTile(String when, int keyCode, String consume, String action, String value) {
        // Written straight to the database, so the service and screens only see it once they next
        // load from it. The keycode is stored as a string, and consume as "1" or "0".
        sqldb.CreateTile(0, "Tile Name", "70,0", "", "", "", "1", "", 0, "rectangle", 0, 0, app);
        int tileID = sqldb.getLastInsertedID("tbltile");
        sqldb.updateWhenButtonPressed_DeviceBooted_ETC(tileID, when);
        sqldb.update__buttonID__packageName(tileID, String.valueOf(keyCode));
        sqldb.update__OverrideButtonPress(tileID, consume);
        sqldb.updateAction(tileID, action);
        sqldb.updateAction_Value(tileID, value);
        return tileID;
    }

    protected Intent nextStarted() {
        // Each call removes one recorded start and returns it, or null when none is left. As the
        // boot test shows, the newest comes first.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs an app with one activity that answers MAIN with the given category. */
    protected void installApp(String packageName, String label, String category) throws Exception {
        // The package is always installed. Only a non-null category adds an activity answering
        // MAIN with it, so null gives an app that no launcher query finds.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        if (category != null) {
            ComponentName activity = new ComponentName(packageName, packageName + ".Main");
            ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            info.nonLocalizedLabel = label;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }
}
