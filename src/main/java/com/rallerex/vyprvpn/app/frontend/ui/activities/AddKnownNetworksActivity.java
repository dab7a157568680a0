/*
 * Lets the user pick Wi-Fi networks to add to the known-networks table. On each resume, and on
 * each connectivity change while resumed, initList rebuilds the list from the device's configured
 * networks. It keeps only SSIDs for which DatabaseWrapper.isWifiNetworkNotTrusted returns true.
 * Tapping a row's button inserts that SSID through the shared AsyncQueryHandler and drops the row.
 * The footer row, or the empty view when no row qualifies, opens a dialog for typing an SSID,
 * which is inserted the same way; no insert completion is handled.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.wifidb.WifiKnownNetsMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddKnownNetworksActivity extends UpdatedActivity implements NetworkConnectivity.ConnectivityListener {
    /**
     * Single map key used both to store each SSID in the row maps and as the from column for
     * SimpleAdapter, so the two uses must stay in sync.
     */
    final String ATTRIBUTE_NAME = "text";
    ListView mListView;
    WiFiNetworksAdapter mAdapter;
    View footerView;
    AsyncQueryHandler mQueryHandler;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_wifi_networks);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setEmptyView(findViewById(R.id.empty));
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is kept in a field so the item click listener can tell it apart from data
        // rows by identity; it is added here, before initList sets any adapter.
        footerView = inflater.inflate(R.layout.wifi_add_row, null, false);
        ((TextView) footerView.findViewById(R.id.textView)).setText(getString(R.string.settings_wifi_network_enter));
        mListView.addFooterView(footerView);
        // Anonymous subclass with no overrides, so inserts run off the main thread and their
        // completion callbacks do nothing; every adapter built by initList shares this one
        // handler.
        mQueryHandler = new AsyncQueryHandler(getContentResolver()) {};
    }

    @Override
    public void setScreenConfiguration(AppConstants.ScreenConfiguration newConfiguration, boolean addToBackStack, boolean popFromBackStack) {
    }

    /**
     * The list is rebuilt on every resume, so changes made elsewhere show up on return; the
     * listener is held only between onResume and onPause, so onConnectivityChange cannot rebuild
     * the list while the screen is paused.
     */
    protected void onResume() {
        super.onResume();
        initList();
        NetworkConnectivity.addConnectivityListener(this);
    }

    protected void onPause() {
        super.onPause();
        NetworkConnectivity.removeConnectivityListener(this);
    }

    /**
     * Builds a fresh adapter on each call rather than updating the old one; the null check covers
     * the platform returning no list of configured networks, which leaves the list empty.
     */
    private void initList() {
        WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = mWifi.getConfiguredNetworks();
        DatabaseWrapper db = DatabaseWrapper.getInstance(this);
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                String ssid = configs.get(i).SSID;
                // Empty SSIDs are skipped, and the rest go through ssidToName before the check, so
                // both the shown text and the value later inserted are in the converted form.
                if (!TextUtils.isEmpty(ssid)) {
                    ssid = NetworkConnectivity.ssidToName(ssid);
                    if (db.isWifiNetworkNotTrusted(ssid)) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put(ATTRIBUTE_NAME, ssid);
                        data.add(m);
                    }
                }
            }
        }
        String[] from = {ATTRIBUTE_NAME};
        int[] to = {R.id.textViewName};
        mAdapter = new WiFiNetworksAdapter(this, data, R.layout.wifi_network_item, from, to, mQueryHandler);
        // Only when no network qualifies does the empty view get the prompt text and a tap handler
        // that opens the add dialog.
        if (mAdapter.getCount() < 1) {
            ((TextView) findViewById(R.id.empty)).setText(getString(R.string.settings_wifi_network_enter));
            findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAddAlert();
                }
            });
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Data rows do nothing when tapped; adding them is left to each row's own button.
                if (view == footerView) {
                    showAddAlert();
                }
            }
        });
    }

    /**
     * Dialog for typing an SSID by hand; the typed text is used as entered and, unlike rows built
     * from configured networks, is not passed through ssidToName.
     */
    private void showAddAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.settings_wifi_network_enter));
        alert.setMessage(getString(R.string.settings_wifi_network_enter_textssid));
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // Inserts only when the text is non-empty and isWifiNetworkNotTrusted accepts it;
                // otherwise the dialog just closes. The visible list is left as is until the next
                // resume or connectivity change rebuilds it.
                if (DatabaseWrapper.getInstance(AddKnownNetworksActivity.this).isWifiNetworkNotTrusted(value) && !TextUtils.isEmpty(value)) {
                    ContentValues cv = new ContentValues();
                    cv.put("ssid", value);
                    mQueryHandler.startInsert(-1, null, WifiKnownNetsMetaData.WIFINET_URI, cv);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // The dialog is created before the watcher so the watcher can reach its positive button.
        // The show listener disables Add at first, and the watcher toggles it: typing one
        // character enables Add, and deleting it disables Add again.
        final AlertDialog dialog = alert.create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        dialog.show();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectivityChange(boolean state) {
        initList();
    }

    @Override
    public void getStateAndUpdate() {
        //not implemented in this class
    }

    /**
     * Row adapter that wires each row's image button to add its SSID as known; mData is the same
     * list object the constructor hands to SimpleAdapter, and the click handler removes from it
     * before notifying.
     */
    public static class WiFiNetworksAdapter extends SimpleAdapter {
        AsyncQueryHandler mHandler;
        private List<? extends Map<String, ?>> mData;
        private Context mContext;

        public WiFiNetworksAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, AsyncQueryHandler handler) {
            super(context, data, resource, from, to);
            mHandler = handler;
            mContext = context;
            mData = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ImageButton addButton = (ImageButton) v.findViewById(R.id.removeButton);
            final TextView text = (TextView) v.findViewById(R.id.textViewName);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound, while the text is read at click
                    // time. Example: tapping the button on row 2 of five inserts that SSID and
                    // removes index 2. Rows 3 and 4 shift up and are rebound by
                    // notifyDataSetChanged with their new positions. If the check fails, nothing
                    // happens.
                    if (DatabaseWrapper.getInstance(mContext).isWifiNetworkNotTrusted(text.getText().toString())) {
                        ContentValues cv = new ContentValues();
                        cv.put("ssid", text.getText().toString());
                        mHandler.startInsert(-1, null, WifiKnownNetsMetaData.WIFINET_URI, cv);
                        mData.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
            return v;
        }
    }

}
