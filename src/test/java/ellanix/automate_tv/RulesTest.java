/*
 * Tests the app's rules by driving its home screen, database helper and accessibility service
 * through the shared fixtures (home, sqldb, service, app) and helpers of AppTestBase, then
 * checking stored fields, started intents, toasts and on-screen text. Tests that press keys or
 * pick from menus enable and connect the service first, and those that touch tiles start the home
 * screen before adding an event.
 */
package ellanix.automate_tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends AppTestBase {

    /**
     * Two distinct gamepad keys, so a press of one can be told apart from a press of the other.
     */
    private static final int A = KeyEvent.KEYCODE_BUTTON_A;
    private static final int B = KeyEvent.KEYCODE_BUTTON_B;

    /**
     * Asks the home screen to redraw the tile's text from its stored row, then reads it back from
     * the tile's view, so each assertion sees the latest database values.
     */
    private String tileText(int tileID) {
        home.updateTileText(String.valueOf(tileID), null, 0, 1);
        return tile(tileID).getText().toString();
    }

    @Test
    public void tileTextNamesTheTriggerAndTheAction() {
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        // With no trigger stored, the trigger shows a placeholder and the missing action gets its
        // own wording.
        sqldb.updateWhenButtonPressed_DeviceBooted_ETC(tileID, "");
        assertEquals("When  --not configured-- , no action has been configured.", tileText(tileID));

        sqldb.updateWhenButtonPressed_DeviceBooted_ETC(tileID, "button is long pressed");
        // The key is stored as its numeric code in text form, and KEYCODE_BACK is shown by its
        // short name 'BACK'.
        sqldb.update__buttonID__packageName(tileID, String.valueOf(KeyEvent.KEYCODE_BACK));
        sqldb.updateAction(tileID, "open Android Settings");
        assertEquals("When 'BACK' is long pressed open Android Settings.", tileText(tileID));

        // An empty key code still fills the quotes, giving ''.
        sqldb.update__buttonID__packageName(tileID, "");
        sqldb.updateAction(tileID, "open application");
        // For an application, the name comes from the details field and is quoted, as 'Zeta'.
        sqldb.updateAction_Value_Dets(tileID, "Zeta");
        assertEquals("When '' is long pressed open 'Zeta'.", tileText(tileID));

        sqldb.updateAction(tileID, "open Sideload Channel 2 tile");
        // For a tile, the action value is named as the tile.
        sqldb.updateAction_Value(tileID, "Movies");
        assertEquals("When '' is long pressed open Sideload Channel 2 tile called 'Movies'.", tileText(tileID));
    }

    /**
     * Only B is mapped, to a double press, so A then B counts as one press of B, and after 500 ms
     * nothing starts.
     */
    @Test
    public void aPressOfAnotherKeyStartsANewCount() {
        storeTile("button is double pressed", B, "0", "open Android Settings", "");
        enableAndConnectService();
        press(A, KeyEvent.ACTION_DOWN);
        press(A, KeyEvent.ACTION_UP);
        press(B, KeyEvent.ACTION_DOWN);
        press(B, KeyEvent.ACTION_UP);
        idle(500);
        assertNull(nextStarted());

        press(B, KeyEvent.ACTION_DOWN);
        press(B, KeyEvent.ACTION_UP);
        // The second down of B completes the double press; the action fires without waiting for
        // its up.
        press(B, KeyEvent.ACTION_DOWN);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void pickingAKeyTimesOutSkipsTheDpadAndClears() {
        enableAndConnectService();
        startHome();
        int tileID = addEvent();
        pick("When button is long pressed");
        // The long-press screen hides the option to disable the key's own function.
        assertEquals(View.GONE, top().getView().findViewById(R.id.disable_button_primary_function_ll).getVisibility());
        TextView mapped = top().getView().findViewById(R.id.curent_mapped_button);

        click(mapped);
        // The D-pad press is consumed (true) but not recorded; after 3000 ms the pick times out,
        // the label and the stored trigger stay empty, and A is no longer consumed.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN));
        idle(3000);
        assertEquals("", mapped.getText().toString());
        assertEquals("", sqldb.getWhen_X__DATA_whenWhatHappens(tileID));
        assertFalse(press(A, KeyEvent.ACTION_DOWN));

        click(mapped);
        // A is accepted and, after the wait, both the trigger and the key code are stored for this
        // tile.
        press(A, KeyEvent.ACTION_DOWN);
        idle(3000);
        assertEquals("button is long pressed", sqldb.getWhen_X__DATA_whenWhatHappens(tileID));
        assertEquals(String.valueOf(A), sqldb.getWhen_X_Dets__DATA_whichButton(tileID));
        assertFalse(press(A, KeyEvent.ACTION_DOWN));

        // The stored key shows only on the screen of its kind of press.
        home.listenForButton(5, String.valueOf(tileID), String.valueOf(sqldb.getLastInsertedID("tblrow")));
        // Idling with no delay runs the posted work so the new screen is on top before it is read.
        idle(0);
        assertEquals("", ((TextView) top().getView().findViewById(R.id.curent_mapped_button)).getText().toString());
        home.listenForButton(6, String.valueOf(tileID), String.valueOf(sqldb.getLastInsertedID("tblrow")));
        idle(0);
        // The key shows by its name without the KEYCODE_ prefix.
        assertEquals("BUTTON_A", ((TextView) top().getView().findViewById(R.id.curent_mapped_button)).getText().toString());

        // Clearing blanks the trigger and the key, and resets the override flag to "0" rather than
        // to empty.
        click(R.id.clear_mapped_button);
        assertEquals("", sqldb.getWhen_X__DATA_whenWhatHappens(tileID));
        assertEquals("", sqldb.getWhen_X_Dets__DATA_whichButton(tileID));
        assertEquals("0", sqldb.getWhen_X_Dets_2__DATA_overrideButton(tileID));
    }

    /**
     * Each action string is "action,value,override"; the assertions read the started intents
     * beginning with the last action in the list.
     */
    @Test
    public void actionsStartTheirIntentsWithTheirExtras() {
        enableAndConnectService();
        service.doThings(new ArrayList<>(Arrays.asList("open Sideload Channel 2 tile,Movies,0", "open Sideload Channel 3 app drawer,,0",
                "open the Google App Drawer,,", "open notifications,,", "open the Nvidia power menu,,")));
        assertEquals(ComponentName.unflattenFromString("com.android.tv.settings/com.android.tv.settings.system.PowerSettingsActivity"), nextStarted().getComponent());
        assertEquals("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL", nextStarted().getAction());
        assertEquals(Intent.ACTION_ALL_APPS, nextStarted().getAction());
        Intent drawer = nextStarted();
        assertEquals("ellanix.sideloadchannel3", drawer.getComponent().getPackageName());
        // The app-drawer action reuses the tile extra with a fixed tile name.
        assertEquals("SLC2AllApps", drawer.getStringExtra("tileName"));
        Intent tile = nextStarted();
        assertEquals("ellanix.sideloadchannel2", tile.getComponent().getPackageName());
        assertEquals("Movies", tile.getStringExtra("tileName"));
        // The default 0 makes a missing extra fail the check.
        assertEquals(2, tile.getIntExtra("openingFromGoogleLeanback", 0));
    }

    @Test
    public void openApplicationFallsBackAndMissingTargetsToast() throws Exception {
        enableAndConnectService();
        // A package that is not installed starts nothing and shows no toast.
        service.performAction("open application", "com.example.absent", app);
        assertNull(nextStarted());
        assertNull(ShadowToast.getLatestToast());

        // This package has no launcher intent and falls back to the system settings action.
        installApp("com.android.tv.settings", "Settings", null);
        service.performAction("open application", "com.android.tv.settings", app);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

        // An app with a default-category activity is started at that component.
        installApp("com.example.info", "Info", Intent.CATEGORY_DEFAULT);
        service.performAction("open application", "com.example.info", app);
        assertEquals(new ComponentName("com.example.info", "com.example.info.Main"), nextStarted().getComponent());

        // An installed app with nothing to launch gets a toast instead.
        installApp("com.example.service", "Service", null);
        service.performAction("open application", "com.example.service", app);
        assertEquals("Launchable application not found", ShadowToast.getTextOfLatestToast());

        // From here, starting an intent that no installed activity resolves fails, so the power
        // menu action reports its toast.
        shadowOf(app).checkActivities(true);
        service.performAction("open the Nvidia power menu", "", app);
        assertEquals("Option is only compatible on Nvidia Shield TV", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionMenuOffersOnlyWhatTheDeviceHas() {
        // With leanback reported, the boot trigger offers just these three actions, in this order.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
        enableAndConnectService();
        startHome();
        addEvent();
        pick("When device is booted");
        assertEquals(Arrays.asList("Open an Application", "Open Android Settings", "Enable/disable key detection"), labels());
    }

    @Test
    public void theServiceCountsAsEnabledOnlyWhenListed() {
        // The setting is a colon-separated list of components, and the short form with a leading
        // dot names this service.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Service:ellanix.automate_tv/.AccServMapButton");
        startHome();
        // The label refreshes once a second, so a second of idling is needed before reading it.
        idle(1000);
        TextView label = home.findViewById(R.id.enabled_disabled);
        assertEquals("ENABLED", label.getText().toString());
        // Here the class name sits under another package, so this service is not listed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/ellanix.automate_tv.AccServMapButton");
        idle(1000);
        assertEquals("DISABLED", label.getText().toString());
    }

    @Test
    public void rowsTakeTheNextOrderKeepTheirNameOnTheirTileAndHaveDefaults() {
        // An empty table gives order 1.
        assertEquals(1, sqldb.getHighestRowOrderValuePLUS1(1, -1));
        for (int order : new int[]{1, 2, 5}) {
            sqldb.CreateRow("Row " + order, "", "", null, "", 0, "", null, 150, 0, "Left", 0, order, app);
        }
        // Orders 1, 2 and 5 give 6, the highest plus one, not the row count plus one.
        assertEquals(6, sqldb.getHighestRowOrderValuePLUS1(1, -1));
        int rowID = sqldb.getLastInsertedID("tblrow");
        assertEquals("Row 5", sqldb.getRowName(rowID));
        // Creating a row also creates a tile that holds the row's name.
        assertEquals(sqldb.getLastInsertedID("tbltile"), sqldb.getTileIdForRow(rowID));

        // An absent row gives defaults: an empty name, height 210 (not the 150 used above),
        // spacing 0 and "Left".
        assertEquals("", sqldb.getRowName(99));
        assertEquals(210, sqldb.getRowHeight(99));
        assertEquals(0, sqldb.getRowSpacing(99));
        assertEquals("Left", sqldb.getIsRowCentered(99));
    }

    @Test
    public void actionStringsKeepEmptyFieldsAndBootIgnoresTheKey() {
        storeTile("button is pressed", A, "1", "x", null);
        storeTile("device is booted", 0, null, "open Android Settings", "");
        // A null action value is kept as an empty middle field, "x,,1"; the single press does not
        // match the double-press query.
        assertEquals(Collections.singletonList("x,,1"), HomeActivityHelper.get__Action_PackageNameORtileName_OverrideButton(String.valueOf(A), "single", sqldb));
        assertEquals(Collections.emptyList(), HomeActivityHelper.get__Action_PackageNameORtileName_OverrideButton(String.valueOf(A), "double", sqldb));
        // The boot tile is found with an empty key, so its stored key 0 is not compared.
        assertEquals(Collections.singletonList("open Android Settings,,"), HomeActivityHelper.get__Action_PackageNameORtileName_OverrideButton("", "launchApps", sqldb));
    }

    @Test
    public void deletingARowRemovesItsTilesAndNoOthers() {
        enableAndConnectService();
        startHome();
        int firstTile = addEvent();
        int firstRow = sqldb.getLastInsertedID("tblrow");
        int titleTile = sqldb.getTileIdForRow(firstRow);
        int secondTile = addEvent();
        int secondRow = sqldb.getLastInsertedID("tblrow");
        // Deleting the first row removes both its event tile and its title tile, whose getters
        // then return "".
        sqldb.deleteRow(firstRow);
        assertEquals("", sqldb.getWhen_X__DATA_whenWhatHappens(firstTile));
        assertEquals("", sqldb.getImageType(titleTile));
        // The second row and its tile remain.
        assertEquals(Collections.singletonList(String.valueOf(secondRow)), HomeActivityHelper.getRows_OR_tiles("tblrow", -1, sqldb));
        assertEquals(Collections.singletonList(String.valueOf(secondTile)), HomeActivityHelper.getRows_OR_tiles("tbltile", secondRow, sqldb));
    }

    @Test
    public void sharedPreferenceTidiesListsAndRemovesTheLastItem() {
        // Leading, trailing and repeated commas are dropped.
        assertEquals("a,b", SharedPreference.tidyString(",a,,b,"));
        SharedPreference prefs = new SharedPreference(app);
        prefs.addFavouriteItem("a", "apps");
        prefs.addFavouriteItem("b", "apps");
        prefs.removeFavouriteItem("b", "apps");
        assertArrayEquals(new String[]{"a"}, prefs.getFavouriteList("apps"));
        prefs.removeFavouriteItem("a", "apps");
        // Removing the last item leaves an empty string, not a missing key.
        assertEquals("", prefs.getString("apps"));
        // Removing from a key never set leaves it unset, so its list is null.
        prefs.removeFavouriteItem("a", "never set");
        assertNull(prefs.getFavouriteList("never set"));
    }
}
