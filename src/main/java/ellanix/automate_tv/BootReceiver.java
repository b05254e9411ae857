package ellanix.automate_tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the device has booted, the running accessibility service performs the actions of every
 * tile whose trigger is "device is booted".
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && AccServMapButton.instance != null) {
            AccServMapButton.instance.doThings(HomeActivityHelper.get__Action_PackageNameORtileName_OverrideButton("", "launchApps", SQLDatabase.getInstance(context)));
        }
    }
}
