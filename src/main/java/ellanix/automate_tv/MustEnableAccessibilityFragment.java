/*
 * Screen shown when the accessibility service must be turned on. Three clickable views all call
 * openAccessSettings, and the done button asks HomeActivity to close the open fragment.
 * openAccessSettings opens the accessibility settings page when the first activity found for that
 * action looks like the expected settings activity. Otherwise, or if launching it fails, it opens
 * the general Settings screen. Once the activity exists, focus moves to the open-settings button.
 */
package ellanix.automate_tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class MustEnableAccessibilityFragment extends Fragment {
    FragmentActivity listener;

    int whichMenu;
    private Button open_settings;
    private Button done;

    // Data storage
    private SQLDatabase SQLDatabase;

    private List<ArrayAdapter_text_icon_banner> list_options;
    private Button accessibility_help_text2;


    private Button accessibility_help_text;

    String tileDimension;

    String EditModeEnabled;

    // Saved preferences
    private SharedPreference prefs;













    // Fragment methods //

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create prefs object and database
        try {
            prefs = new SharedPreference(getContext());
            if (SQLDatabase == null) {
                SQLDatabase = new SQLDatabase(getContext());
            }
        } catch (Exception e) {
            // A failure is only logged, so prefs or the database can stay null.
            Log.d("DXITag", "120: " + e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mustenableaccessibility, container, false);
        accessibility_help_text = v.findViewById(R.id.accessibility_help_text);
        accessibility_help_text2 = v.findViewById(R.id.accessibility_help_text2);
        open_settings = v.findViewById(R.id.open_settings);
        done = v.findViewById(R.id.done);
        return v;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).closeAnyOpenFragment();
            }
        });
        // Give 'open setting' users an option to open setting by clicking a text
        accessibility_help_text.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openAccessSettings();

            }
        });
        accessibility_help_text2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openAccessSettings();

            }
        });
        open_settings.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openAccessSettings();

            }
        });
    }


    /**
     * Picks which settings screen to open. The accessibility page is preferred, and general
     * Settings is used whenever it cannot be confirmed or started.
     */
    private void openAccessSettings(){
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS,null);
        // Lists every activity that can handle the accessibility settings action. An empty list
        // sends the user straight to general Settings.
        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent,0);
        // Only the first matching activity is checked
        if (!list.isEmpty() && list.get(0).toString().contains("Settings$AccessibilitySettingsActivity")) {
            Intent intentAccess = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // if Calling from Non-Activity
            if (!(getContext() instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intentAccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                getContext().startActivity(intentAccess);
            } catch (ActivityNotFoundException e) {
                // Start Settings Activity
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS),0);
            }
        }else{
            // Start Settings Activity
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS),0);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus is set here because by this point onCreateView has assigned open_settings, so
        // remote navigation starts on that button.
        open_settings.requestFocus();
    }



}
