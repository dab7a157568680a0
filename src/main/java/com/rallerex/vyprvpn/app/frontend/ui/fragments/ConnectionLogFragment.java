/*
 * Shows the connection log as a list that reloads from the database on every resume and on every
 * log-event broadcast. Each reload runs a new UpdateTask, which reads the events on a background
 * thread and hands them to the adapter on the main thread. When the adapter reports a change,
 * ListDataObserver scrolls the list back to its first row. Text colour follows the VPN state
 * through updateColorsForConnectionStatus.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.log.ConnectionLogEvent;
import com.rallerex.vyprvpn.app.frontend.ui.adapters.ConnectionLogAdapter;

import java.util.ArrayList;

public class ConnectionLogFragment extends StateBasedColorChangingFragment {

    private View mConnectionView;
    private ListView mConnectionLogList;
    private ConnectionLogAdapter mConnectionLogAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState) {
        mConnectionView = inflater.inflate(R.layout.fragment_connection_log, layoutInWhichIsIncluded, false);
        mConnectionLogList = (ListView) mConnectionView.findViewById(R.id.connection_log_content_list);
        mConnectionLogList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // With transcript mode off the list never scrolls itself when data arrives;
        // ListDataObserver does the scrolling instead.
        mConnectionLogList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        // Text starts in the disconnected colour until the first state update recolours it.
        mConnectionLogAdapter = new ConnectionLogAdapter(getActivity(), getResources().getColor(
                R.color.card_text_disconnected));


        // Fires on every change the adapter reports, so each reload ends with the list at row 0.
        mConnectionLogAdapter.registerDataSetObserver(new ListDataObserver());
        mConnectionLogList.setAdapter(mConnectionLogAdapter);
        processTaggedViews((ViewGroup) mConnectionView);

        // Added on each view creation, so a log event triggers a fresh reload.
        setupReceivers.addReceiver(BroadcastEventConstants.LOG_EVENT, logEventReceiver);

        return mConnectionView;
    }

    /**
     * An AsyncTask instance can execute only once, so logUpdate builds a new one for each refresh.
     * logEvents is written in doInBackground and read in onPostExecute, which runs on the main
     * thread after the background work finishes.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ConnectionLogEvent> logEvents;

        @Override
        protected Void doInBackground(Void... arg0) {
            logEvents = getDatabaseWrapper().getConnectionLogEvents(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mConnectionLogAdapter.setData(logEvents);
        }
    }

    private void logUpdate(){
        (new UpdateTask()).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        logUpdate();
    }

    private class ListDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();

            mConnectionLogList.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state,
            boolean isNetworkConnected) {
        super.updateColorsForConnectionStatus(state, isNetworkConnected);
        // Recolours only while the fragment is attached to an activity. Every state other than
        // CONNECTED uses the disconnected colour.
        if (isAdded()) {
            if (state == AppConstants.VpnConnectionState.CONNECTED) {
                mConnectionLogAdapter.updateColor(getProtectedColor(R.color.card_text_connected));
            } else {
                mConnectionLogAdapter.updateColor(getProtectedColor(R.color.card_text_disconnected));
            }
        }
    }

    private BroadcastReceiver logEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logUpdate();
        }
    };
}
