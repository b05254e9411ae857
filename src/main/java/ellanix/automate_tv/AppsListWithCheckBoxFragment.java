/*
 * Builds a single-choice list of launchable apps for one tile, read from the package manager, kept
 * to one entry per package and sorted by label ignoring case, and checks the app already stored as
 * that tile's action value. A click writes the action "open application", the package name and the
 * label for the tile through SQLDatabase, then asks HomeActivity to redraw that tile's text. The
 * "tileID" argument is read in onCreate and parsed at every database call. onCreateView sets up
 * the list that onViewCreated then focuses.
 */
package ellanix.automate_tv;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the launchable apps, one entry a package, sorted by label, with the tile's current app
 * checked. Picking one makes "open application" with that app the tile's action.
 */
public class AppsListWithCheckBoxFragment extends Fragment {

    /**
     * Kept as the argument string and parsed at each use, so a non-numeric id throws
     * NumberFormatException at the first database call.
     */
    private String tileID;
    private SQLDatabase SQLDatabase;
    private List<ArrayAdapter_text_icon_banner> list_apps;
    private ListView options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tileID = getArguments().getString("tileID");
        SQLDatabase = new SQLDatabase(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View customView = inflater.inflate(R.layout.custom_dialog, container, false);
        options = customView.findViewById(R.id.options);
        // The adapter, getView and the click listener all index this same list by position, so a
        // row's position always names the same app.
        list_apps = getLaunchableApps(getContext().getPackageManager());

        options.setAdapter(new ArrayAdapter<ArrayAdapter_text_icon_banner>(getContext(), R.layout.application_icon_text_list_item, list_apps) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // A recycled row is reused as it is, and its icon, label and size are overwritten
                // below; only a missing row is inflated.
                if (row == null) {
                    row = getActivity().getLayoutInflater().inflate(R.layout.application_icon_text_list_item, parent, false);
                }
                ((ImageView) row.findViewById(R.id.item_icon)).setImageDrawable(list_apps.get(position).icon);
                TextView appLabel = row.findViewById(R.id.item_label);
                appLabel.setText(list_apps.get(position).label);
                appLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, HomeActivityHelper.getTextSize());
                return row;
            }
        });

        options.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // When no value is stored, equals(null) is false and nothing is checked. Names are unique
        // map keys, so at most one entry matches: with Alpha, Automate TV and Zeta listed and
        // "com.example.zeta" stored, position 2 is checked.
        String currentApp = SQLDatabase.getActionValue__DATA_packageNameORtileName(Integer.parseInt(tileID));
        for (int i = 0; i < list_apps.size(); i++) {
            if (list_apps.get(i).name.equals(currentApp)) {
                options.setItemChecked(i, true);
            }
        }

        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Action, value and label are all written before the tile text is rebuilt, so the
                // redraw reads the new action.
                SQLDatabase.updateAction(Integer.parseInt(tileID), "open application");
                SQLDatabase.updateAction_Value(Integer.parseInt(tileID), list_apps.get(position).name);
                SQLDatabase.updateAction_Value_Dets(Integer.parseInt(tileID), list_apps.get(position).label);
                ((HomeActivity) getActivity()).updateTileText(tileID, null, 0, 0);
            }
        });
        return customView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        options.requestFocus();
    }

    /**
     * The leanback category is queried first, so a package found in both categories keeps the
     * label and icon of its leanback activity. Packages with neither category are never added.
     */
    private static List<ArrayAdapter_text_icon_banner> getLaunchableApps(PackageManager pm) {
        Map<String, ArrayAdapter_text_icon_banner> apps = new LinkedHashMap<>();
        for (String category : new String[]{Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(category), 0)) {
                if (!apps.containsKey(info.activityInfo.packageName)) {
                    ArrayAdapter_text_icon_banner app = new ArrayAdapter_text_icon_banner();
                    app.name = info.activityInfo.packageName;
                    app.label = info.loadLabel(pm).toString();
                    app.icon = info.loadIcon(pm);
                    apps.put(app.name, app);
                }
            }
        }

        List<ArrayAdapter_text_icon_banner> sorted = new ArrayList<>(apps.values());
        // compareToIgnoreCase puts "alpha" before "Zeta". Collections.sort is stable, so labels
        // that tie keep their query order.
        Collections.sort(sorted, new Comparator<ArrayAdapter_text_icon_banner>() {
            @Override
            public int compare(ArrayAdapter_text_icon_banner a, ArrayAdapter_text_icon_banner b) {
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        return sorted;
    }
}
