/*
 * Shows one of three option menus, chosen by the "whichMenu" argument, as an icon-and-label list,
 * and acts on the item the user picks. Menu 1 picks the trigger for an event, menu 2 picks its
 * action, and menus 4 and 5 configure, rename or delete the event. onCreate reads the arguments
 * and looks up the tile IDs for the row. onCreateView builds list_options and the adapter, and
 * onViewCreated attaches both along with the click listener. Each click either hands off to the
 * hosting HomeActivity or writes to SQLDatabase and then asks the activity to refresh the tile
 * text.
 */
package ellanix.automate_tv;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends Fragment {
    /**
     * Built in onCreateView but only attached in onViewCreated, once the ListView exists.
     */
    private ArrayAdapter<ArrayAdapter_text_icon_banner> adapter;
    /**
     * Shared by the adapter and the click handler, which both index it by list position. The order
     * of add calls is therefore the order shown on screen.
     */
    private List<ArrayAdapter_text_icon_banner> list_options;
    private TextView profileName;
    private TextView helpText;
    private TextView textLargeMedium;
    private ListView options;
    FragmentActivity listener;
    private SQLDatabase SQLDatabase;
    private SharedPreference prefs;
    /**
     * Selects the menu: 1 for triggers, 2 for actions, 4 or 5 for event management. Any other
     * value, including the 0 left when parsing fails, gives an empty list.
     */
    int whichMenu;
    /**
     * Kept as a String and parsed back to int whenever it is passed to SQLDatabase.
     */
    private String event_Tile_ID;
    /**
     * Only passed on when the event is renamed through add_or_editRowFragment.
     */
    private String channel_Icon_Tile_ID;
    private String rowID;
    String tileDimension;
    String EditModeEnabled;
    private int itemClicked;
    private int createSpecificSizeTile;
    private int isChannelIcon;
    String editMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The database must exist before the argument parsing below, because both tile lookups
            // query it with rowID.
            prefs = new SharedPreference(getContext());
            if (SQLDatabase == null) SQLDatabase = new SQLDatabase(getContext());

            // Arguments arrive as strings, so numeric values are parsed here. A missing or
            // non-numeric value throws and is caught below.
            whichMenu = Integer.parseInt(getArguments().getString("whichMenu"));
            rowID = getArguments().getString("rowID");
            // Both lookups use the same rowID. Their int results are stored as strings, so a
            // lookup returning 5 is stored as "5".
            channel_Icon_Tile_ID = String.valueOf(SQLDatabase.getTileIdForRow(Integer.parseInt(rowID)));
            event_Tile_ID = String.valueOf(SQLDatabase.getTileIDForEvent(Integer.parseInt(rowID)));

            EditModeEnabled = getArguments().getString("EditModeEnabled");
            tileDimension = getArguments().getString("tileDimension");
            // getInt returns 0 when the key is absent, so no default handling is needed here.
            createSpecificSizeTile = getArguments().getInt("createSpecificSizeTile");
            // When the argument is missing, isChannelIcon keeps its field default of 0.
            if (getArguments().getString("isChannelIcon") != null) {
                isChannelIcon = Integer.parseInt(getArguments().getString("isChannelIcon"));
            }
        } catch (Exception e) {
            // Any exception stops the remaining assignments. For example, a null rowID makes
            // parseInt throw, so EditModeEnabled, tileDimension and the later fields stay unset.
            Log.d("DXITag", "120: " + e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View customView = inflater.inflate(R.layout.custom_dialog, container, false);

        options = customView.findViewById(R.id.options);
        helpText = customView.findViewById(R.id.helpText);
        profileName = customView.findViewById(R.id.textLargeTop);
        textLargeMedium = customView.findViewById(R.id.textLargeMedium);

        // Rebuilt each time the view is created, so entries that depend on installed packages or
        // device features are re-checked every time.
        list_options = new ArrayList<>();
        ArrayAdapter_text_icon_banner r;

        // In every entry, label is the text shown and name is the key matched in onItemClick.
        // Changing a name requires changing the matching string there too.
        if (whichMenu == 1) {
            r = new ArrayAdapter_text_icon_banner();
            r.label = "When button is pressed";
            r.name = "When button is pressed";
            r.icon = getResources().getDrawable(R.drawable.singlep);
            list_options.add(r);

            r = new ArrayAdapter_text_icon_banner();
            r.label = "When button is long pressed";
            r.name = "When button is long pressed";
            r.icon = getResources().getDrawable(R.drawable.longp);
            list_options.add(r);

            r = new ArrayAdapter_text_icon_banner();
            r.label = "When button is double pressed";
            r.name = "When button is double pressed";
            r.icon = getResources().getDrawable(R.drawable.doublep);
            list_options.add(r);

            r = new ArrayAdapter_text_icon_banner();
            r.label = "When device is booted";
            r.name = "When device is booted";
            r.icon = getResources().getDrawable(R.drawable.booting);
            list_options.add(r);
        }
        // In menu 2, names without a special branch in onItemClick are stored verbatim as the
        // event's action. Editing those strings changes what is written to the database.
        if (whichMenu == 2) {
            r = new ArrayAdapter_text_icon_banner();
            r.label = "Open an Application";
            r.name = "Open an Application";
            r.icon = getResources().getDrawable(R.drawable.squares_white);
            list_options.add(r);

            // These entries appear only when the package is installed, so the list positions of
            // later entries shift with what is on the device.
            if (AccServMapButton.isPackageInstalled("ellanix.sideloadchannel2", getContext().getPackageManager())) {
                r = new ArrayAdapter_text_icon_banner();
                r.label = "Open a Sideload Channel 2 tile";
                r.name = "open Sideload Channel 2 tile";
                r.icon = getResources().getDrawable(R.drawable.sl2t);
                list_options.add(r);

                r = new ArrayAdapter_text_icon_banner();
                r.label = "Open Sideload Channel 2 app drawer";
                r.name = "open Sideload Channel 2 app drawer";
                r.icon = getResources().getDrawable(R.drawable.slc2_app_drawer);
                list_options.add(r);
            }

            if (AccServMapButton.isPackageInstalled("ellanix.sideloadchannel3", getContext().getPackageManager())) {
                r = new ArrayAdapter_text_icon_banner();
                r.label = "Open a Sideload Channel 3 tile";
                r.name = "open Sideload Channel 3 tile";
                r.icon = getResources().getDrawable(R.drawable.sl2t);
                list_options.add(r);

                r = new ArrayAdapter_text_icon_banner();
                r.label = "Open Sideload Channel 3 app drawer";
                r.name = "open Sideload Channel 3 app drawer";
                r.icon = getResources().getDrawable(R.drawable.slc2_app_drawer);
                list_options.add(r);
            }


            // Both conditions must hold: the leanback feature, and the helper's check for TV
            // channel support. Otherwise these four entries are omitted.
            if (getContext().getPackageManager().hasSystemFeature("android.software.leanback") && HomeActivityHelper.isDeviceRunningAndroidTVandSupportsChannels(getContext())) {
                {
                    r = new ArrayAdapter_text_icon_banner();
                    r.label = "Open the Google App Drawer";
                    r.name = "open the Google App Drawer";
                    r.icon = getResources().getDrawable(R.drawable.google_app_drawer);
                    list_options.add(r);

                    r = new ArrayAdapter_text_icon_banner();
                    r.label = "Open Notifcations";
                    r.name = "open notifications";
                    r.icon = getResources().getDrawable(R.drawable.notifications);
                    list_options.add(r);

                    r = new ArrayAdapter_text_icon_banner();
                    r.label = "Open Recent Apps";
                    r.name = "open recent apps";
                    r.icon = getResources().getDrawable(R.drawable.recent_apps);
                    list_options.add(r);
                }

                r = new ArrayAdapter_text_icon_banner();
                r.label = "Open the Nvidia Power Menu";
                r.name = "open the Nvidia power menu";
                r.icon = getResources().getDrawable(R.drawable.power);
                list_options.add(r);
            }

            {
                {
                    // These two entries are appended unconditionally, so menu 2 always ends with
                    // them.
                    r = new ArrayAdapter_text_icon_banner();
                    r.label = "Open Android Settings";
                    r.name = "open Android Settings";
                    r.icon = getResources().getDrawable(R.drawable.android_settings);
                    list_options.add(r);
                }

                {
                    r = new ArrayAdapter_text_icon_banner();
                    r.label = "Enable/disable key detection";
                    r.name = "enable/disable key detection";
                    r.icon = getResources().getDrawable(R.drawable.on_off);
                    list_options.add(r);
                }
            }
        }
        // Menus 4 and 5 build the same four entries and are handled identically on click.
        if (whichMenu == 4 || whichMenu == 5) {

            r = new ArrayAdapter_text_icon_banner();
            r.label = "Configure when";
            r.name = "When";
            r.icon = getResources().getDrawable(R.drawable.when);
            list_options.add(r);

            r = new ArrayAdapter_text_icon_banner();
            r.label = "Configure action";
            r.name = "Perform action";
            r.icon = getResources().getDrawable(R.drawable.action);
            list_options.add(r);


            r = new ArrayAdapter_text_icon_banner();
            r.label = "Rename event";
            r.name = "Edit row";
            r.icon = getResources().getDrawable(R.drawable.rename);
            list_options.add(r);

            r = new ArrayAdapter_text_icon_banner();
            r.label = "Delete event";
            r.name = "Delete row";
            r.icon = getResources().getDrawable(R.drawable.delete);
            list_options.add(r);

        }
        // getView reads from list_options directly rather than using ArrayAdapter's default text
        // binding. This lets each row show the entry's icon as well as its label.
        adapter = new ArrayAdapter<ArrayAdapter_text_icon_banner>(getContext(), R.layout.application_icon_text_list_item, list_options) {
            @Override
            public View getView(final int position, View v, ViewGroup parent) {
                // A recycled row view is reused as is, and only a null one is inflated. Icon,
                // label and size are set on every call, so reused rows never show stale data.
                if (v == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    v = inflater.inflate(R.layout.application_icon_text_list_item, null);
                }

                ImageView imageView = v.findViewById(R.id.item_icon);
                Drawable d = list_options.get(position).icon;
                imageView.setImageDrawable(d);

                TextView itemLabel = v.findViewById(R.id.item_label);
                itemLabel.setText(list_options.get(position).label);
                itemLabel.setTypeface(Typeface.SANS_SERIF);

                itemLabel.setVisibility(View.VISIBLE);
                // The size comes from HomeActivityHelper.getTextSize() and is applied in scaled
                // pixels, so it follows the user's font-size setting.
                itemLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, HomeActivityHelper.getTextSize());

                return v;
            }
        };

        return customView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done here rather than in onCreateView so that the adapter and listener are attached only
        // after the view hierarchy exists.
        options.setAdapter(adapter);
        addClickListener();
        // requestFocusFromTouch leaves touch mode before focusing, so key or remote navigation
        // starts on the list. requestFocus then makes sure the list holds focus.
        options.requestFocusFromTouch();
        options.requestFocus();
    }

    private void addClickListener() {
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long theid) {
                // The clicked entry is identified by its name string rather than its position,
                // because menu 2's positions vary with installed packages and device features.
                String name = list_options.get(position).name;

                if (whichMenu == 1) {
                    // Codes 5, 6 and 7 tell listenForButton which press type to wait for: single,
                    // long and double.
                    if (name.equals("When button is pressed"))
                        ((HomeActivity) getActivity())
                                .listenForButton(5, event_Tile_ID, rowID);

                    if (name.equals("When button is long pressed"))
                        ((HomeActivity) getActivity())
                                .listenForButton(6, event_Tile_ID, rowID);

                    if (name.equals("When button is double pressed"))
                        ((HomeActivity) getActivity())
                                .listenForButton(7, event_Tile_ID, rowID);

                    if (name.equals("When device is booted")) {
                        // A boot trigger needs no key capture, so it is written straight to the
                        // database for this event tile.
                        SQLDatabase.updateWhenButtonPressed_DeviceBooted_ETC(Integer.parseInt(event_Tile_ID), "device is booted");
                        // The third argument to updateTileText is 1 when the event has no action
                        // data yet and 0 once it has one. The trigger and action branches both use
                        // this same check.
                        if (SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(event_Tile_ID)) == null)
                            ((HomeActivity) getActivity()).updateTileText(event_Tile_ID, null, 1, 0);
                        else

                            ((HomeActivity) getActivity()).updateTileText(event_Tile_ID, null, 0, 0);

                    }


                }

                if (whichMenu == 2) {
                    // Choosing an application is delegated to the activity, which receives both
                    // the event tile and the row.
                    if (name.equals("Open an Application"))
                        ((HomeActivity) getActivity()).addAppsToTile(event_Tile_ID, rowID);


                    else if (name.equals("open Sideload Channel 2 tile") || name.equals("open Sideload Channel 3 tile")) {
                        int sl_tile;

                        // The Channel 3 entry passes 3 and the Channel 2 entry passes 1 to
                        // addSLC2TileNameToTile.
                        if (name.equals("open Sideload Channel 3 tile"))
                            sl_tile = 3;
                        else sl_tile = 1;

                        ((HomeActivity) getActivity()).addSLC2TileNameToTile(event_Tile_ID, rowID, sl_tile);



                    } else if (name.equals("take a screenshot")) {

                        if (HomeActivityHelper.isStoragePermissionGranted(getActivity())) {
                            SQLDatabase.updateAction(Integer.parseInt(event_Tile_ID), name);
                            if (SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(event_Tile_ID)) == null)
                                ((HomeActivity) getActivity()).updateTileText(event_Tile_ID, null, 1, 0);
                            else
                                ((HomeActivity) getActivity()).updateTileText(event_Tile_ID, null, 0, 0);
                        }

                    }else {
                        // For any other menu 2 entry, the entry's name itself is saved as the
                        // action. For example, choosing "Open Recent Apps" stores "open recent
                        // apps".
                        SQLDatabase.updateAction(Integer.parseInt(event_Tile_ID), name);
                        if (SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(event_Tile_ID)) == null)
                            ((HomeActivity) getActivity()).updateTileText(event_Tile_ID, null, 1, 0);
                        else
                            ((HomeActivity) getActivity()).updateTileText(event_Tile_ID, null, 0, 0);
                    }

                }

                if (whichMenu == 4 || whichMenu == 5) {
                    // "When" and "Perform action" reopen this fragment through the activity with
                    // menu 1 or 2 for the same row, chaining the menus together. Delete passes the
                    // row number as an int.
                    if (name.equals("Edit row"))
                        ((HomeActivity) getActivity()).add_or_editRowFragment(rowID, channel_Icon_Tile_ID);

                    else if (name.equals("Delete row"))
                        ((HomeActivity) getActivity()).removeRow(Integer.parseInt(rowID));

                    else if (name.equals("When"))
                        ((HomeActivity) getActivity()).openOptionsFragment(rowID, "1");

                    else if (name.equals("Perform action"))
                        ((HomeActivity) getActivity()).openOptionsFragment(rowID, "2");

                }

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the activity reference when the fragment detaches from its host.
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
