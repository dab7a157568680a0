/*
 * Shows installed apps in a searchable list with each app's per app connection setting, lets the
 * user change that setting, and has a master switch that turns the per app feature on or off. Data
 * comes from PerAppQuery through one cursor loader: onCreateLoader builds the query from
 * searchText, onLoadFinished gives the cursor to both mCursor and PerAppAdapter, and a row click
 * reads that row back from mCursor to open the change dialog. Typing, voice results, the sort and
 * view dialogs and onResume all go through restartOrInitLoader, so the list is rebuilt from
 * current settings. The sort and view dialogs reach their listeners through getDialogListener by
 * tag, and mSettingChanged decides whether Up shows a notice before leaving.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.datamodel.database.PerAppQuery;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.PerAppChangeSettingDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.PerAppNotifyDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.ServerSortDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.ServerViewDialog;
import com.rallerex.vyprvpn.app.service.controller.NetworkState;
import com.rallerex.vyprvpn.app.service.controller.ServiceController;

import debug.log.DebugLog;

import java.util.ArrayList;

/**
 * Settings Per App
 */
public class SettingsPerAppActivity extends SettingsDrillDownActivity implements LoaderManager.LoaderCallbacks, DialogBuilder.DialogHost {
    /**
     * Tags under which the view and sort dialogs are shown; getDialogListener matches the same
     * strings to hand back viewListener or sortListener, so both places must change together or
     * the dialog gets a null listener.
     */
    private static final String DIALOG_PER_APP_VIEW = "viewDialog";
    private static final String DIALOG_PER_APP_SORT = "sortDialog";

    /**
     * Id of the only loader; onCreateLoader builds a loader just for this id and returns null for
     * any other.
     */
    private final int LOADER_ID_PER_APP = 999;

    private EditText searchEdit;

    private ImageView voiceIcon;

    /**
     * Search string used to filter list
     */
    private String searchText;

    /**
     * Taken from the toolbar when the layout has one; otherwise setupMasterSwitch takes it from
     * the options menu's action view.
     */
    private SwitchCompat masterSwitch;

    /**
     * Cursor containing current app list. Used by list item listener to lookup data for list item.
     */
    private Cursor mCursor;

    /**
     * True once the activity has resumed, false after it is created. Used to keep search from
     * triggering a reload during setup
     */
    private boolean mResumed = false;

    /**
     * True if a setting has been changed on this page, false otherwise
     */
    private boolean mSettingChanged;

    /**
     * List object containing items to display
     */
    private ListView listView;

    /**
     * Adapter for list
     */
    private PerAppAdapter adapter;

    /**
     * Read from the intent extra in onCreate (false when absent); finish uses it to choose the
     * exit animation.
     */
    private boolean showTransitionAnim;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_per_app);

        // Intent Extras
        Intent intent = getIntent();
        if (intent != null) {
            showTransitionAnim = intent.getBooleanExtra("ShowTransitionAnim", false);
        }

        // setup action bar title
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_per_app_title);
        }

        final View toolbar = findViewById(R.id.switch_toolbar);
        if (toolbar != null) {
            masterSwitch = (SwitchCompat) toolbar;
            masterSwitch.setVisibility(View.VISIBLE);
            // With a null menu this only binds the stored state and the listener to the toolbar
            // switch; the later call from onCreateOptionsMenu skips the menu lookup because
            // masterSwitch is already set.
            setupMasterSwitch(null);
        }

        listView = (ListView) findViewById(R.id.per_app_list_view);

        adapter = new PerAppAdapter(SettingsPerAppActivity.this);
        listView.setAdapter(adapter);
        mSettingChanged = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg, View v, int postion, long id) {

                if (mCursor != null) {
                    // The click position indexes the same cursor the adapter was given in
                    // onLoadFinished, so moving mCursor to it selects the clicked row.
                    mCursor.moveToPosition(postion);

                    String label = mCursor.getString(mCursor.getColumnIndex("appName"));
                    String packageName = mCursor.getString(mCursor.getColumnIndex("packageName"));
                    int connSetting = mCursor.getInt(mCursor.getColumnIndex("connectionState"));
                    // The stored int is turned into a PerAppSetting and, with the app label and
                    // package, opens the change dialog for this one app.
                    PerAppChangeSettingDialog.newAppInstance(label, packageName, AppConstants.PerAppSetting.getValue(connSetting)).show(getSupportFragmentManager(), "PerAppChangeSettingDialog");

                }
            }
        });

        searchEdit = (EditText) findViewById(R.id.per_app_search_edit_text);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnKeyListener(keyListener);

        voiceIcon = (ImageView) findViewById(R.id.per_app_voice_icon);
        voiceIcon.setOnClickListener(voiceClickListener);

        // False until onResume has done the first load, so text set on the search field before
        // then does not start a second load.
        mResumed = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code voiceClickListener passes to startActivityForResult; only a
        // successful result for it is handled.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> speechTextArray = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognizer result becomes the search text; setText also fires
            // searchWatcher, which swaps the icon to the clear button and stores searchText.
            searchEdit.setText(speechTextArray.get(0));
            searchEdit.setSelection(speechTextArray.get(0).length());
            searchText = speechTextArray.get(0);
            restartOrInitLoader(SettingsPerAppActivity.this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Kept so the item click listener can read row data by position; onLoaderReset sets it
        // back to null.
        mCursor = cursor;
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();

    }

    /**
     * Keeps track of field that was changed for warning when leaving sub settings page
     *
     * @param dataBool New boolean value of the updated field
     */
    public final void markSettingChanged(boolean dataBool) {
        // OR-assign: once true it stays true for the life of the activity, e.g. calls with true
        // then false leave it true.
        mSettingChanged |= dataBool;
    }

    /**
     * Called when first setting is changed.  Marks the first setting change as done.
     */
    public final void markFirstSettingChanged() {

        // The preference survives restarts, so this block runs only until the flag has been stored
        // once.
        if (!VpnApplication.getInstance().appSettings.preferences.getBoolean("perapp_first_setting_changed", false)) {
            // First per app setting change: remember it and turn the master switch on
            AppSettings appSetting = VpnApplication.getInstance().appSettings;
            DebugLog.debug("Has Per App First Setting Changed set to: true");
            // Stored before setChecked on purpose: setChecked can run the switch listener, which
            // calls this method again, and the stored flag makes that nested call do nothing.
            appSetting.preferences.putBoolean("perapp_first_setting_changed", true);
            if (masterSwitch != null) {
                // If the switch was off, setChecked fires its listener, which stores per app
                // active and, while disconnected, starts the per app service.
                masterSwitch.setChecked(true);
            }
        }
    }

    /**
     * Called by the per app dialogs after a setting is stored: marks the change for the Up notice
     * and the first change.
     */
    public final void reactIfFirstSettingChange() {
        // Order: the page change is marked first, then the first change flag, which may turn the
        // master switch on.
        markSettingChanged(true);
        markFirstSettingChanged();
    }

    /**
     * Called by PerAppViewDialog once its filter choices are saved: reloads the list.
     */
    public final void changeAppListView() {
        // Rebuilds the loader so the list reflects the filter choices just saved.
        restartOrInitLoader(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, creating the loader the first time; mResumed is set only
        // afterwards, so searchWatcher does not reload before this first load.
        restartOrInitLoader(this);
        mResumed = true;
    }


    /**
     * Sets up the master switch, taking it from the options menu if the toolbar has none
     *
     * @param menu options menu
     */
    private void setupMasterSwitch(Menu menu) {
        if (masterSwitch == null && menu != null) {
            // Reached only when the layout had no toolbar switch.
            View actionView = menu.findItem(R.id.per_app_master_switch).getActionView();
            masterSwitch = (SwitchCompat) actionView.findViewById(R.id.action_bar_switch);
        }
        if (masterSwitch != null) {
            // Updates switch state
            boolean isChecked = VpnApplication.getInstance().appSettings.isPerAppVpnActive();
            // The stored state is applied before the listener is attached, so the first setup does
            // not run the listener.
            masterSwitch.setChecked(isChecked);
            masterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Set per app enabled setting
                    VpnApplication.getInstance().appSettings.setPerAppVpnActive(isChecked);

                    // Update the service controller
                    if (VpnApplication.getInstance().vpnManager.networkState.isDisconnected()) {
                        // The setting is read back rather than using isChecked, so the branch
                        // follows what appSettings holds after the store.
                        if (VpnApplication.getInstance().appSettings.isPerAppVpnActive()) {
                            ServiceController.startPerAppService(false);
                            markFirstSettingChanged();
                        } else{
                            ServiceController.stopPerAppService();
                        }
                    }
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_settings_per_app, menu);
        setupMasterSwitch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean namedItem = true;
        switch (item.getItemId()) {

            // Up navigation, warning about changes while connected
            case android.R.id.home: {
                boolean vpnConnected = VpnApplication.getInstance().vpnManager.networkState.getState().equals(NetworkState.VpnConnectionState.CONNECTED);
                boolean notifOn = VpnApplication.getInstance().appSettings.preferences.getBoolean("perAppNotifyChangeEffect", true);
                // The notice is shown only if the VPN is connected, a setting changed on this page
                // and the notice preference (default true) is on; otherwise the screen finishes at
                // once, e.g. disconnected with changes gives finish.
                boolean notifyServiceController = vpnConnected && mSettingChanged && notifOn;
                if (notifyServiceController) {
                    PerAppNotifyDialog.newInstance().show(getSupportFragmentManager(), "PerAppNotifyChangeDialog");
                } else {
                    finish();
                }
                break;
            }

            // Allow to change the connection setting for all per app
            case R.id.per_app_change_all: {
                PerAppChangeSettingDialog.newChangeAllInstance().show(getSupportFragmentManager(), "PerAppChangeSettingDialog");
                namedItem = true;
                break;
            }

            // Sort
            case R.id.per_app_sort:
                int listId = R.array.per_app_settings_sort;
                // The current sort order's ordinal is passed as the preselected row of the sort
                // list.
                ServerSortDialog.newInstance(R.string.settings_per_app_menu_sort,
                        listId, VpnApplication.getInstance().appSettings.getPerAppSortOrder().ordinal(), R.string.simple_dialog_ok)
                        .show(getSupportFragmentManager(), DIALOG_PER_APP_SORT);
                break;
            case R.id.per_app_view:

                // Indexes of the rows that start checked; on N the array is all apps at 0 and
                // system apps at 1, on Lollipop auto connect is also at 2, and below Lollipop the
                // default array opens with nothing checked.
                ArrayList<Integer> selectedItems = new ArrayList<>();

                // Default Items
                int itemsId = R.array.per_app_settings_view;

                // Nougat options
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                    // Nougat Items
                    itemsId = R.array.per_app_settings_view_n;

                    if (VpnApplication.getInstance().appSettings.isPerAppShowSystemApps()) {
                        selectedItems.add(1);
                    }

                    if (VpnApplication.getInstance().appSettings.isPerAppShowAllApps()) {
                        selectedItems.add(0);
                    }

                // Lollipop Options
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Lollipop Items
                    itemsId = R.array.per_app_settings_view_lollipop;

                    if (VpnApplication.getInstance().appSettings.isPerAppShowAllApps()) {
                        selectedItems.add(0);
                    }

                    if (VpnApplication.getInstance().appSettings.isPerAppShowSystemApps()) {
                        selectedItems.add(1);
                    }

                    // Auto Connect
                    if (VpnApplication.getInstance().appSettings.isPerAppShowAutoConnect()) {
                        selectedItems.add(2);
                    }
                }

                // The checked indexes come back through viewListener, which saves them and reloads
                // the list.
                ServerViewDialog.newInstance(itemsId, selectedItems).show(getSupportFragmentManager(), DIALOG_PER_APP_VIEW);
                break;


            default:
                // Any other item, such as the home button of the base class, is handled by the
                // superclass.
                namedItem = super.onOptionsItemSelected(item);
        }

        return namedItem;

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            case LOADER_ID_PER_APP:
                // The database is prepared before the query that reads it is built.
                VpnApplication.getInstance().prepareDatabase();
                // searchText is null when the search field is empty, as searchWatcher sets it.
                loader = PerAppQuery.createLoader(this, searchText);
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // With mCursor null the click listener ignores clicks until the next load finishes.
        mCursor = null;
        adapter.swapCursor(null);
    }

    /**
     * Restarts the loader if it exists already, initializes it otherwise
     *
     * @param callbacks loader callbacks object
     */
    private void restartOrInitLoader(LoaderManager.LoaderCallbacks callbacks) {
        // initLoader when no loader exists or it was reset; otherwise restartLoader, so
        // onCreateLoader runs again with the current searchText and settings instead of reusing
        // the old query.
        if (getSupportLoaderManager().getLoader(LOADER_ID_PER_APP) == null || getSupportLoaderManager().getLoader(LOADER_ID_PER_APP).isReset()) {
            getSupportLoaderManager().initLoader(LOADER_ID_PER_APP, null, callbacks);
        } else {
            getSupportLoaderManager().restartLoader(LOADER_ID_PER_APP, null, callbacks);
        }
    }

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {

        // Enter hides the soft keyboard; returning false in both cases leaves the key to its
        // normal handling.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Hide the keyboard when the "enter" key is pressed
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
            return false;
        }
    };

    //Method to handle changes to the search edit text
    private final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        //Method is called when the search edit text is changed
        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty field turns the icon into a clear button, an empty one back into the
            // microphone.
            if (s.toString().length() > 0) {

                //If there is search text, turn the imageview into a delete button
                voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.vyprandroid_misc_remove));
                voiceIcon.setOnClickListener(clearClickListener);
            } else if (s.toString().length() == 0) {

                //If the length of the string is zero the imageview should be replaced with the microphone
                voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.vyprandroid_misc_speech));
                voiceIcon.setOnClickListener(voiceClickListener);
            }

            //Set the search text to the new string, or null when empty
            searchText = (!TextUtils.isEmpty(s.toString()) ? s.toString() : null);

            // Prevents loader from being called on init
            if (mResumed) {
                // Only after the first resume; before that the load in onResume already uses
                // searchText.
                restartOrInitLoader(SettingsPerAppActivity.this);
            }
        }
    };

    //Called when the clear search button is clicked
    private final View.OnClickListener clearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing the text fires searchWatcher, which restores the microphone icon and
            // reloads with a null search.
            searchEdit.setText("");
        }

    };

    //Called when the voice search button is clicked
    private final View.OnClickListener voiceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            try {
                // When no activity handles speech recognition the failure is only logged and the
                // search is unchanged.
                startActivityForResult(intent, 1234);
            } catch (ActivityNotFoundException e) {
                DebugLog.debug("No speech recognition activity available");
            }
        }

    };

    /**
     * Adapter created with no cursor and filled through swapCursor from the loader callbacks; each
     * row shows app name, setting text and icon from the appName, connectionState and packageName
     * columns.
     */
    public static final class PerAppAdapter extends CursorAdapter {

        private final LayoutInflater inflater;

        public PerAppAdapter(Context context) {
            super(context, null);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.per_app_list_element, parent, false);
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder;
            // A ViewHolder is built on a view's first bind and stored in its tag at the end of
            // bindView, so later binds of the same view reuse it.
            if (view.getTag() == null) {
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.per_app_name);
                holder.stateView = (TextView) view.findViewById(R.id.per_app_state_text);
                holder.iconView = (ImageView) view.findViewById(R.id.per_app_icon_image);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            int nameIndex = cursor.getColumnIndex("appName");
            String appName = cursor.getString(nameIndex);
            holder.nameView.setText(appName);

            int stateIndex = cursor.getColumnIndex("connectionState");
            int connSetting = cursor.getInt(stateIndex);
            // The stored int is mapped to a connection state; only the three listed states set
            // text, any other leaves the previous text on a reused view.
            VpnConstants.PerAppConnectionState connectionState = VpnConstants.PerAppConnectionState.fromValue(connSetting);
            switch (connectionState) {
                case VPN_PREFERRED:
                    holder.stateView.setText(context.getString(R.string.settings_per_app_setting_vpn_preferred));
                    break;
                case AUTO_CONNECT:
                    holder.stateView.setText(context.getString(R.string.settings_per_app_setting_auto_connect));
                    break;
                case BYPASS_VPN:
                    holder.stateView.setText(context.getString(R.string.settings_per_app_setting_bypass_vpn));
                    break;
            }

            // On Android N and later an AUTO_CONNECT row is shown with the VPN preferred text,
            // overriding the text set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && connectionState == VpnConstants.PerAppConnectionState.AUTO_CONNECT) {
                holder.stateView.setText(context.getString(R.string.settings_per_app_setting_vpn_preferred));
            }

            //get a drawable for the image view of the app
            int packageIndex = cursor.getColumnIndex("packageName");
            String packageName = cursor.getString(packageIndex);

            // When the package manager has no app with this package name, the default activity
            // icon is shown instead.
            try {
                Drawable appIcon = VpnApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
                holder.iconView.setImageDrawable(appIcon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.iconView.setImageDrawable(VpnApplication.getInstance().getPackageManager().getDefaultActivityIcon());
            }

            if (view.getTag() == null) {
                view.setTag(holder);
            }
        }

        private final class ViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public TextView stateView;
        }
    }

    private final ServerSortDialog.SortListener sortListener = new ServerSortDialog.SortListener() {
        @Override
        public void onSortSelected(int which) {
            // The chosen row index is mapped to a SortOrder whose ordinal is stored under
            // perAppSort before the list reloads.
            VpnConstants.SortOrder order = VpnConstants.SortOrder.fromValue(which);
            AppSettings appSetting = VpnApplication.getInstance().appSettings;
            DebugLog.debug("Per App Sort set to: " + order.toString());
            appSetting.preferences.putInt("perAppSort", order.ordinal());
            VpnApplication.getInstance().appSettings.getPerAppSortOrder();
            restartOrInitLoader(SettingsPerAppActivity.this);
        }
    };

    private final ServerViewDialog.ViewModeListener viewListener = new ServerViewDialog.ViewModeListener() {

        @Override
        public boolean onViewSelected(Integer[] selectedArray) {

            // Flags indexed like the dialog rows: 0 all apps, 1 system apps, 2 auto connect; e.g.
            // a selection of {0, 2} gives {true, false, true}.
            boolean[] viewValuesArray = {false, false, false};

            for (int selected : selectedArray) {
                viewValuesArray[selected] = true;
            }
            // On N only the first two flags are stored and the auto connect preference is left as
            // it was; otherwise the auto connect flag is also written under
            // perAppViewShowAutoConnect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                VpnApplication.getInstance().appSettings.setPerAppShowSystemApps(viewValuesArray[1]);
                VpnApplication.getInstance().appSettings.setPerAppShowAllApps(viewValuesArray[0]);
            } else {
                VpnApplication.getInstance().appSettings.setPerAppShowSystemApps(viewValuesArray[1]);

                AppSettings appSetting = VpnApplication.getInstance().appSettings;
                boolean newValue = viewValuesArray[2];
                DebugLog.debug("Per App Show Auto Connect set to: " + newValue);
                appSetting.preferences.putBoolean("perAppViewShowAutoConnect", newValue);

                VpnApplication.getInstance().appSettings.setPerAppShowAllApps(viewValuesArray[0]);
            }
            (getSupportLoaderManager()).restartLoader(LOADER_ID_PER_APP, null, (LoaderManager.LoaderCallbacks) (SettingsPerAppActivity.this));
            return true;
        }
    };

    /**
     * Lets the implementing activity return a listener object from a listener id.
     */
    @Override
    public final DialogBuilder.DialogListener getDialogListener(String listenerId) {
        DialogBuilder.DialogListener listener;
        // Maps a dialog tag back to its listener; unknown tags give null.
        switch (listenerId) {
            case DIALOG_PER_APP_SORT: {
                listener = sortListener;
                break;
            }
            case DIALOG_PER_APP_VIEW: {
                listener = viewListener;
                break;
            }
            default: {
                listener = null;
                break;
            }
        }
        return listener;
    }

    @Override
    public void finish() {
        super.finish();
        if (showTransitionAnim) {
            // Applied after finish so the exit uses the slide out animation; 0 means no enter
            // animation for the screen below.
            overridePendingTransition(0, R.anim.left_to_right);
        }
    }
}
