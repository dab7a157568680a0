/*
 * Lists saved Wi-Fi networks read from a content provider and lets the user remove them or open
 * the screen for adding one. A CursorLoader started in onCreate queries the provider off the main
 * thread. onLoadFinished hands the resulting cursor to a SimpleCursorAdapter subclass, which maps
 * the ssid column onto each row. Each row's remove button deletes its record through a shared
 * AsyncQueryHandler. A footer row, or the empty view when nothing is saved, starts
 * AddKnownNetworksActivity.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.activities.AddKnownNetworksActivity;
import com.rallerex.vyprvpn.app.datamodel.database.wifidb.WifiKnownNetsMetaData;

public class SettingsKnownNetworksActivity extends SettingsDrillDownActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mListView;
    private SimpleCursorAdapter mWifiListAdapter;
    private AsyncQueryHandler mQueryHandler;
    private View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_networks);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setEmptyView(findViewById(R.id.empty));

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        // An anonymous subclass with no overridden callbacks: it only runs deletes off the main
        // thread and ignores their results.
        mQueryHandler = new AsyncQueryHandler(getContentResolver()) {

        };
        String[] cols = new String[] { "ssid" };
        int[] names = new int[] { R.id.textView};
        // The adapter starts with no cursor, so rows appear only once the loader delivers one.
        mWifiListAdapter = new KnownNetworkAdapter(this, R.layout.wifi_known_row, null, cols, names, 0, mQueryHandler);


        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.wifi_add_row, null, false);
        TextView textView2 = (TextView) footerView.findViewById(R.id.textView);
        textView2.setText(getString(R.string.settings_wifi_network_add));
        // The footer is added before setAdapter, which older platform versions require for a
        // footer to be shown.
        mListView.addFooterView(footerView);


        mListView.setAdapter(mWifiListAdapter);
        // the footerview is the 'add' entry
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                // Only the footer reacts to taps. Clicks on network rows do nothing here, because
                // removal goes through each row's own button.
                if( v == footerView) {
                    // got the footer view clicked, intercept it
                    Intent addNetworkIntent = new Intent(SettingsKnownNetworksActivity.this, AddKnownNetworksActivity.class);
                    startActivity(addNetworkIntent);
                }


            }
        });

        // The id only has to match this single loader. Passing this activity as the callbacks
        // routes the results to onCreateLoader and onLoadFinished.
        getLoaderManager().initLoader(-1, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // _id must be in the projection because the cursor adapter needs it, and bindView
            // reads it to build the delete URI.
            String[] PROJECTION = new String[] {
                    "_id",
                    "ssid",
        };
        CursorLoader cursorLoader =  new CursorLoader(this, WifiKnownNetsMetaData.WIFINET_URI, PROJECTION, null, null, null);
        return cursorLoader;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // While the adapter has no rows, the ListView replaces the whole list, footer included,
        // with the empty view. Without this, the add action would be unreachable.
        if(cursor.getCount() < 1) {
            // with no saved networks, the empty view also opens the 'add' screen
            TextView textView1 = (TextView) findViewById(R.id.empty);
            textView1.setText(getString(R.string.settings_wifi_network_add));
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent addNetworkIntent = new Intent(SettingsKnownNetworksActivity.this, AddKnownNetworksActivity.class);
                    startActivity(addNetworkIntent);

                }
            });
        }
        // swapCursor leaves the previous cursor open, since the loader owns and closes it.
        mWifiListAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the cursor here stops the adapter from reading one that the loader is about to
        // close.
        mWifiListAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds the ssid through the base class and adds a per-row delete action that needs the
     * handler passed in by the activity.
     */
    public static class KnownNetworkAdapter extends SimpleCursorAdapter {
        AsyncQueryHandler mQHandler;

        public KnownNetworkAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, AsyncQueryHandler qHandler) {
            super(context, layout, c, from, to, flags);
            mQHandler = qHandler;
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            ImageButton button = (ImageButton) view.findViewById(R.id.removeButton);
            // The id is captured at each bind because recycled row views get rebound to other
            // records, and each binding installs a fresh listener.
            final long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri deleteNetwork = Uri.parse(WifiKnownNetsMetaData.WIFINET_URI + "/" + id) ;
                    // For a row with id 7, the delete targets WIFINET_URI followed by /7. The
                    // token -1 and the null cookie are not read back anywhere.
                    mQHandler.startDelete(-1, null, deleteNetwork, null, null);

                }
            });

        }
    }
}
