/*
 * Runs as an accessibility service that watches hardware key events and turns single, double and
 * long presses of configured keys into launcher actions. onKeyEvent times each press. A 500 ms
 * handler check decides single clicks, a second key-down inside that window fires a double click,
 * and a release more than 500 ms after key-down fires a long click. Each click type looks up its
 * action strings in the database and passes them to doThings, which splits each one for
 * performAction. listenForNewButton switches the service into a three-second mode that broadcasts
 * the next key to an activity instead of acting on it.
 */
package ellanix.automate_tv;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccServMapButton extends AccessibilityService {

    /**
     * While true, onKeyEvent consumes every event and only reports keys to the activity instead of
     * running mapped actions; set by listenForNewButton and cleared by its timeout.
     */
    private boolean pickingNewHardwareButton = false;


    /**
     * Key-downs counted for the current key within the click window; reset to 0 when a different
     * key goes down, after a double click, after a long release and whenever the delayed
     * single-click check runs.
     */
    private int clicks;
    /**
     * Keycode of the latest non-repeat key-down; the single, double and long actions all read it,
     * so a release acts on this key rather than on the released event's own code.
     */
    private int keyPressedDown = 0;
    /**
     * Wall-clock time of the latest key-down; a release more than 500 ms after it counts as a long
     * press.
     */
    private long onPressedStartTime;
    /**
     * Cleared on key-down and set on any other action, so the delayed single-click check only
     * fires if the key was let go within 500 ms.
     */
    private boolean buttonReleased = false;
    /**
     * Kept so a picked key or a later listenForNewButton call can cancel the pending three-second
     * timeout.
     */
    private Handler pickingTimeoutHandler;
    private Runnable pickingTimeout;


    private SQLDatabase sqldb;
    /**
     * Nonzero means key detection is off: no key is consumed and every action but the detection
     * toggle is skipped. As an int field it starts at 0, so detection is on until
     * keyDetectionStatus says otherwise.
     */
    private int keyDetectionDisabled;
    /**
     * 1 when the current event's keycode is in buttonsWhichConsumeClick and detection is on;
     * decides whether onKeyEvent returns true and hides the key from the foreground app.
     */
    private int consumeClick;

    /**
     * Points at the connected service so other components can reach its setters; set in
     * onServiceConnected and cleared in onUnbind.
     */
    public static AccServMapButton instance;

    private ArrayList<String> actionsToPerform;


    /**
     * Keycodes held as strings and matched with String.valueOf(keyCode); while a list is null its
     * click type does nothing.
     */
    private ArrayList singleClickButtons;
    private  ArrayList doubleClickButtons;
    private  ArrayList longClickButtons;
    private ArrayList buttonsWhichConsumeClick;

    private SharedPreference prefs;

    /**
     * Recreated on every key-down, but only the runnable from the first click of a sequence is
     * ever posted.
     */
    private Handler singleClickHandler;
    private Runnable singleClickCheck;



    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Set first so the service is reachable as soon as it is connected.
        instance = this;

        initDB();

        // Hand on the mapped buttons and the detection status now, so they work before the home
        // screen is opened.
        prefs = new SharedPreference(getApplicationContext());
        HomeActivityHelper.configureButtonsToListenFor(sqldb, 0, getApplicationContext(), prefs);
    }
    /**
     * The lookup only runs while sqldb is still null; each perform*Action calls this again, so a
     * click never reaches the database with an unset field.
     */
    public void initDB(){
        if(sqldb == null){
            sqldb = SQLDatabase.getInstance(getApplicationContext());
        }
    }
    //Clear the static instance if the service gets unbound
    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }


    @Override
    public void onInterrupt() {
    }


    /**
     * Returning true consumes the key so the foreground app never sees it, false lets it through.
     * Any exception is swallowed and the key is passed on.
     */
    @Override
    public boolean onKeyEvent(final KeyEvent event) {


        try {

            if(pickingNewHardwareButton){
                // Only key-downs of keys other than the D-pad arrows, centre, Enter and left meta
                // are reported; those keys and every key-up are still consumed but never reported
                // as the picked button.
                if( event.getAction() != KeyEvent.ACTION_UP
                    && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP
                    && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN
                    && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT
                    && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT
                    && event.getKeyCode() != KeyEvent.KEYCODE_ENTER
                    && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER
                    && event.getKeyCode() != KeyEvent.KEYCODE_META_LEFT ){

                    // Cancelling the timeout keeps it from later sending the 0 that means no key
                    // was picked.
                    if(pickingTimeoutHandler != null){ pickingTimeoutHandler.removeCallbacks(pickingTimeout); }
                    sendWhichButtonBackToActivity(event.getKeyCode() );

                }

                return true;
            }//end of if pickingbuttons



            // Recomputed on every event, so consumption follows the keycode of this event, not the
            // key being timed.
            if(keyDetectionDisabled == 0 && buttonsWhichConsumeClick != null && buttonsWhichConsumeClick.contains(String.valueOf(event.getKeyCode()))){
                consumeClick = 1;
            }else{
                consumeClick = 0;
            }



            // A held key repeats its key-down. A repeat is neither a new press nor a release.
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0){
                // Repeats are consumed or passed like the original press but change no timing
                // state, so holding a key still ends as one long press.
                return consumeClick == 1;
            }

            if(event.getAction() == KeyEvent.ACTION_DOWN){

                // A different key starts a fresh count, so tapping one key and then another within
                // 500 ms is not a double click of the second.
                if(event.getKeyCode() != keyPressedDown){
                    clicks = 0;
                }


                keyPressedDown = event.getKeyCode();
                buttonReleased = false;
                onPressedStartTime = System.currentTimeMillis();

                clicks++;

                singleClickHandler = new Handler();

                // Example: press at 0 ms, release at 100 ms; the check at 500 ms sees clicks 1 and
                // released true and runs the single action. If the key goes down again at 300 ms
                // instead, clicks reaches 2, the double action runs and clicks drops to 0, so this
                // check finds 0 and does nothing.
                singleClickCheck = new Runnable() {
                    @Override
                    public void run() {

                        if(clicks == 1 && buttonReleased == true){
                            performSingleClickAction(String.valueOf(keyPressedDown));
                        }
                        clicks = 0;
                    }
                };


                if(clicks == 1){
                    // Start postDelayed for 0.5 seconds

                    singleClickHandler.postDelayed(singleClickCheck, 500);

                }else if(clicks == 2){
                    clicks=0;
                    performDoubleClickAction(String.valueOf(keyPressedDown));
                }


            }else{
                // Reached by any action other than down, normally ACTION_UP.
                buttonReleased = true;

                //Button was held for more than half a second
                if (System.currentTimeMillis() - onPressedStartTime > 500){
                    // Example: down at 0 ms, up at 700 ms. The check at 500 ms saw buttonReleased
                    // false and skipped the single action, and this release is past 500 ms, so the
                    // long action runs and the count starts over.
                    performLongClickAction(String.valueOf(keyPressedDown));
                    clicks = 0;

                }
            }


            if(consumeClick == 1){
                return true;
            }

        }catch (Exception ignored){}



        return false;

    }

    //-------------------------------------------------------------
    //----------------------- perform actions ---------------------
    //-------------------------------------------------------------
    private void performSingleClickAction(String currentDownKey){

        // Runs only if the key is in the single-click list; the lookup with type "single" returns
        // that key's action strings for doThings. The double and long variants below differ only
        // in list and type string.
        try {
            initDB();
            if(singleClickButtons != null && singleClickButtons.contains(currentDownKey)){
                actionsToPerform = HomeActivityHelper.get__Action_PackageNameORtileName_OverrideButton( currentDownKey, "single", sqldb);

                doThings(actionsToPerform);
            }
        } catch (Exception ignored) { }

    }

    private void performDoubleClickAction(String currentDownKey){

        try {
            initDB();
            if(doubleClickButtons != null && doubleClickButtons.contains(currentDownKey)){
                actionsToPerform = HomeActivityHelper.get__Action_PackageNameORtileName_OverrideButton( currentDownKey, "double", sqldb);

                doThings(actionsToPerform);
            }
        }catch (Exception ignored){}

    }

    private void performLongClickAction(String currentDownKey){

        try {
            initDB();
            if(longClickButtons != null && longClickButtons.contains(currentDownKey)){

                actionsToPerform = HomeActivityHelper.get__Action_PackageNameORtileName_OverrideButton( currentDownKey, "long", sqldb);

                doThings(actionsToPerform);
            }
        }catch (Exception ignored){}

    }



    //-------------------------------------------------------------
    //------------------------ Do things! ------------------------
    //-------------------------------------------------------------
    public void doThings(ArrayList<String> actionsToPerform) {

        // Each entry is "action,value"; only the first two comma fields are used and a missing one
        // becomes an empty string. A list holding any null entry is skipped whole. Example: "open
        // application,com.example.app" gives action "open application" and value
        // "com.example.app".
        try {
            if(actionsToPerform != null && !actionsToPerform.contains(null)) {

                String action, value;
                String[] subStr;

                int i = 0;

                while (i < actionsToPerform.size()) {

                    subStr = actionsToPerform.get(i).split(",");

                    action = "";
                    if (0 < subStr.length) {
                        action = subStr[0];
                    }

                    value = "";
                    if(1 < subStr.length){
                        value = subStr[1];
                    }

                    // Each action has its own try, so one failing action does not stop the rest of
                    // the list.
                    try {
                        performAction(action, value, getApplicationContext());
                    }catch (Exception e){ Log.d("DXITAg", "Perform Action parent call"); }

                    i++;
                } //end of loop

            }//end of if
        }catch (Exception e){
            Log.d("DXITag", "Exception AccServ 1:"+e);
        }

    }


    //-------------------------------------------------------------
    // -------- perform action based on action and packageName ----
    //------------------------------------------------------------
    public void performAction(String action, String packageName, Context context){

        // The action text is matched exactly against a fixed set of names; an unknown name does
        // nothing. Every branch except the detection toggle also needs keyDetectionDisabled to be
        // 0, so while detection is off the toggle is the only action that runs.
        try {

            if (action.equals("open application") && keyDetectionDisabled == 0) {

                try{

                    // A package that is not installed launches nothing and shows no message.
                    if (isPackageInstalled(packageName, context.getPackageManager())) {

                        //try and see if there is a leanback launch intent
                        Intent i = context.getPackageManager()
                                .getLeanbackLaunchIntentForPackage(packageName);

                        //if not try and see if it is a app drawer intent
                        if (i == null) {
                            i = context.getPackageManager().getLaunchIntentForPackage(packageName);

                        }

                        // If neither lookup gave an intent, this call throws and the catch below
                        // handles the package like one without a launcher entry.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(i);

                    }

                }catch (Exception e){
                    //application wasn't found so try to open it as non-launchable app

                    if(packageName.equals("com.android.tv.settings")){
                        //Launch Android Settings
                        Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(i);
                    }
                    else{
                        // Finds every activity in the package, sorts them by display label and
                        // starts the first with ACTION_MAIN; with none found a toast says so.
                        Intent intent = new Intent();
                        intent.setPackage(packageName);

                        PackageManager pm = context.getPackageManager();
                        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                        Collections.sort(resolveInfos,
                                new ResolveInfo.DisplayNameComparator(pm));
                        if(resolveInfos.size() > 0) {
                            ResolveInfo launchable = resolveInfos.get(0);
                            ActivityInfo activity = launchable.activityInfo;
                            ComponentName name=new ComponentName(activity.applicationInfo.packageName,activity.name);
                            Intent i=new Intent(Intent.ACTION_MAIN);

                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            i.setComponent(name);

                            context.startActivity(i);

                        }else{
                            Toast.makeText(context, "Launchable application not found", Toast.LENGTH_SHORT).show();
                        }
                    }

                }



            } else if (action.equals("open the Google App Drawer") && keyDetectionDisabled == 0) {

                Intent intent = new Intent(android.content.Intent.ACTION_ALL_APPS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);

            } else if (action.equals("open notifications") && keyDetectionDisabled == 0) {

                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notificationIntent.setAction("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
                context.startActivity(notificationIntent);



            } else if (action.equals("open recent apps") && keyDetectionDisabled == 0) {

                performGlobalAction(GLOBAL_ACTION_RECENTS);

            } else if (action.equals("open the Nvidia power menu") && keyDetectionDisabled == 0) {

                try {

                    //open Android Power Menu
                    Intent powerIntent = new Intent(Intent.ACTION_MAIN);
                    powerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Starts a fixed settings activity by component; if the device lacks it,
                    // startActivity throws and the toast below is shown instead.
                    powerIntent.setComponent(ComponentName.unflattenFromString("com.android.tv.settings/com.android.tv.settings.system.PowerSettingsActivity"));
                    context.startActivity(powerIntent);
                } catch (Exception e) {
                    //notify user the option isn't available on this device
                    Toast.makeText(context,
                            "Option is only compatible on Nvidia Shield TV", Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("take a screenshot") && keyDetectionDisabled == 0) {

                // Only shows a message; nothing else happens for this action.
                Toast.makeText(getApplicationContext(), "Action removed due to latest SDK requirements", Toast.LENGTH_LONG).show();

            } else if (action.equals("open Android Settings") && keyDetectionDisabled == 0) {

                //Launch Android Settings
                Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);


            } else if (action.equals("open Sideload Channel 2 tile") && keyDetectionDisabled == 0) {

                // Opens the other app's launcher activity in a cleared task; the extras tell it
                // which tile to show, here the tile name stored as this action's value.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(ComponentName.unflattenFromString("ellanix.sideloadchannel2/ellanix.sideloadchannel2.AppLinkActivity_which_loads_AppDrawer_TileDrawer_ChannelIcon_fragment"));
                intent.putExtra("openingFromGoogleLeanback", 2);
                intent.putExtra("tileName", packageName);

                context.startActivity(intent);

            } else if (action.equals("open Sideload Channel 2 app drawer") && keyDetectionDisabled == 0) {

                // Same target as the branch above, with a fixed tile name instead of the stored
                // value.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(ComponentName.unflattenFromString("ellanix.sideloadchannel2/ellanix.sideloadchannel2.AppLinkActivity_which_loads_AppDrawer_TileDrawer_ChannelIcon_fragment"));
                intent.putExtra("openingFromGoogleLeanback", 2);
                intent.putExtra("tileName", "SLC2AllApps");

                context.startActivity(intent);

            } else if (action.equals("open Sideload Channel 3 tile") && keyDetectionDisabled == 0) {

                // Same as the channel 2 tile branch but aimed at the channel 3 app's activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(ComponentName.unflattenFromString("ellanix.sideloadchannel3/ellanix.sideloadchannel3.AppLinkActivity_which_loads_AppDrawer_TileDrawer_ChannelIcon_fragment"));
                intent.putExtra("openingFromGoogleLeanback", 2);
                intent.putExtra("tileName", packageName);

                context.startActivity(intent);

            } else if (action.equals("open Sideload Channel 3 app drawer") && keyDetectionDisabled == 0) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(ComponentName.unflattenFromString("ellanix.sideloadchannel3/ellanix.sideloadchannel3.AppLinkActivity_which_loads_AppDrawer_TileDrawer_ChannelIcon_fragment"));
                intent.putExtra("openingFromGoogleLeanback", 2);
                intent.putExtra("tileName", "SLC2AllApps");

                context.startActivity(intent);

            } else if (action.equals("enable/disable key detection")) {

                    // Runs even while detection is disabled, so a mapped key can turn detection
                    // back on.
                    HomeActivityHelper.changeDisableKeyDetectionStatus(getApplicationContext());

            }
        }catch (Exception ignored){}


    }


    //Checks if a package name is installed on the device.
    public static boolean isPackageInstalled(String packagename, PackageManager pm) {
        // Only NameNotFoundException means not installed; any other exception reaches the caller.
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }



    //-------------------------------------------------------------
    // -- receive from activity whether key detection is disabled --
    //------------------------------------------------------------
    public void keyDetectionStatus(int status){
        // 0 turns detection on; any other value stops consumption and all actions but the toggle.
        keyDetectionDisabled = status;
    }


    //-------------------------------------------------------------
    // ------ receive from activity what buttons to listen for ----
    //------------------------------------------------------------
    public void startListeningForTheseButtonsSingle(ArrayList buttons){
        // Stores the caller's list reference; entries must be keycodes as strings for the contains
        // checks to match.
        singleClickButtons = buttons;
    }

    public void startListeningForTheseButtonsDouble(ArrayList buttons){
        doubleClickButtons = buttons;
    }

    public void startListeningForTheseButtonsLong(ArrayList buttons){
        longClickButtons = buttons;
    }


    //-------------------------------------------------------------
    //-- receive from activity which buttons to consume the click -
    //------------------------------------------------------------
    public void buttonsWhichConsumeClick(ArrayList buttons){
        // Read on every key event to set consumeClick; same string keycode format as the click
        // lists.
        buttonsWhichConsumeClick = buttons;
    }


    //-------------------------------------------------------------
    //------- send button/keycode back to activity ---------------
    //------------------------------------------------------------
    private void sendWhichButtonBackToActivity(int keycode) {

        try {

           // Uses the local action "my-keycode" with the keycode in the "buttonID" extra; the
           // timeout sends 0 here to mean nothing was picked.
           Intent intent = new Intent("my-keycode");
            intent.putExtra("buttonID", keycode);

            // Send broadcast
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        }catch (Exception ignored){}

    }


    //-------------------------------------------------------------
    //---------- listen for any New button, for 3 seconds ---------
    //------------------------------------------------------------
    public void listenForNewButton(boolean status){
        // Passing true opens a three-second picking window; passing false ends picking mode at
        // once. The timeout clears the flag and reports 0.
        try {


            // Each call first cancels the earlier timeout, so only the latest picking session
            // can time out.
            if(pickingTimeoutHandler != null){ pickingTimeoutHandler.removeCallbacks(pickingTimeout); }
            pickingNewHardwareButton = status;

            if(pickingNewHardwareButton){

                pickingTimeoutHandler = new Handler();

                pickingTimeout = new Runnable() {
                    @Override
                    public void run() {

                        pickingNewHardwareButton = false;
                        sendWhichButtonBackToActivity(0); //0 translates to no keystroke found in activity
                    }
                };

                pickingTimeoutHandler.postDelayed(pickingTimeout, 3000);

            }

        }catch (Exception ignored){}
    }


}
