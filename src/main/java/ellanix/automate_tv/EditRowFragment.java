/*
 * Shows an event row's stored name in a text field and, on OK, hands the new name with the tile
 * and row ids to HomeActivity.updateExistingRow. Both ids come from the fragment arguments read in
 * onCreate, and rowID must parse as an int for the name lookup. The field is only set up in
 * onCreateView, so focusing it needs the view to exist.
 */
package ellanix.automate_tv;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The "Rename event" screen: a name field holding the row's name, and OK.
 */
public class EditRowFragment extends Fragment {

    private EditText rowName;
    private String rowID;
    private String tileID;
    private SQLDatabase SQLDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowID = getArguments().getString("rowID");
        tileID = getArguments().getString("tileID");
        SQLDatabase = new SQLDatabase(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.specify_tile_name, container, false);
        rowName = v.findViewById(R.id.tile);
        rowName.setText(SQLDatabase.getRowName(Integer.parseInt(rowID)));

        // An empty name does nothing.
        v.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only length is checked, so a name made only of spaces is passed on.
                if (rowName.getText().toString().length() > 0) {
                    ((HomeActivity) getActivity()).updateExistingRow(rowName.getText().toString(), tileID, rowID);
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestFocus();
    }

    /**
     * Needs onCreateView to have run, since rowName is only assigned there.
     */
    public void requestFocus() {
        rowName.requestFocus();
    }
}
