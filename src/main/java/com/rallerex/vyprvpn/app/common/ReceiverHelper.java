package com.rallerex.vyprvpn.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A helper class to register and deregister receivers.
 * Use this in place of using register and deregister manually.
 * <p>
 * ex:
 * <pre>
 * <code>
 * ReceiverHelper receiverHelper = new ReceiverHelper(this.getActivity());
 * receiverHelper.addReceiver("event constant", receiver);
 * receiverHelper.registerReceivers();
 *
 * // in onDestroy or other breakpoint function
 * receiverHelper.deregisterReceivers();
 *
 * </code>
 * </pre>
 */
public class ReceiverHelper {
    private static class ReceiverPair {
        public final String broadcastConstant;
        public final BroadcastReceiver receiver;

        public ReceiverPair(String broadcastConstant, BroadcastReceiver receiver) {
            this.broadcastConstant = broadcastConstant;
            this.receiver = receiver;
        }
    }

    private final Context context;
    private final ArrayList<ReceiverPair> receiverPairs = new ArrayList<>();

    public ReceiverHelper(Context context) {
        this.context = context;
    }

    public void addReceiver(String broadcastConstant, BroadcastReceiver receiver) {
        removeReceiver(broadcastConstant);
        receiverPairs.add(new ReceiverPair(broadcastConstant, receiver));
    }

    public void removeReceiver(String broadcastConstant) {
        for (Iterator<ReceiverPair> iter = receiverPairs.iterator(); iter.hasNext();) {
            ReceiverPair receiverPair = iter.next();
            if (receiverPair.broadcastConstant.equals(broadcastConstant)) {
                iter.remove();
            }
        }
    }

    public void registerReceivers() {
        for (ReceiverPair receiverPair : receiverPairs) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiverPair.receiver, new IntentFilter(receiverPair.broadcastConstant));
        }
    }

    public void deregisterReceivers() {
        for (ReceiverPair receiverPair : receiverPairs) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverPair.receiver);
        }
    }
}
