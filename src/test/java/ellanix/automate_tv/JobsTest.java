/*
 * Exercises each job of the app end to end: events added, renamed and deleted from the home
 * screen, triggers and actions picked from the side-screen lists, keys pressed into the service,
 * the boot broadcast, and the preference store. Every test starts from the fresh state AppTestBase
 * builds. It then checks both what sqldb stored and what the views show. The main looper moves
 * only at the idle calls, so their lengths are chosen to reach past the delays the app waits on,
 * or to stop short of them.
 */
package ellanix.automate_tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** One test for each job of the app, through its own views and service. */
public class JobsTest extends AppTestBase {

    /**
     * Three distinct game-pad keycodes, so tiles mapped to them never share a trigger.
     */
    private static final int A = KeyEvent.KEYCODE_BUTTON_A;
    private static final int B = KeyEvent.KEYCODE_BUTTON_B;
    private static final int C = KeyEvent.KEYCODE_BUTTON_C;

    @Test
    public void homeScreenShowsSavedEventsAndTheKeyDetectionLabel() {
        enableAndConnectService();
        startHome();
        // The name is written straight to the database, and the activity is destroyed, so the
        // second startHome must build the rows from stored data alone.
        addEvent();
        int rowID = sqldb.getLastInsertedID("tblrow");
        sqldb.UpdateTileName(sqldb.getTileIdForRow(rowID), "Living Room TV");
        controller.pause().stop().destroy();

        startHome();
        ViewGroup rows = home.findViewById(R.id.MainAppsContainer);
        // The saved event comes first and the add-event row tagged -1 follows it.
        assertEquals(2, rows.getChildCount());
        assertEquals(rowID + "RowParent", rows.getChildAt(0).getTag());
        assertEquals("-1RowParent", rows.getChildAt(1).getTag());
        // "Living Room TV" has 14 characters. The row button shows the first ten and "...".
        assertEquals("Living Roo...", rowButton(rowID).getText().toString());
        assertEquals("Event not configured.", tile(sqldb.getTileIDForEvent(rowID)).getText().toString());

        TextView label = home.findViewById(R.id.enabled_disabled);
        // The label is only refreshed by a delayed check, so a second of looper time passes before
        // each read. Clearing the enabled-services setting flips it on the next check.
        idle(1000);
        assertEquals("ENABLED", label.getText().toString());
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        idle(1000);
        assertEquals("DISABLED", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());

        // Stopped, the screen stops refreshing the label; started again, it refreshes it again.
        controller.pause().stop();
        // The service is enabled while the activity is stopped. Two seconds later the label still
        // shows the old state.
        StartApp.enableAccessibilityService(app);
        idle(2000);
        assertEquals("DISABLED", label.getText().toString());
        controller.start().resume();
        idle(1000);
        assertEquals("ENABLED", label.getText().toString());
    }

    @Test
    public void withoutTheServiceTheAppAsksToEnableIt() {
        // With no service connected, the start shows a toast and the must-enable screen. ADD EVENT
        // then stores no row, and the last row id reads 0.
        startHome();
        assertEquals("Please enable Automate TV within Android settings > Accessibility", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof MustEnableAccessibilityFragment);
        addEvent();
        assertTrue(top() instanceof MustEnableAccessibilityFragment);
        assertEquals(0, sqldb.getLastInsertedID("tblrow"));

        click(R.id.open_settings);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        // An activity answering ACTION_ACCESSIBILITY_SETTINGS is registered so that intent
        // resolves when the help text is clicked.
        ResolveInfo accessibilitySettings = new ResolveInfo();
        accessibilitySettings.activityInfo = new ActivityInfo();
        accessibilitySettings.activityInfo.packageName = "com.android.settings";
        accessibilitySettings.activityInfo.name = "com.android.settings.Settings$AccessibilitySettingsActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), accessibilitySettings);
        click(R.id.accessibility_help_text2);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());

        click(R.id.done);
        assertNull(top());
    }

    @Test
    public void addEventStoresARowWithOneTileAndOpensTheTriggerMenu() {
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        int rowID = sqldb.getLastInsertedID("tblrow");
        // A new event gets the name "Event 1" and exactly one tile. The trigger menu opens with
        // these four choices in this order.
        assertEquals("Event 1", sqldb.getRowName(rowID));
        assertEquals("Event 1", rowButton(rowID).getText().toString());
        assertEquals(1L, (long) sqldb.getNumberOfTilesOnRow(rowID));
        assertEquals("Event not configured.", tile(tileID).getText().toString());
        assertTrue(top() instanceof OptionsFragment);
        assertEquals(Arrays.asList("When button is pressed", "When button is long pressed", "When button is double pressed", "When device is booted"), labels());
    }

    @Test
    public void buttonTriggerStoresThePickedKeyAndItsConsumeFlag() {
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        pick("When button is pressed");
        assertTrue(top() instanceof ListenForButton_fragment);
        CheckBox consume = top().getView().findViewById(R.id.disable_button_primary_function);
        // For a press trigger, the container of the consume box is shown.
        assertEquals(View.VISIBLE, ((View) consume.getParent()).getVisibility());

        click(R.id.curent_mapped_button);
        // While the mapped-button field waits, the service consumes the next key-down and stores
        // it. The database holds the keycode as a string, while the field shows the KeyEvent
        // constant name without KEYCODE_, here "BUTTON_A".
        assertTrue(press(A, KeyEvent.ACTION_DOWN));
        idle(0);
        assertEquals("BUTTON_A", ((TextView) top().getView().findViewById(R.id.curent_mapped_button)).getText().toString());
        assertEquals("button is pressed", sqldb.getWhen_X__DATA_whenWhatHappens(tileID));
        assertEquals(String.valueOf(A), sqldb.getWhen_X_Dets__DATA_whichButton(tileID));
        // Clicking the box stores "1" at once, before OK.
        click(consume);
        assertEquals("1", sqldb.getWhen_X_Dets_2__DATA_overrideButton(tileID));

        click(R.id.ok_button);
        assertEquals("When 'BUTTON_A' is pressed, no action has been configured.", tile(tileID).getText().toString());
        // After OK the action list is on top, with "Open an Application" as its first entry.
        assertEquals("Open an Application", labels().get(0));
    }

    @Test
    public void bootTriggerRunsTheActionsOfEveryBootedTile() throws Exception {
        // Two booted events are set up, one opening Android Settings and one opening the Example
        // app, so one broadcast must start both.
        installApp("com.example.tv", "Example", Intent.CATEGORY_LAUNCHER);
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        pick("When device is booted");
        assertEquals("device is booted", sqldb.getWhen_X__DATA_whenWhatHappens(tileID));
        assertEquals("When device is booted, no action has been configured.", tile(tileID).getText().toString());
        pick("Open Android Settings");
        addEvent();
        pick("When device is booted");
        pick("Open an Application");
        pick("Example");

        // BootReceiver acts only while the service instance set by enableAndConnectService exists.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        // The newest start comes first.
        assertEquals("com.example.tv", nextStarted().getComponent().getPackageName());
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void openApplicationListsTheLaunchableAppsAndStoresThePickedOne() throws Exception {
        // Zeta answers only the leanback launcher, Alpha only the launcher, and Service neither.
        // The list holds Alpha, the app itself and Zeta, sorted by label, and leaves Service out.
        installApp("com.example.zeta", "Zeta", Intent.CATEGORY_LEANBACK_LAUNCHER);
        installApp("com.example.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        installApp("com.example.service", "Service", null);
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        pick("When device is booted");
        pick("Open an Application");
        assertTrue(top() instanceof AppsListWithCheckBoxFragment);
        assertEquals(Arrays.asList("Alpha", "Automate TV", "Zeta"), labels());

        pick("Zeta");
        assertEquals("open application", sqldb.getAction__DATA_whatAction(tileID));
        assertEquals("com.example.zeta", sqldb.getActionValue__DATA_packageNameORtileName(tileID));
        assertEquals("When device is booted open 'Zeta'.", tile(tileID).getText().toString());
        // Reopening the list checks Zeta, at position 2, because its package is the stored value.
        openActionMenu(sqldb.getLastInsertedID("tblrow"));
        pick("Open an Application");
        assertEquals(2, ((ListView) top().getView().findViewById(R.id.options)).getCheckedItemPosition());
    }

    @Test
    public void sideloadChannelTileActionStoresTheTileName() throws Exception {
        installApp("ellanix.sideloadchannel2", "Sideload Channel 2", null);
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        pick("When device is booted");
        pick("Open a Sideload Channel 2 tile");
        assertTrue(top() instanceof AddTileNameAction_fragment);
        // OK with the name field empty stores no action, so the action still reads null.
        click(R.id.ok_button);
        assertNull(sqldb.getAction__DATA_whatAction(tileID));

        ((EditText) top().getView().findViewById(R.id.tile)).setText("Movies");
        click(R.id.ok_button);
        assertEquals("open Sideload Channel 2 tile", sqldb.getAction__DATA_whatAction(tileID));
        assertEquals("Movies", sqldb.getActionValue__DATA_packageNameORtileName(tileID));
        assertEquals("When device is booted open Sideload Channel 2 tile called 'Movies'.", tile(tileID).getText().toString());
    }

    @Test
    public void otherActionsAreStoredByNameAndShownOnTheTile() throws Exception {
        installApp("ellanix.sideloadchannel2", "Sideload Channel 2", null);
        installApp("ellanix.sideloadchannel3", "Sideload Channel 3", null);
        // The leanback feature and TV mode are set before the action menu is built. The menu is
        // then reopened once for each action, and every pick is stored under its own name and
        // shown after the trigger on the tile.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        pick("When device is booted");
        String[][] actions = {
                {"Open Sideload Channel 2 app drawer", "open Sideload Channel 2 app drawer"},
                {"Open Sideload Channel 3 app drawer", "open Sideload Channel 3 app drawer"},
                {"Open the Google App Drawer", "open the Google App Drawer"},
                {"Open Notifcations", "open notifications"},
                {"Open Recent Apps", "open recent apps"},
                {"Open the Nvidia Power Menu", "open the Nvidia power menu"},
                {"Open Android Settings", "open Android Settings"},
                {"Enable/disable key detection", "enable/disable key detection"}};
        for (String[] action : actions) {
            openActionMenu(sqldb.getLastInsertedID("tblrow"));
            pick(action[0]);
            assertEquals(action[1], sqldb.getAction__DATA_whatAction(tileID));
            assertEquals("When device is booted " + action[1] + ".", tile(tileID).getText().toString());
        }
    }

    @Test
    public void renameEventStoresAndShowsTheNewName() {
        enableAndConnectService();
        startHome();
        addEvent();
        int rowID = sqldb.getLastInsertedID("tblrow");
        click(rowButton(rowID));
        pick("Rename event");
        assertTrue(top() instanceof EditRowFragment);
        EditText name = top().getView().findViewById(R.id.tile);
        assertEquals("Event 1", name.getText().toString());

        name.setText("Living Room TV");
        click(R.id.ok_button);
        assertEquals("Living Room TV", sqldb.getRowName(rowID));
        assertEquals("Living Roo...", rowButton(rowID).getText().toString());
    }

    @Test
    public void deleteEventRemovesItsViewsItsRowsAndItsButtons() {
        enableAndConnectService();
        startHome();
        addEvent();
        // A is mapped with consume set, so the press is consumed and Settings starts.
        mapKey(A, true);
        pick("Open Android Settings");
        int rowID = sqldb.getLastInsertedID("tblrow");
        assertTrue(pressOnce(A));
        assertNotNull(nextStarted());

        click(rowButton(rowID));
        pick("Delete event");
        // Deleting removes the row's view and its stored rows. A no longer maps to anything, so it
        // passes through and starts nothing.
        assertNull(home.findViewById(R.id.MainAppsContainer).findViewWithTag(rowID + "RowParent"));
        assertEquals(0, sqldb.getLastInsertedID("tblrow"));
        assertEquals(0, sqldb.getLastInsertedID("tbltile"));
        assertFalse(pressOnce(A));
        assertNull(nextStarted());

        // Deleting the row again finds no row; later writes must still be committed.
        sqldb.deleteRow(rowID);
        addEvent();
        // A separate read-only connection counts the rows, so only committed writes are seen.
        try (SQLiteDatabase other = SQLiteDatabase.openDatabase(app.getDatabasePath(sqldb.getDatabaseName()).getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(other, "tblrow"));
        }
    }

    @Test
    public void mappedPressesRunTheirTilesActions() throws Exception {
        installApp("com.example.tv", "Example", Intent.CATEGORY_LAUNCHER);
        // All three tiles are stored before the service connects, so connecting alone must load
        // their buttons.
        storeTile("button is pressed", A, "1", "open Android Settings", "");
        storeTile("button is double pressed", B, "0", "open application", "com.example.tv");
        storeTile("button is long pressed", C, "0", "open recent apps", "");
        enableAndConnectService();

        assertTrue(pressOnce(A));
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

        // B has consume "0", so the first key-down passes through. The second key-down starts the
        // app at once, and after the up and the wait nothing more starts.
        assertFalse(press(B, KeyEvent.ACTION_DOWN));
        press(B, KeyEvent.ACTION_UP);
        press(B, KeyEvent.ACTION_DOWN);
        assertEquals(new ComponentName("com.example.tv", "com.example.tv.Main"), nextStarted().getComponent());
        press(B, KeyEvent.ACTION_UP);
        idle(500);
        assertNull(nextStarted());

        // C is held past the wait, and its up runs only the recent-apps action.
        press(C, KeyEvent.ACTION_DOWN);
        // The service times the hold with the wall clock.
        Thread.sleep(600);
        idle(600);
        // Held, the key repeats its key-down.
        service.onKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, C, 1));
        press(C, KeyEvent.ACTION_UP);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void keyDetectionTogglesFromTheLabelAndFromItsAction() {
        // Clicking the label container turns detection off, so A is neither consumed nor acted on.
        storeTile("button is pressed", A, "1", "open Android Settings", "");
        storeTile("button is pressed", B, "0", "enable/disable key detection", "");
        enableAndConnectService();
        startHome();
        TextView label = home.findViewById(R.id.enabled_disabled);
        click(home.findViewById(R.id.enabled_disabled_container));
        assertEquals("DISABLED", label.getText().toString());
        assertFalse(pressOnce(A));
        assertNull(nextStarted());

        // B's tile still runs while detection is off, and turns it back on. The label shows this
        // after its next refresh.
        pressOnce(B);
        idle(1000);
        assertEquals("ENABLED", label.getText().toString());
        assertTrue(pressOnce(A));
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void theServiceGetsTheMappedButtonsOnConnectTriggerChangeAndResume() {
        // A is loaded when the service connects, and B is handed over when its trigger is saved in
        // the menu. C is written behind the app's back, so it is heard only after pause and resume
        // hand the mapped buttons over again.
        storeTile("button is pressed", A, "0", "open Android Settings", "");
        enableAndConnectService();
        pressOnce(A);
        assertNotNull(nextStarted());

        startHome();
        addEvent();
        mapKey(B, false);
        pick("Open Android Settings");
        pressOnce(B);
        assertNotNull(nextStarted());

        storeTile("button is pressed", C, "0", "open Android Settings", "");
        pressOnce(C);
        assertNull(nextStarted());
        controller.pause().resume();
        pressOnce(C);
        assertNotNull(nextStarted());
    }

    @Test
    public void backClosesTheSideScreenThenLeavesOnASecondBack() {
        enableAndConnectService();
        startHome();
        addEvent();
        // A touch on the home screen closes the side screen, and the second event's menu is then
        // closed with back.
        home.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(top());
        addEvent();
        home.onBackPressed();
        assertNull(top());

        // With no side screen open, the first back only shows the toast. A back 1600 ms later does
        // not exit, but one 1000 ms after that does, so the exit window lies between those two
        // gaps.
        home.onBackPressed();
        assertEquals("Click BACK again to exit", ShadowToast.getTextOfLatestToast());
        idle(1600);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        idle(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sharedPreferenceKeepsListsStringsAndInts() {
        SharedPreference prefs = new SharedPreference(app);
        prefs.addFavouriteItem("ab", "apps");
        prefs.addFavouriteItem("b", "apps");
        prefs.addFavouriteItem("c", "apps");
        prefs.addFavouriteItem("cb", "apps");
        // Only the whole entry goes, not the ends of others.
        prefs.removeFavouriteItem("b", "apps");
        assertArrayEquals(new String[]{"ab", "c", "cb"}, prefs.getFavouriteList("apps"));
        prefs.clearList("apps");
        // A cleared list reads back as one empty string, not as an empty array.
        assertArrayEquals(new String[]{""}, prefs.getFavouriteList("apps"));

        prefs.putStringInPreferences("x", "text");
        prefs.putIntInPreferences(5, "number");
        assertEquals("x", prefs.getString("text"));
        assertEquals(5, prefs.getInt("number"));
        prefs.removeItem("text");
        assertNull(prefs.getString("text"));
        prefs.clearAllLists();
        // clearAllLists also drops the int, and getInt reads a missing key as 0.
        assertEquals(0, prefs.getInt("number"));
    }
}
