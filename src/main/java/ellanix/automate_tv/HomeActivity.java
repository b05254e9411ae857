/*
 * Builds a home screen of event rows held in the database, where each row has a label button and a
 * horizontal strip of tile buttons whose text spells out a "When ..., do ..." rule. onCreate reads
 * the stored rows through loadSavedTileIcons and addRow, and addRow builds each row's view tree
 * and loads its tiles through addTile. Clicks on rows and tiles open fragments (options, edit row,
 * app picker, button listener) into placeholder containers, and each opener puts the fragment on
 * the back stack and blocks focus on the main scroll container. popBackStack is the shared way
 * back: it restores that focus, pops entries and refocuses the view whose id is kept in
 * p_LastFocusedItem. Static fields share the fragment manager, database, last-focused id and
 * widget-touch flag, and a handler started in onStart refreshes the ENABLED/DISABLED label once a
 * second until onStop.
 */
package ellanix.automate_tv;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Implements the click and long-click interfaces, but its onClick does nothing and its onLongClick
 * returns false; each button gets its own anonymous listener instead.
 */
public class HomeActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Inflated layout root, searched with findViewWithTag for row views whose tags are the row id
     * plus a suffix, such as "7RowParent" or "7TilesContainer".
     */
    private View root;
    private RelativeLayout mSuperMainScrollViewContainer;
    private ScrollView scrollView1;
    private LinearLayout mainAppsContainer;
    private SharedPreference prefs;
    /**
     * Generated view id of the add-event button, set by addRow when it builds row -1; it stays -1
     * until then.
     */
    private int AddRowButtonID = -1;

    /**
     * RowParent of the add-event row (row id -1), kept from addRow.
     */
    private LinearLayout addRowLinearLayout;
    /**
     * Static and shared by all instances; onStart and onResume rebuild it if it is null.
     */
    private static volatile SQLDatabase sqldb;
    private static String currentWallpaper = "";
    /**
     * View id of the last clicked tile or row button; popBackStack asks that view for focus after
     * a fragment closes, so D-pad navigation resumes where the user left off.
     */
    private static int p_LastFocusedItem;
    private LinearLayout enabled_disabled_container;
    private Handler handler;
    /**
     * 1 while a widget has claimed the current gesture through setWidgetTouched;
     * dispatchTouchEvent resets it to 0 on ACTION_UP.
     */
    private static int isWidgetTouched;

    /**
     * Private and never assigned in this class, so it stays 1 and
     * setRowChannelLogoNameForegroundColorIfRowChannelLogoInvisible takes its edit-mode branch.
     */
    private static int EditModeEnabled = 1;
    /**
     * Static so that get_mFragmentManager can hand it to code that has no reference to the
     * activity.
     */
    private static FragmentManager mFragmentManager;
    private int needToRunNextFocusAfterAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and kept in root so that later tag lookups search this tree.
        root = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
        setContentView(root);
        mFragmentManager = getFragmentManager();

        prefs = new SharedPreference(getApplicationContext());

        sqldb = SQLDatabase.getInstance(HomeActivity.this);

        // Seeds the stored lists before rows are read, so that loadSavedTileIcons below finds
        // them.
        HomeActivityHelper.initiateListsIfEmpty(prefs, sqldb, getApplicationContext());

        enabled_disabled_container = findViewById(R.id.enabled_disabled_container);
        // Mode 1 makes the toggle container scale up and take a translucent highlight while it has
        // focus.
        SetOnFocusChangeListener(enabled_disabled_container, 1, null);

        mSuperMainScrollViewContainer = findViewById(R.id.superMainViewContainer);
        scrollView1 = findViewById(R.id.scrollView1);
        mainAppsContainer = findViewById(R.id.MainAppsContainer);

        // Needs prefs, sqldb and mainAppsContainer, which are all set above, so this call cannot
        // move higher.
        loadSavedTileIcons();

        // Called for its side effect: when the accessibility service is off, it opens
        // MustEnableAccessibilityFragment. Its return value is not used here.
        isAccessibilityEnabled();

        // Any failure to load the background drawable is swallowed, which leaves the layout's own
        // background in place.
        try {
            findViewById(R.id.activity_home).setBackground(getResources().getDrawable(R.drawable.bgimage));
        } catch (Exception e) {
        }
    }

    /**
     * Returns null until an instance has run onCreate.
     */
    public static FragmentManager get_mFragmentManager() {
        return mFragmentManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fallback for a null database. Here it uses the constructor, while onResume uses
        // getInstance.
        if (sqldb == null) {
            sqldb = new SQLDatabase(getApplicationContext());
        }

        if (prefs == null) {
            prefs = new SharedPreference(getApplicationContext());
        }

        // Argument 1 shows a toast when the accessibility service is off, then re-registers the
        // listened buttons if the service instance exists.
        startListeningForButtons(1);

        // A new Handler on the main thread each time the activity starts; the runnable posts
        // itself again after each run, so the label is refreshed every 1000 ms until onStop clears
        // the handler's queue.
        handler = new Handler();
        try {
            handler.postDelayed(new Runnable() {
                public void run() {
                    configureEnabledDisabledText();
                    handler.postDelayed(this, 1000);
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    /**
     * Sets how a row's label container looks: a TransparentWhite foreground when the row's
     * logo-hidden flag is 1, and no foreground otherwise. In edit mode the row button (child 0) is
     * focusable and the container is visible. Outside edit mode a hidden row becomes INVISIBLE
     * (keeping its space) when it has no tiles, GONE when it has tiles, and its button loses focus
     * unless it is the add-event row. Any exception is logged.
     */
    public void setRowChannelLogoNameForegroundColorIfRowChannelLogoInvisible(LinearLayout channel_logo_container, int rowID) {
        try {
            if (sqldb.getIsChannelLogoHidden(rowID) == 1) {
                channel_logo_container.setForeground(new ColorDrawable(getApplicationContext().getResources().getColor(R.color.TransparentWhite)));
            } else {
                channel_logo_container.setForeground(null);
            }

            if (EditModeEnabled == 1) {
                channel_logo_container.getChildAt(0).setFocusable(true);

                channel_logo_container.setVisibility(View.VISIBLE);
            } else {
                if (sqldb.getIsChannelLogoHidden(rowID) == 1) {
                    if (sqldb.getNumberOfTilesOnRow(rowID) == 0) {
                        channel_logo_container.setVisibility(View.INVISIBLE);
                    } else {
                        channel_logo_container.setVisibility(View.GONE);
                    }
                }
            }

            if (EditModeEnabled == 0) {
                if (rowID != -1) {
                    channel_logo_container.getChildAt(0).setFocusable(false);
                }
            }
        } catch (Exception e) {
            Log.d("DXITag", "95: " + e);
        }
    }

    /**
     * Maps the stored alignment string to gravity: "Center" gives CENTER, "Right" gives RIGHT, and
     * any other value, "Left" included, gives LEFT.
     */
    public void centerRow(LinearLayout TilesContainer, int rowID) {
        if (sqldb.getIsRowCentered(rowID).equals("Center")) {
            TilesContainer.setGravity(Gravity.CENTER);
        } else {
            if (sqldb.getIsRowCentered(rowID).equals("Right")) {
                TilesContainer.setGravity(Gravity.RIGHT);
            } else {
                TilesContainer.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Builds the add-event row first, then one row for each id the helper returns for "tblrow",
     * passing addTile 1 so that each row loads its own tiles. An exception stops the loop and
     * shows "Error 96", and rows built before it stay on screen.
     */
    public void loadSavedTileIcons() {
        // Row id -1 marks the add-event row, and addTile 0 skips loading tiles for it.
        addRow(-1, -1, 0, null, null, null, null, 0, null, 0, 0, "Left", prefs.getInt("DefaultRowHeight"), null);

        try {
            ArrayList<String> rowIDsArrayList = HomeActivityHelper.getRows_OR_tiles("tblrow", -1, sqldb);

            int counter = 0;
            while (rowIDsArrayList.size() > counter) {
                int currentRowID = Integer.parseInt(rowIDsArrayList.get(counter));

                // Passes the row's stored tile id and height. The nonzero row id means addRow
                // rebuilds an existing record instead of creating one.
                addRow(currentRowID, sqldb.getTileIdForRow(currentRowID), 1, null, null, null, null, 0, null, sqldb.getRowHeight(currentRowID), sqldb.getRowHeight(currentRowID), sqldb.getIsRowCentered(currentRowID), sqldb.getIsChannelLogoHidden(currentRowID), null);

                counter = counter + 1;
            }
        } catch (Exception e) {
            Log.d("DXITag", "96: " + e);
            Toast.makeText(getApplicationContext(), "Error 96: " + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row id 0 means a new record is created first, and its generated row id and tile id replace
     * the arguments; -1 builds the add-event row; any other id rebuilds a stored row. The view
     * tree is RowParent, then a label container (row button and name text) next to a
     * HorizontalScrollView, then TileAndAddSaveButtonContainer, then TilesContainer holding the
     * tiles. Each part is tagged with the row id plus a suffix so other methods can find it later.
     */
    public void addRow(int rowID, int TileID, int addTile, String channelName, String channelLogoDescription, String packageName, String activityName, int rowOrder, String rowOther_x_margin, int defaultRowHeight, int defaultButtonHeight, String channelLogoPosition, int isChannelLogoHidden, String rowOther_y_margin) {
        //-1 = Add New Row Tile

        if (rowID == 0) {
            String channelLogoImage = HomeActivityHelper.getImageResourceName(getApplicationContext(), packageName, activityName, channelLogoDescription);

            // The order value passed comes from getHighestRowOrderValuePLUS1, not from the
            // rowOrder argument, which is also passed separately.
            sqldb.CreateRow(channelName, channelLogoDescription, packageName, activityName, channelLogoImage, rowOrder, rowOther_y_margin, rowOther_x_margin, defaultRowHeight, defaultButtonHeight, channelLogoPosition, isChannelLogoHidden, (int) sqldb.getHighestRowOrderValuePLUS1(1, -1), getApplicationContext());

            // Reads back the id of the row that CreateRow has just inserted, so nothing may insert
            // into tblrow between these two calls.
            rowID = sqldb.getLastInsertedID("tblrow");
            TileID = sqldb.getTileIdForRow(rowID);
        }

        LinearLayout RowParent = new LinearLayout(this);
        RowParent.setOrientation(LinearLayout.HORIZONTAL);
        RowParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        RowParent.setGravity(Gravity.CENTER_VERTICAL);
        // removeRow finds the row by this tag, for example "7RowParent" for row 7.
        RowParent.setTag(Integer.toString(rowID) + "RowParent");

        if (rowID != -1) {
            RowParent.setFocusable(false);
            // The row's stored spacing pads it above and below equally; the add-event row gets no
            // padding.
            RowParent.setPadding(0, sqldb.getRowSpacing(rowID), 0, sqldb.getRowSpacing(rowID));
        }

        RowParent.setId(HomeActivityHelper.getUniqueViewID(sqldb));

        centerRow(RowParent, rowID);

        if (rowID == -1) {
            addRowLinearLayout = RowParent;
            addRowLinearLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout potentialChannelLogoContainer = new LinearLayout(this);
        potentialChannelLogoContainer.setOrientation(LinearLayout.HORIZONTAL);
        potentialChannelLogoContainer.setGravity(Gravity.CENTER);
        // Converts 10 dp to pixels for the right padding; at a display density of 2.0 this is 20
        // px.
        potentialChannelLogoContainer.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);

        LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linlp.gravity = Gravity.CENTER;
        // The right margin of 30 is in raw pixels, unlike the dp padding above.
        linlp.setMargins(0, 0, 30, 0);
        potentialChannelLogoContainer.setLayoutParams(linlp);
        potentialChannelLogoContainer.setTag(Integer.toString(rowID) + "IconAndRowNameContainer");

        potentialChannelLogoContainer.setId(HomeActivityHelper.getUniqueViewID(sqldb));
        RowParent.addView(potentialChannelLogoContainer);

        Button customButton = new Button(getApplicationContext());
        customButton.setFocusable(true);
        // The row button's id is the row's tile id, which lets updateExistingRow find it with
        // findViewById(getTileIdForRow(row)). Its tag holds the row id string that click handlers
        // read back.
        customButton.setId(TileID);
        customButton.setTag(Integer.toString(rowID));
        // A view keeps a single focus listener, so the call two statements below replaces this
        // one. In effect the label container is animated and highlighted when the button gains
        // focus.
        SetOnFocusChangeListener(customButton, 0, null);

        // Height comes from the DefaultRowHeight preference, not from the row's own stored height.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, prefs.getInt("DefaultRowHeight"));
        customButton.setLayoutParams(buttonLayoutParams);

        SetOnFocusChangeListener(customButton, 1, potentialChannelLogoContainer);


        if (rowID == -1) {
            customButton.setBackgroundResource(R.drawable.addtile150);
            // Replaces the id set above with a generated one, which is recorded in AddRowButtonID.
            customButton.setId(HomeActivityHelper.getUniqueViewID(sqldb));

            customButton.setPadding(10, 0, 10, 0);

            customButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both arguments null makes add_or_editRowFragment create a new event row
                    // instead of editing one.
                    add_or_editRowFragment(null, null);
                }
            });

            AddRowButtonID = customButton.getId();
        } else {
            setOnclickListnerRowIconClicked(customButton);

            customButton.setBackgroundResource(R.drawable.eventrowicon150);

            // Shorter rows get wider side padding. For example, a biggest row height of 200 and
            // this row's height of 150 give (50 / 2) + 10 = 35 px on each side.
            int padding_call = ((sqldb.getBiggestRowHeight() - sqldb.getRowHeight(rowID)) / 2) + 10;
            customButton.setPadding(padding_call, 0, padding_call, 0);
        }

        potentialChannelLogoContainer.addView(customButton);


        // Runs after the button is added because the method reads child 0 of the container.
        setRowChannelLogoNameForegroundColorIfRowChannelLogoInvisible(potentialChannelLogoContainer, rowID);

        TextView rowNameTextView = new TextView(this);
        rowNameTextView.setLines(1);
        rowNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        rowNameTextView.setPadding(30, 0, 20, 0);
        rowNameTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rowNameTextView.setGravity(Gravity.LEFT);
        rowNameTextView.setTextColor(getResources().getColor(R.color.White));

        if (rowID == -1) {
            rowNameTextView.setText("ADD EVENT");
            rowNameTextView.setAutoSizeTextTypeUniformWithConfiguration(8, 20, 1, TypedValue.COMPLEX_UNIT_SP);

            rowNameTextView.setShadowLayer(1.2f, -1, 1, Color.BLACK);
            rowNameTextView.setTag(Integer.toString(rowID) + "rowName");
            rowNameTextView.setId(HomeActivityHelper.getUniqueViewID(sqldb));
        } else {
            customButton.setTypeface(Typeface.MONOSPACE);

            // Names longer than 10 characters are cut to their first 10 plus "...", so "Morning
            // routine" shows as "Morning ro...". The name TextView is hidden because the button
            // carries the name.
            if (sqldb.getRowName(rowID).length() > 10) {
                customButton.setText(sqldb.getRowName(rowID).substring(0, 10) + "...");
            } else {
                customButton.setText(sqldb.getRowName(rowID));
            }

            customButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            customButton.setTextColor(Color.WHITE);
            customButton.setShadowLayer(1.2f, -1, 1, Color.BLACK);

            rowNameTextView.setVisibility(View.GONE);
        }


        potentialChannelLogoContainer.addView(rowNameTextView);

        HorizontalScrollView horizontalScrollViewChannel = new HorizontalScrollView(this);
        horizontalScrollViewChannel.setHorizontalScrollBarEnabled(false);
        horizontalScrollViewChannel.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams linlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        linlp2.gravity = Gravity.CENTER;

        // Replaces the layout params set on RowParent at the start, keeping weight 1 and adding
        // center gravity.
        RowParent.setLayoutParams(linlp2);
        horizontalScrollViewChannel.setTag(Integer.toString(rowID) + "ScrollViewContainer");
        horizontalScrollViewChannel.setId(HomeActivityHelper.getUniqueViewID(sqldb));
        horizontalScrollViewChannel.setFocusable(false);

        RowParent.addView(horizontalScrollViewChannel);

        LinearLayout TileAndAddSaveButtonContainer = new LinearLayout(this);
        TileAndAddSaveButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        TileAndAddSaveButtonContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        TileAndAddSaveButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TileAndAddSaveButtonContainer.setTag(Integer.toString(rowID) + "TileAndAddSaveButtonContainer");

        TileAndAddSaveButtonContainer.setId(HomeActivityHelper.getUniqueViewID(sqldb));
        TileAndAddSaveButtonContainer.setFocusable(false);

        LinearLayout TilesContainer = new LinearLayout(this);
        TilesContainer.setOrientation(LinearLayout.HORIZONTAL);
        TilesContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        TileAndAddSaveButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TilesContainer.setTag(Integer.toString(rowID) + "TilesContainer");
        TilesContainer.setId(HomeActivityHelper.getUniqueViewID(sqldb));

        TilesContainer.setFocusable(false);

        TileAndAddSaveButtonContainer.addView(TilesContainer);

        horizontalScrollViewChannel.addView(TileAndAddSaveButtonContainer);

        // Stored tiles are passed this TilesContainer directly, because RowParent is not yet
        // attached to root, so a tag lookup in addTile would not find it.
        if (addTile == 1) {
            ArrayList<String> tileIDsArrayList = HomeActivityHelper.getRows_OR_tiles("tbltile", rowID, sqldb);

            int counter = 0;
            while (tileIDsArrayList.size() > counter) {
                int tileID = Integer.parseInt(tileIDsArrayList.get(counter));

                // A nonzero tile id skips record creation in addTile, so the "null" strings and
                // zeros are never read; only the row id and the container are used.
                addTile(Integer.toString(rowID), "null", "null", "null", null, 0, "null", tileID, TilesContainer, 0, 0, 0, null, null);

                counter = counter + 1;
            }
        }

        // Inserts before the current last child. If the container starts empty, the add-event row
        // goes in at index -1, which appends; each later row then goes at index count - 1, just
        // before it.
        mainAppsContainer.addView(RowParent, mainAppsContainer.getChildCount() - 1);
    }

    /**
     * Does nothing but show the accessibility fragment when the service is off. With both ids null
     * it creates a row named "Event N", where N is the last row id plus 1 (last id 4 gives "Event
     * 5"), and gives it a first tile. Otherwise it opens EditRowFragment for the given row and
     * tile.
     */
    public void add_or_editRowFragment(String rowID, String TileID) {
        if (isAccessibilityEnabled()) {
            if (rowID == null && TileID == null) {
                saveNewRow("Event " + (sqldb.getLastInsertedID("tblrow") + 1), "", getApplicationContext().getPackageName(), null, null, prefs.getInt("DefaultRowHeight"), 0, "Left", 0, "");

                // The tile is new (id 0), so addTile stores it and then opens its options through
                // configureRow. "70,0" sets margins of 70 px on the left and 0 on the right. The
                // null container is resolved by tag, which works because saveNewRow has already
                // attached the row.
                addTile(String.valueOf(sqldb.getLastInsertedID("tblrow")), "Tile Name", "", "", "1", 0, "rectangle", 0, null, 0, 0, 0, "", "70,0");
            } else {
                popBackStack(0, 1, 0);

                EditRowFragment editRowFragment = new EditRowFragment();
                Bundle args = new Bundle();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                args.putString("rowID", rowID);
                args.putString("tileID", TileID);

                editRowFragment.setArguments(args);
                fragmentTransaction.replace(R.id.left_of_screen_fragment_placeholder_60_dont_use, editRowFragment);
                fragmentTransaction.addToBackStack("add_or_editRowFragment");
                // Blocks D-pad focus from reaching the home rows while the fragment is open;
                // popBackStack with keepFocus 0 restores FOCUS_AFTER_DESCENDANTS.
                mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // commitAllowingStateLoss lets the commit run even after the activity state has
                // been saved, at the cost of the transaction being lost if that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Closes the top fragment, detaches the row's view found by its "RowParent" tag, deletes the
     * record, then has the helper refresh the set of listened buttons so that the deleted row's
     * rules stop applying.
     */
    public void removeRow(final int rowID) {
        popBackStack(0, 1, 0);

        ViewGroup RowParent = (ViewGroup) root.findViewWithTag(rowID + "RowParent").getParent();
        RowParent.removeView(root.findViewWithTag(rowID + "RowParent"));

        sqldb.deleteRow(rowID);

        HomeActivityHelper.configureButtonsToListenFor(sqldb, 0, getApplicationContext(), prefs);
    }

    /**
     * Both branches pop the top fragment first. When the service is off, it opens the
     * enable-accessibility fragment under the back-stack name "add_or_editRowFragment" and returns
     * false.
     */
    public boolean isAccessibilityEnabled() {
        if (HomeActivityHelper.isAccessibilityServiceEnabled(getApplicationContext(), AccServMapButton.class)) {
            popBackStack(0, 1, 0);

            return true;
        } else {
            popBackStack(0, 1, 0);

            MustEnableAccessibilityFragment enableAccessibility = new MustEnableAccessibilityFragment();
            Bundle args = new Bundle();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            enableAccessibility.setArguments(args);
            fragmentTransaction.replace(R.id.left_of_screen_fragment_placeholder_60_dont_use, enableAccessibility);
            fragmentTransaction.addToBackStack("add_or_editRowFragment");
            mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            fragmentTransaction.commitAllowingStateLoss();

            return false;
        }
    }

    /**
     * Row id 0 makes addRow create the record. packageLabel fills addRow's rowOther_x_margin slot
     * and rowOther fills rowOther_y_margin.
     */
    public void saveNewRow(String channelName, String channelLogoDescription, String packageName, String activityName, String packageLabel, int defaultRowHeight, int defaultButtonHeight, String channelLogoPosition, int isChannelLogoHidden, String rowOther) {
        popBackStack(0, 1, 0);

        addRow(0, 0, 0, channelName, channelLogoDescription, packageName, activityName, 0, packageLabel, defaultRowHeight, defaultButtonHeight, channelLogoPosition, isChannelLogoHidden, rowOther);
    }

    /**
     * Renames the tile record, then finds the row button by the row's tile id and applies the same
     * 10-character truncation that addRow uses.
     */
    public void updateExistingRow(String channelName, String TileID, String rowID) {
        popBackStack(0, 1, 0);

        sqldb.UpdateTileName(Integer.parseInt(TileID), channelName);

        if (channelName.length() > 10) {
            ((Button) findViewById(sqldb.getTileIdForRow(Integer.parseInt(rowID)))).setText(channelName.substring(0, 10) + "...");
        } else {
            ((Button) findViewById(sqldb.getTileIdForRow(Integer.parseInt(rowID)))).setText(channelName);
        }
    }

    /**
     * Tile id 0 means a new record is stored first and its generated id is used. The button's id
     * is the tile id and its tag is the row id, which configureRow and the click handlers rely on.
     * The text comes from updateTileText with check 1, which skips the button re-registration.
     */
    public void addTile(String rowID, String tileName, String iconName, String packageName, String activityName, int tileOrder, String shape, int TileID, LinearLayout TilesContainer, int side_number, int other_margin_left, int other_margin_right, String packageLabel, String tileOther) {
        popBackStack(0, 1, 0);

        int isNewTile = 0;
        if (TileID == 0) {
            isNewTile = 1;

            String iconFileName = HomeActivityHelper.getImageResourceName(getApplicationContext(), packageName, activityName, iconName);

            sqldb.CreateTile(Integer.parseInt(rowID), tileName, tileOther, packageLabel, iconName, packageName, activityName, iconFileName, tileOrder, shape, other_margin_left, other_margin_right, getApplicationContext());

            TileID = sqldb.getLastInsertedID("tbltile");
        }

        Button customButton = new Button(getApplicationContext());
        customButton.setPadding(10, 0, 10, 0);
        customButton.setFocusable(true);
        customButton.setId(TileID);
        customButton.setTag(rowID);
        SetOnFocusChangeListener(customButton, 0, null);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, prefs.getInt("DefaultRowHeight"));

        // The stored value is "left,right" margins in pixels; for example, "70,0" gives a left
        // margin of 70 and a right margin of 0.
        if(sqldb.getTileOther(TileID) != null) {
            String[] tileOtherSplit = sqldb.getTileOther(TileID).split(",");

            buttonLayoutParams.setMargins(Integer.parseInt(tileOtherSplit[0]), 0, Integer.parseInt(tileOtherSplit[1]), 0);
        }

        customButton.setLayoutParams(buttonLayoutParams);

        customButton.setAllCaps(false);
        // Resource id 0 removes the default button background, so only the focus highlight shows.
        customButton.setBackgroundResource(0);

        updateTileText(String.valueOf(TileID), customButton, 0, 1);

        customButton.setTextColor(Color.WHITE);

        setOnclickListnerTextButton(customButton);

        if (TilesContainer != null) {
            TilesContainer.addView(customButton);
        } else {
            // Without a container, the row is found by tag, so it must already be attached under
            // root.
            LinearLayout ParentContainer = root.findViewWithTag(rowID + "TilesContainer");
            ParentContainer.addView(customButton);
        }

        // A new tile opens its options right away, so the user can set it up.
        if (isNewTile == 1) {
            configureRow(customButton);
        }
    }

    /**
     * Builds the tile's sentence from the stored rule. With no "when" data it shows "Event not
     * configured." Otherwise the word "button" is replaced by the quoted button name, an "open
     * application" action names the quoted app label, and a missing action appends ", no action
     * has been configured". For example, "button pressed" with a button named Home and action
     * "open application" with label Music gives "When 'Home' pressed open 'Music'.".
     */
    public void updateTileText(String TileID, Button customButton, int addTiles, int check) {
        if (check == 0) {
            // check 0 re-registers the listened buttons so that an edited rule takes effect.
            HomeActivityHelper.configureButtonsToListenFor(sqldb, 0, getApplicationContext(), prefs);
        }

        popBackStack(0, 1, 0);

        if (customButton == null) {
            // Callers may pass only the id; the button is then found by its tile id.
            customButton = findViewById(Integer.parseInt(TileID));
        }

        customButton.setTypeface(Typeface.MONOSPACE);

        String whenText;

        if (sqldb.getWhen_X__DATA_whenWhatHappens(Integer.parseInt(TileID)) == null) {
            whenText = "Event not configured.";
        } else {
            whenText = "When " + sqldb.getWhen_X__DATA_whenWhatHappens(Integer.parseInt(TileID));

            String buttonID = sqldb.getWhen_X_Dets__DATA_whichButton(Integer.parseInt(TileID));
            String overrideText = sqldb.getWhen_X_Dets_2__DATA_overrideButton(Integer.parseInt(TileID));

            String whatAction = sqldb.getAction__DATA_whatAction(Integer.parseInt(TileID));

            String actionAppOrTile = sqldb.getActionValue__DATA_packageNameORtileName(Integer.parseInt(TileID));
            String actionAppOrTileLabel = sqldb.getActionValueDets__DATA_packageLabel(Integer.parseInt(TileID));

            if (whenText.contains("button")) {
                whenText = whenText.replace("button", "'" + HomeActivityHelper.get_name_Of_Button(buttonID) + "'");
            } else if (sqldb.getWhen_X__DATA_whenWhatHappens(Integer.parseInt(TileID)).equals("")) {
                whenText = whenText + " --not configured-- ";
            }

            if (whatAction != null) {
                if (whatAction.contains("open Sideload Channel 2 tile")) {
                    // For a tile action, the stored tile name is appended, as in " ... called
                    // 'Name'".
                    whatAction = " " + whatAction + " called '" + actionAppOrTile + "'";
                } else if (whatAction.contains("open application")) {
                    whatAction = " " + whatAction.replace("application", "'" + actionAppOrTileLabel + "'");
                } else {
                    whatAction = " " + whatAction;
                }
            } else {
                whatAction = ", no action has been configured";
            }

            whenText = whenText + whatAction + ".";
        }

        customButton.setText(whenText);

        // addTiles 1 then opens options menu "2" for the row held in the button's tag.
        if (addTiles == 1) {
            openOptionsFragment(customButton.getTag().toString(), "2");
        }
    }

    public void setOnclickListnerTextButton(final Button customButton) {
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configureRow(view);
            }
        });
    }

    /**
     * Records the tile for later refocus and takes focus even in touch mode. It then opens options
     * menu "1" when the tile has no "when" data yet, or "5" when it has.
     */
    private void configureRow(View view) {
        p_LastFocusedItem = view.getId();

        view.requestFocusFromTouch();

        if (sqldb.getWhen_X__DATA_whenWhatHappens(view.getId()) == null) {
            openOptionsFragment(view.getTag().toString(), "1");
        } else {
            openOptionsFragment(view.getTag().toString(), "5");
        }
    }

    /**
     * Builds the back-stack name from Integer.parseInt(rowID), so a row id that is not numeric
     * throws NumberFormatException before the commit.
     */
    public void openOptionsFragment(String rowID, String whichMenu) {
        popBackStack(0, 1, 0);

        OptionsFragment optionsFragment = new OptionsFragment();
        Bundle args = new Bundle();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        args.putString("rowID", rowID);
        args.putString("whichMenu", whichMenu);

        optionsFragment.setArguments(args);
        fragmentTransaction.replace(R.id.left_of_screen_fragment_placeholder_60_dont_use, optionsFragment);
        fragmentTransaction.addToBackStack("OptionsFragment" + Integer.parseInt(rowID));
        mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A row button click opens options menu "4" with the row id from the tag, the tile id from the
     * view id, and the button's index within its parent container.
     */
    public void setOnclickListnerRowIconClicked(final View customButton) {
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p_LastFocusedItem = view.getId();

                popBackStack(0, 1, 0);

                OptionsFragment optionsFragment = new OptionsFragment();
                Bundle args = new Bundle();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                args.putString("rowID", String.valueOf(view.getTag()));
                args.putString("tileID", String.valueOf(view.getId()));
                args.putString("whichMenu", "4");
                args.putInt("tilePosition", getCurrentPositionOfChildView(view.getId(), (ViewGroup) findViewById(view.getId()).getParent()));

                optionsFragment.setArguments(args);
                fragmentTransaction.replace(R.id.left_of_screen_fragment_placeholder_60_dont_use, optionsFragment);
                fragmentTransaction.addToBackStack("setOnclickListnerRowIconClicked" + view.getId());
                mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Linear scan of the parent's children by id. A missing view also returns 0, so it cannot be
     * told apart from the first position.
     */
    public int getCurrentPositionOfChildView(int viewID, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getId() == viewID) {
                return i;
            }
        }

        return 0;
    }

    /**
     * On focus it highlights the target (optionalView if given, else the focused view), and with
     * needAnimation 1 it also plays scale_in_more held at its end state. On losing focus it clears
     * the highlight and, for animated views, clears the animation so the scale resets.
     */
    private void SetOnFocusChangeListener(final View customButton, final int needAnimation, final View optionalView) {
        customButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                onResumeWallpaperRan = 0;

                View viewToReceiveAnimation = v;
                if (optionalView != null) {
                    viewToReceiveAnimation = optionalView;
                }

                if (hasFocus) {
                    if (needAnimation == 1) {
                        Animation anim = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.scale_in_more);

                        viewToReceiveAnimation.startAnimation(anim);
                        anim.setFillAfter(true);
                        viewToReceiveAnimation.setBackgroundColor(getResources().getColor(R.color.TransparentWhite2));
                    } else {
                        viewToReceiveAnimation.setBackgroundColor(getResources().getColor(R.color.TransparentWhite2));
                    }
                } else {
                    viewToReceiveAnimation.setBackgroundColor(Color.TRANSPARENT);
                    if (needAnimation == 1) {
                        viewToReceiveAnimation.clearAnimation();
                    }
                }
            }
        });
    }

    /**
     * Armed by the first back press on the home screen and cleared 1500 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Back closes the top fragment if any is open. Otherwise the first press shows a toast and
     * arms the flag, and a second press within 1500 ms lets the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
            closeAnyOpenFragment();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();

                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1500);
        }
    }

    /**
     * Back-stack entry count, or 0 when there is no manager.
     */
    public int getNumberOfOpenFragments() {
        if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
            return mFragmentManager.getBackStackEntryCount();
        }

        return 0;
    }

    int onResumeWallpaperRan = 0;

    /**
     * Pops one entry. With more than one open, keepFocus 1 leaves the home rows blocked because a
     * fragment remains; with one open, keepFocus 0 unblocks them.
     */
    public void closeAnyOpenFragment() {
        if (mFragmentManager != null) {
            int numFragmentsOpen = mFragmentManager.getBackStackEntryCount();

            if (numFragmentsOpen > 1) {
                popBackStack(1, 1, 0);
            } else {
                popBackStack(0, 1, 0);
            }
        }

    }


    /**
     * keepFocus other than 1 unblocks focus on the home rows. backButtonPressed 1 with forcePop 0
     * pops one entry when any exist, then refocuses an EditRowFragment if one is now on top.
     * backButtonPressed 2 pops only when more than one entry exists, and forcePop 1 pops
     * regardless. Every path then refocuses the last clicked view.
     */
    public void popBackStack(int keepFocus, int backButtonPressed, int forcePop) {
        try {
            if (keepFocus != 1) {
                mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            if (mFragmentManager != null) {
                if (mFragmentManager.getBackStackEntryCount() > 0 && backButtonPressed == 1 && forcePop == 0) {
                    // Takes the fragment at index count - 1 of getFragments() as the one on top.
                    Fragment currentFragmentBeforePop = mFragmentManager.getFragments().get(mFragmentManager.getBackStackEntryCount() - 1);

                    mFragmentManager.popBackStackImmediate();

                    if (mFragmentManager.getBackStackEntryCount() > 0) {
                        Fragment newFragmentWeAreLandingOn = mFragmentManager.getFragments().get(mFragmentManager.getBackStackEntryCount() - 1);

                        if(newFragmentWeAreLandingOn instanceof EditRowFragment) {
                            ((EditRowFragment) newFragmentWeAreLandingOn).requestFocus();
                        }
                    }
                } else {
                    if (forcePop == 1 || (mFragmentManager.getBackStackEntryCount() > 1 && backButtonPressed == 2)) {
                        mFragmentManager.popBackStackImmediate();
                    }
                }
            }

            // Returns focus to the tile or row button that opened the fragment, if it still
            // exists.
            if (findViewById(p_LastFocusedItem) != null) {
                findViewById(p_LastFocusedItem).requestFocus();
            }
        } catch (Exception e) {
            // After any failure it attempts one plain pop and ignores a second failure.
            try {
                mFragmentManager.popBackStackImmediate();
            } catch (Exception e2) {

            }
        }
    }

    /**
     * FragmentManager.getFragments exists only from API 26, so on older versions this always
     * returns false. Otherwise it is true when the fragment taken as the top one matches the
     * requested type.
     */
    public boolean isFragmentAlreadyOpen(int whichfragment) {
        try {
            //whichfragment: 1 = OptionsFragment, 2 = AppsListWithCheckBoxFragment
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mFragmentManager.getBackStackEntryCount() > 0) {
                    Fragment currentFragmentBeforePop = mFragmentManager.getFragments().get(mFragmentManager.getBackStackEntryCount() - 1);

                    if (currentFragmentBeforePop instanceof OptionsFragment && whichfragment == 1) {
                        return true;
                    } else if (currentFragmentBeforePop instanceof AppsListWithCheckBoxFragment && whichfragment == 2) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Touches that no view consumes reach here, so tapping empty space closes the top fragment.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
                popBackStack(0, 1, 0);
            }
        }

        return super.onTouchEvent(event);
    }


    /**
     * While a widget has claimed the gesture, every event except ACTION_UP asks
     * MainAppsContainer's ancestors, the scroll views included, not to intercept, so the widget
     * keeps the touch. Any other event clears the flag and allows interception again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (HomeActivity.isWidgetTouched == 1 && event.getAction() != MotionEvent.ACTION_UP) {
            ViewGroup childLayout = findViewById(R.id.MainAppsContainer);
            childLayout.requestDisallowInterceptTouchEvent(true);
        } else {
            setWidgetTouched(0);

            ViewGroup childLayout = findViewById(R.id.MainAppsContainer);
            childLayout.requestDisallowInterceptTouchEvent(false);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Static so that a widget without a reference to the activity can claim the gesture.
     */
    public static void setWidgetTouched(int is) {
        HomeActivity.isWidgetTouched = is;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears every pending callback on the handler, which ends the one-second label loop while the
     * activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // onStart posts the label refresh again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the database reference if it was cleared, using the singleton accessor.
        if (sqldb == null) {
            sqldb = SQLDatabase.getInstance(this);
        }

        if (prefs == null) {
            prefs = new SharedPreference(getApplicationContext());
        }

        // Argument 0 re-registers the listened buttons silently, without the accessibility toast.
        startListeningForButtons(0);
    }

    /**
     * The toast appears only for argument 1. Registration happens only while
     * AccServMapButton.instance is set, so nothing is registered when the service is not running.
     */
    private void startListeningForButtons(int showErrorsYESorNO) {
        if (showErrorsYESorNO == 1) {
            if (!HomeActivityHelper.isAccessibilityServiceEnabled(getApplicationContext(), AccServMapButton.class)) {
                Toast.makeText(getApplicationContext(), "Please enable Automate TV within Android settings > Accessibility", Toast.LENGTH_LONG).show();
            }
        }

        if (AccServMapButton.instance != null) {
            HomeActivityHelper.configureButtonsToListenFor(sqldb, 0, getApplicationContext(), prefs);
        }
    }

    /**
     * Shows red "DISABLED" when the disableKeyDetection preference is 1 or the service is off, and
     * green "ENABLED" otherwise. Exceptions are swallowed because this runs from the one-second
     * loop.
     */
    public void configureEnabledDisabledText() {
        try {
            if (prefs.getInt("disableKeyDetection") == 1 || HomeActivityHelper.isAccessibilityServiceEnabled(getApplicationContext(), AccServMapButton.class) == false) {
                ((TextView) findViewById(R.id.enabled_disabled)).setText("DISABLED");
                ((TextView) findViewById(R.id.enabled_disabled)).setTextColor(Color.RED);
            } else {
                ((TextView) findViewById(R.id.enabled_disabled)).setText("ENABLED");
                ((TextView) findViewById(R.id.enabled_disabled)).setTextColor(Color.GREEN);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Toggles key detection through the helper only when the service is on, then updates the label
     * at once instead of waiting for the next tick.
     */
    public void enableDisableKeyDetection(View v) {
        if (HomeActivityHelper.isAccessibilityServiceEnabled(getApplicationContext(), AccServMapButton.class)) {
            HomeActivityHelper.changeDisableKeyDetectionStatus(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(), "Please enable Automate TV within Android settings > Accessibility", Toast.LENGTH_LONG).show();
        }

        configureEnabledDisabledText();
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Fetches the manager lazily if no instance has stored it yet.
     */
    public FragmentManager getMyFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = getFragmentManager();
        }
        return mFragmentManager;
    }

    /**
     * Does nothing when the app picker is already on top. Otherwise it closes the top fragment and
     * opens the picker in the right-hand placeholder.
     */
    public void addAppsToTile(String TileID, String rowID) {
        if (isFragmentAlreadyOpen(2) == false) {
            closeAnyOpenFragment();

            AppsListWithCheckBoxFragment appsListWithCheckBoxFragment = new AppsListWithCheckBoxFragment();
            Bundle args = new Bundle();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            args.putString("rowID", rowID);
            args.putString("tileID", TileID);

            appsListWithCheckBoxFragment.setArguments(args);
            fragmentTransaction.replace(R.id.right_of_screen_fragment_placeholder_66, appsListWithCheckBoxFragment);
            fragmentTransaction.addToBackStack("addAppsToTile");
            mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Unlike addAppsToTile, it has no already-open check. The int argument is passed through under
     * its own name as the key.
     */
    public void addSLC2TileNameToTile(String TileID, String rowID, int addingSLC2TileToTile__1_SLC2___2_SLC3) {
        closeAnyOpenFragment();

        AddTileNameAction_fragment addTileNameAction_fragment = new AddTileNameAction_fragment();
        Bundle args = new Bundle();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        args.putString("tileID", TileID);
        args.putString("rowID", rowID);
        args.putInt("addingSLC2TileToTile__1_SLC2___2_SLC3", addingSLC2TileToTile__1_SLC2___2_SLC3);

        addTileNameAction_fragment.setArguments(args);
        fragmentTransaction.replace(R.id.right_of_screen_fragment_placeholder_66, addTileNameAction_fragment);
        fragmentTransaction.addToBackStack("addSLC2TileNameToTile");
        mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the button listener only while the service is on; otherwise isAccessibilityEnabled
     * shows its prompt. The int argument is passed through under its own name as the key.
     */
    public void listenForButton(int singlePress_5__longPress_6__doublePress_7, String TileID, String rowID) {
        if (isAccessibilityEnabled()) {
            closeAnyOpenFragment();

            ListenForButton_fragment listenForButton_fragment = new ListenForButton_fragment();
            Bundle args = new Bundle();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            args.putString("tileID", TileID);
            args.putString("rowID", rowID);
            args.putInt("singlePress_5__longPress_6__doublePress_7", singlePress_5__longPress_6__doublePress_7);

            listenForButton_fragment.setArguments(args);
            fragmentTransaction.replace(R.id.left_of_screen_fragment_placeholder_60_dont_use, listenForButton_fragment);
            fragmentTransaction.addToBackStack("listenForButton");
            mSuperMainScrollViewContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
