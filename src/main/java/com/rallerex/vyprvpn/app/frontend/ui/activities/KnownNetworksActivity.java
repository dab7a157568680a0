/*
 * Shows the SSIDs stored under WifiKnownNetsMetaData.WIFINET_URI and lets the user remove them or
 * go add more. A CursorLoader started in onCreate queries the _id and ssid columns off the main
 * thread and hands the cursor to the adapter in onLoadFinished. Each row's remove button issues an
 * asynchronous delete on that row's URI. The footer row, or the empty view when there are no rows,
 * opens AddKnownNetworksActivity.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.wifidb.WifiKnownNetsMetaData;

public class KnownNetworksActivity extends UpdatedActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mListView;
    private SimpleCursorAdapter mWifiListAdapter;
    private View footerView;
    private AsyncQueryHandler mQueryHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_networks);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setEmptyView(findViewById(R.id.empty));
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        // No overrides, so deletes run in the background and their completion is ignored.
        mQueryHandler = new AsyncQueryHandler(getContentResolver()) {

        };
        String[] from = {"ssid"};
        int[] to = {R.id.textView};
        // Starts with no cursor because the loader supplies one later; flags 0 leaves change
        // tracking to the loader rather than the adapter.
        mWifiListAdapter = new KnownNetworkAdapter(this, R.layout.wifi_known_row, null, from, to, 0, mQueryHandler);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.wifi_add_row, null, false);
        ((TextView) footerView.findViewById(R.id.textView)).setText(getString(R.string.settings_wifi_network_add));
        // The footer is added before setAdapter and kept in a field so the click listener can
        // recognise it by identity.
        mListView.addFooterView(footerView);
        mListView.setAdapter(mWifiListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == footerView) {
                    Intent addIntent = new Intent(KnownNetworksActivity.this, AddKnownNetworksActivity.class);
                    startActivity(addIntent);
                }
            }
        });
        // The id -1 is never checked in onCreateLoader, since this is the only loader. initLoader
        // reuses an existing loader with that id, for example across a configuration change,
        // instead of starting a new query.
        getLoaderManager().initLoader(-1, null, this);
    }

    @Override
    public void setScreenConfiguration(AppConstants.ScreenConfiguration newConfiguration, boolean addToBackStack, boolean popFromBackStack) {
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        String[] projection = {"_id", "ssid"};

        CursorLoader cl = new CursorLoader(this, WifiKnownNetsMetaData.WIFINET_URI, projection, null, null, null);
        return cl;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only when the query returns no rows do the empty view's add prompt and its tap handler
        // get set.
        if (cursor.getCount() < 1) {
            ((TextView) findViewById(R.id.empty)).setText(getString(R.string.settings_wifi_network_add));
            findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addIntent = new Intent(KnownNetworksActivity.this, AddKnownNetworksActivity.class);
                    startActivity(addIntent);
                }
            });
        }
        // swapCursor is used rather than changeCursor because the loader owns the cursor and
        // closes old ones itself.
        mWifiListAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it no longer reads a cursor the loader is releasing.
        mWifiListAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void getStateAndUpdate() {
        //not implemented in this activity.
    }


    /**
     * Cursor adapter that adds a per-row delete action through the shared AsyncQueryHandler.
     */
    public static class KnownNetworkAdapter extends SimpleCursorAdapter {
        AsyncQueryHandler mQHandler;

        public KnownNetworkAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, AsyncQueryHandler handler) {
            super(context, layout, c, from, to, flags);
            mQHandler = handler;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            ImageButton removeButton = (ImageButton) view.findViewById(R.id.removeButton);
            // The _id is read at bind time and captured. Row views are recycled, so the listener
            // is replaced on every bind and always targets the record the row now shows. Example:
            // a row bound to _id 7 deletes WIFINET_URI + "/7".
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(WifiKnownNetsMetaData.WIFINET_URI + "/" + id);
                    // Token -1 and a null cookie, with no completion handling, so any change in
                    // the list has to come through the loader.
                    mQHandler.startDelete(-1, null, uri, null, null);
                }
            });
        }
    }
}
