package ellanix.automate_tv;

import android.Manifest;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Static helpers shared by the home screen, its fragments and the accessibility service.
 */
public class HomeActivityHelper {

    /**
     * Tile ids are positive SQLite row ids and double as view ids, so generated view ids count
     * down from -2 (-1 is View.NO_ID) and can never equal a tile id.
     */
    private static int lastUniqueViewID = -1;

    /**
     * getInt reads 0 for a missing key, so a DefaultRowHeight of 0 means the settings were never
     * stored.
     */
    public static void initiateListsIfEmpty(SharedPreference prefs, SQLDatabase sqldb, Context context) {
        if (prefs.getInt("DefaultRowHeight") == 0) {
            prefs.putIntInPreferences(150, "DefaultRowHeight");
            prefs.putIntInPreferences(0, "disableKeyDetection");
        }
    }

    public static ArrayList<String> getRows_OR_tiles(String table, int rowId, SQLDatabase sqldb) {
        return getFirstColumn(sqldb.getValues(table, rowId));
    }

    public static ArrayList<String> get__Action_PackageNameORtileName_OverrideButton(String key, String option, SQLDatabase sqldb) {
        return getFirstColumn(sqldb.get__Action_PackageNameORtileName_OverrideButton(key, option));
    }

    /**
     * Hands the mapped keycodes and the key-detection status to the running service. Callers
     * pass 0 as the second argument.
     */
    public static void configureButtonsToListenFor(SQLDatabase sqldb, int option, Context context, SharedPreference prefs) {
        AccServMapButton service = AccServMapButton.instance;
        if (service != null) {
            service.startListeningForTheseButtonsSingle(getFirstColumn(sqldb.getMappedButtons("single")));
            service.startListeningForTheseButtonsDouble(getFirstColumn(sqldb.getMappedButtons("double")));
            service.startListeningForTheseButtonsLong(getFirstColumn(sqldb.getMappedButtons("long")));
            service.buttonsWhichConsumeClick(getFirstColumn(sqldb.getMappedButtons("consumeClicks")));
            service.keyDetectionStatus(prefs.getInt("disableKeyDetection"));
        }
    }

    public static void changeDisableKeyDetectionStatus(Context context) {
        SharedPreference prefs = new SharedPreference(context);
        int status = prefs.getInt("disableKeyDetection") == 0 ? 1 : 0;
        prefs.putIntInPreferences(status, "disableKeyDetection");
        if (AccServMapButton.instance != null) {
            AccServMapButton.instance.keyDetectionStatus(status);
        }
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices != null) {
            ComponentName service = new ComponentName(context, serviceClass);
            for (String enabledService : enabledServices.split(":")) {
                if (service.equals(ComponentName.unflattenFromString(enabledService))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getUniqueViewID(SQLDatabase sqldb) {
        lastUniqueViewID = lastUniqueViewID - 1;
        return lastUniqueViewID;
    }

    /**
     * The name of the KeyEvent constant for the keycode: "4" gives "BACK", an unknown keycode
     * itself, and an empty or non-numeric value "".
     */
    public static String get_name_Of_Button(String keycode) {
        try {
            int code = Integer.parseInt(keycode);
            for (Field field : KeyEvent.class.getFields()) {
                if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == code) {
                    return field.getName().substring("KEYCODE_".length());
                }
            }
            return keycode;
        } catch (NumberFormatException | IllegalAccessException e) {
            return "";
        }
    }

    /**
     * The entry name of the application's icon resource, or "" when there is none.
     */
    public static String getImageResourceName(Context context, String packageName, String activityName, String iconName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getResourcesForApplication(packageName).getResourceEntryName(pm.getApplicationInfo(packageName, 0).icon);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getTextSize() {
        return 18;
    }

    public static boolean isDeviceRunningAndroidTVandSupportsChannels(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Asks for the permission when it is missing, and returns false until it is granted.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    private static ArrayList<String> getFirstColumn(Cursor c) {
        ArrayList<String> values = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
            c.close();
        }
        return values;
    }
}
