/*
 * Declares an Android service that does no work and refuses binding by returning null.
 */
package ellanix.automate_tv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class foregroundservice extends Service {

    public foregroundservice() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
