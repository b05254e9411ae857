/*
 * Shows a form where the user types a tile name for the tile given by the "tileID" argument and
 * saves it as that tile's action value. The "addingSLC2TileToTile__1_SLC2___2_SLC3" argument picks
 * the stored action: 1 stores the channel 2 tile action, any other value the channel 3 one. Mode 0
 * also allows a prefill from the tile's image source and sends D-pad down to the load-image
 * button. Pressing OK with a non-empty name updates the database and asks the hosting HomeActivity
 * to refresh the tile text.
 */
package ellanix.automate_tv;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class AddTileNameAction_fragment extends Fragment {

    /**
     * Set in onCreate and returned by getInstance, so it refers to the most recently created
     * fragment.
     */
    private static AddTileNameAction_fragment instance;
    private ImageView channel_icon;
    private Button load_image_button;
    private Button ok_button;
    private ListView options;
    private List<ArrayAdapter_text_icon_banner> list_options;
    private ArrayAdapter<ArrayAdapter_text_icon_banner> adapter;

    private LinearLayout tilename_ll;
    private EditText tilename;


    private View rootView;
    private SQLDatabase SQLDatabase;
    private String rowID;
    private String tileID;
    /**
     * getInt gives 0 when the argument is absent, which selects mode 0.
     */
    private int addingSLC2TileToTile__1_SLC2___2_SLC3;
    private SharedPreference prefs;

    private String ImageType;
    private String ImageSource;
    private String ImageResourceID;

    private String OnClickAction;
    private String rowName;

    FragmentActivity listener;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        // Arguments must be present and tileID must parse as an integer, since later steps call
        // Integer.parseInt on it.
        rowID = getArguments().getString("rowID");
        tileID = getArguments().getString("tileID");
        addingSLC2TileToTile__1_SLC2___2_SLC3 = getArguments().getInt("addingSLC2TileToTile__1_SLC2___2_SLC3");

        try {
            prefs = new SharedPreference(getContext());
            // Created only when null; if creating it throws, the error is logged and shown as a
            // toast.
            if(SQLDatabase == null){ SQLDatabase = new SQLDatabase(getContext()); }

        }catch (Exception e){
            Log.d("DXITag", "50: " +e);
            Toast.makeText(getContext(), "Error: "+e, Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.specify_tile_name, container, false);

        ok_button = rootView.findViewById(R.id.ok_button);
        load_image_button = rootView.findViewById(R.id.load_image_button);
        tilename_ll = rootView.findViewById(R.id.tile_ll);
        tilename = rootView.findViewById(R.id.tile);


        // Prefills the name only when the tile's stored action already opens a channel 2 or 3
        // tile, using that action's stored value.
        if(SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(tileID)) != null &&
                (SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(tileID)).equals("open Sideload Channel 2 tile")
                || SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(tileID)).equals("open Sideload Channel 3 tile") )){
            tilename.setText(SQLDatabase.getActionValue__DATA_packageNameORtileName(Integer.parseInt(tileID)));
        }

        tilename.setHint("Sideload Channel Launcher tile name");

        //set text size to tiles
        tilename.setTextSize(TypedValue.COMPLEX_UNIT_SP, HomeActivityHelper.getTextSize());


        tilename.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // On release of D-pad down, focus moves to the load-image button in mode 0 or to
                // OK otherwise. Returning false leaves the event to default handling as well.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        if(addingSLC2TileToTile__1_SLC2___2_SLC3 == 0) {
                            load_image_button.requestFocus();
                            load_image_button.requestFocusFromTouch();
                        }else{
                            ok_button.requestFocus();
                            ok_button.requestFocusFromTouch();
                        }
                    }

                }
                return false;
            }
        });

        return rootView;


    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);


        load_image_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {



            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An empty name saves nothing and shows no message.
                if(tilename.getText().toString().length() > 0){


                    // Mode 1 stores the channel 2 action; 0, 2 and any other value store the
                    // channel 3 action.
                    if(addingSLC2TileToTile__1_SLC2___2_SLC3 == 1){
                        SQLDatabase.updateAction(Integer.parseInt(tileID), "open Sideload Channel 2 tile");
                    }
                    else {
                        SQLDatabase.updateAction(Integer.parseInt(tileID), "open Sideload Channel 3 tile");
                    }

                    // The action is written before its value; both are keyed by the tile ID.
                    SQLDatabase.updateAction_Value(Integer.parseInt(tileID), tilename.getText().toString());


                    // Re-reads the stored action and passes 1 as the third argument of
                    // updateTileText when none is stored, otherwise 0.
                    if(SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(tileID)) == null){
                        ((HomeActivity)getActivity()).updateTileText(tileID, null, 1, 0);
                    }else{
                        ((HomeActivity)getActivity()).updateTileText(tileID, null, 0, 0);
                    }


                }

            }

        });


        SetOnFocusChangeListener(tilename);
        SetOnFocusChangeListener(tilename_ll);

        requestFocus();

    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so when both conditions hold this text replaces the prefill
        // taken from the stored action.
        if(tileID != null && addingSLC2TileToTile__1_SLC2___2_SLC3 == 0 &&  SQLDatabase.getImageType(Integer.parseInt(tileID)).equals("tilename") ) {

            tilename.setText( SQLDatabase.getImageOrWidgetSrc(Integer.parseInt(tileID)));
        }


    }


    private void SetOnFocusChangeListener(View view){

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if(b) {
                    // Used on both the text field and its container: focus adds the orange
                    // highlight and losing it restores transparency.
                    view.setBackgroundColor(getResources().getColor(R.color.focused_color_orange));
                }else{
                    view.setBackgroundColor(getResources().getColor(R.color.transparent));
                }

            }
        });
    }

    public static AddTileNameAction_fragment getInstance(){
        return instance;
    }


    /**
     * Called at the end of onViewCreated so the container starts focused and highlighted;
     * touch-mode focus is requested before ordinary focus.
     */
    public void requestFocus(){
        tilename_ll.requestFocusFromTouch();
        tilename_ll.requestFocus();


    }


}
