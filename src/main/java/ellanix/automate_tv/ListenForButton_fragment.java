/*
 * Lets the user choose which remote or device button, and which kind of press, triggers a tile's
 * "when" condition. onCreate reads the tile ids and a press code from the arguments and turns that
 * code into the paramType text that gets stored. Clicking the mapped-button text does three
 * things: it clears the stored mapping, sets a flag and asks AccServMapButton to listen for a
 * button. The next "my-keycode" local broadcast then either saves the button id, paramType and
 * override choice or clears them, and listening is switched off. The receiver is registered in
 * onViewCreated and unregistered in onDetach, which also stops listening.
 */
package ellanix.automate_tv;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ListenForButton_fragment extends Fragment {

	FragmentActivity listener;

	private Button ok_button;
	private View v;

	private TextView curent_mapped_button;
	/**
	 * Press code from the arguments: 5 is a single press, 6 a long press and 7 a double press. Any
	 * other value leaves paramType null.
	 */
	private int singlePress_5__longPress_6__doublePress_7;
	private String rowID;
	private String tileID;
	/**
	 * Stored as the tile's "when" value and compared with the saved value on display, so a mapping
	 * is shown only for the press type it was saved with.
	 */
	private String paramType;


	// Database class
	private SQLDatabase SQLDatabase;

	private Button clear_mapped_button;


	private CheckBox disable_button_primary_function;
	private LinearLayout disable_button_primary_function_ll;

	// Saved preferences
	private SharedPreference prefs;
	/**
	 * Set in onCreate to the most recently created fragment and returned by getInstance.
	 */
	private static ListenForButton_fragment instance;
	/**
	 * True from a click on the mapped-button text until the next broadcast is handled. While it is
	 * false, the receiver ignores every broadcast.
	 */
	private boolean newButtonBeingAssignedToLaunchLauncher = false;

	private BroadcastReceiver mMessageReceiver;
	// Fragment methods //

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = ListenForButton_fragment.this;
		rowID = getArguments().getString("rowID");
		tileID = getArguments().getString("tileID");
		// For example, a code of 6 gives paramType "button is long pressed".
		singlePress_5__longPress_6__doublePress_7 = getArguments().getInt("singlePress_5__longPress_6__doublePress_7");
		if (singlePress_5__longPress_6__doublePress_7 == 5){
			// Button is pressed
			paramType= "button is pressed";
		}else if (singlePress_5__longPress_6__doublePress_7 == 6){
			// Button is Long pressed
			paramType= "button is long pressed";
		}else if (singlePress_5__longPress_6__doublePress_7 == 7){
			// Button is double pressed
			paramType= "button is double pressed";
		}


		// Create prefs object and database
		try {
			prefs = new SharedPreference(getContext());
			if (SQLDatabase == null) {
				SQLDatabase = new SQLDatabase(getContext());
			}
		} catch (Exception e) {
			Log.d("DXITag", "50: " + e);
			Toast.makeText(getContext(), "Error: " + e, Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.specify_buton, container, false);
		curent_mapped_button = v.findViewById(R.id.curent_mapped_button);
		ok_button = v.findViewById(R.id.ok_button);
		disable_button_primary_function = v.findViewById(R.id.disable_button_primary_function);
		// The option to disable the button's primary function is only shown for single presses
		disable_button_primary_function_ll = v.findViewById(R.id.disable_button_primary_function_ll);
		if (singlePress_5__longPress_6__doublePress_7 == 5){
			disable_button_primary_function_ll.setVisibility(View.VISIBLE);
		}
		clear_mapped_button = v.findViewById(R.id.clear_mapped_button);
		return v;
	}




	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Find the assigned buttonID & update the text to reflect which button the user wishes to assign to the associated task
		if (SQLDatabase.getWhen_X__DATA_whenWhatHappens(Integer.parseInt(tileID)) != null){
			// A tile saved as a long press and opened here for a single press keeps the layout's
			// default text and an unticked checkbox.
			if (SQLDatabase.getWhen_X__DATA_whenWhatHappens(Integer.parseInt(tileID)).equals(paramType)){
				curent_mapped_button.setText(HomeActivityHelper.get_name_Of_Button(SQLDatabase.getWhen_X_Dets__DATA_whichButton(Integer.parseInt(tileID))));

				// If the button's primary function is overridden then check (tick) the checkbox
				if (SQLDatabase.getWhen_X_Dets_2__DATA_overrideButton(Integer.parseInt(tileID)) != null){
					// Only the stored value "1" ticks the box. A null or any other value leaves it
					// unticked.
					if (SQLDatabase.getWhen_X_Dets_2__DATA_overrideButton(Integer.parseInt(tileID)).equals("1")){
						disable_button_primary_function.setChecked(true);
					}
				}

			}
		}

		curent_mapped_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				newButtonBeingAssignedToLaunchLauncher = true;
				// Clear the mapped button until a new one is pressed
				SQLDatabase.updateWhenButtonPressed_DeviceBooted_ETC(Integer.parseInt(tileID), "");
				SQLDatabase.update__buttonID__packageName(Integer.parseInt(tileID), "");
				curent_mapped_button.setText(" --- Press a button within 3 seconds ---");
				if (AccServMapButton.instance != null) {
					AccServMapButton.instance.listenForNewButton(true);
				}
			}
		});

		disable_button_primary_function.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (disable_button_primary_function.isChecked()) {
					// The choice is written as soon as the box changes, whether or not a button is
					// currently mapped.
					SQLDatabase.update__OverrideButtonPress(Integer.parseInt(tileID), "1");
				} else {
					SQLDatabase.update__OverrideButtonPress(Integer.parseInt(tileID), "0");
				}
			}
		});



		// Handler for received Intents for the "my-keycode" event, carrying the pressed button's id
		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (newButtonBeingAssignedToLaunchLauncher == true) {
					// Get extra data included in the Intent

					int intLauncherButton = intent.getIntExtra("buttonID", 0);
					if (intLauncherButton == 0){
						// No button was received
						clearMappedButton();
					}else{
						curent_mapped_button.setText(HomeActivityHelper.get_name_Of_Button(String.valueOf(intLauncherButton)));
						// The press type and button id are written together, so the tile's "when"
						// value always matches the kind of press this screen was opened for.
						SQLDatabase.updateWhenButtonPressed_DeviceBooted_ETC(Integer.parseInt(tileID), paramType);
						SQLDatabase.update__buttonID__packageName(Integer.parseInt(tileID), String.valueOf(intLauncherButton));

						// Store whether the button's primary function is overridden
						if (disable_button_primary_function.isChecked()) {
							SQLDatabase.update__OverrideButtonPress(Integer.parseInt(tileID), "1");
						} else {
							SQLDatabase.update__OverrideButtonPress(Integer.parseInt(tileID), "0");
						}
					}

					// Reset prior to operation finishing
					newButtonBeingAssignedToLaunchLauncher = false;
					if (AccServMapButton.instance != null) {
						AccServMapButton.instance.listenForNewButton(false);
					}
				}
			}
		};
		// Register broadcast receiver
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("my-keycode"));



		clear_mapped_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearMappedButton();
			}
		});

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If 'whatAction_DATA' is null then it is assumed the user wishes to create an action else it must already exist
				if (SQLDatabase.getAction__DATA_whatAction(Integer.parseInt(tileID)) == null) {
					((HomeActivity) getActivity()).updateTileText(tileID, null, 1, 0);
				} else {
					((HomeActivity) getActivity()).updateTileText(tileID, null, 0, 0);
				}
			}
		});
		SetOnFocusChangeListener(curent_mapped_button);
		// Give the mapped button text the focus
		requestFocus();
	}



	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		// Each cleanup step sits in its own try block with the exception discarded, so a failure
		// in one still lets the other run.
		try {
			if (AccServMapButton.instance != null) {
				AccServMapButton.instance.listenForNewButton(false);
			}
		} catch (Exception ex) {}
		// Stop listening to broadcasts
		try {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		} catch (Exception ex) {
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	// Non fragment methods //

	// Highlight the view while it has focus
	private void SetOnFocusChangeListener(final View view_to_change) {
		// The view turns orange while focused and transparent when focus leaves it.
		view_to_change.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			void RemoveTextLink(View text_link){
				text_link.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					view_to_change.setBackgroundColor(getResources().getColor(R.color.focused_color_orange));
				} else {
					RemoveTextLink(view_to_change);
				}
			}
		});
	}

	/**
	 * Returns null until some instance of this fragment has run onCreate.
	 */
	public static ListenForButton_fragment getInstance() {
		return instance;
	}




	// Focus View
	public void requestFocus(){
		// requestFocusFromTouch lets the view take focus even while the device is in touch mode.
		curent_mapped_button.requestFocusFromTouch();
		curent_mapped_button.requestFocus();
	}
	/**
	 * Undoes a mapping in both the database and the screen. Unticking the checkbox fires its
	 * listener, which writes "0" a second time when the box had been ticked.
	 */
	private void clearMappedButton(){
		curent_mapped_button.setText("");
		SQLDatabase.updateWhenButtonPressed_DeviceBooted_ETC(Integer.parseInt(tileID), "");
		SQLDatabase.update__buttonID__packageName(Integer.parseInt(tileID), "");
		SQLDatabase.update__OverrideButtonPress(Integer.parseInt(tileID), "0");
		disable_button_primary_function.setChecked(false);
	}















}
