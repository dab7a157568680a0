/*
 * Shows the home screen speed readout: a bar graph plus upload and download figures, with arrow
 * icons whose color follows session and VPN state. The fragment owns one TrafficUpdater worker
 * thread. onResume creates and starts it, and onStop stops it, unregisters it and drops it, so
 * each visible period gets a fresh thread. Once a second the worker smooths the newest speed
 * sample and pushes it into the static graph renderer, then posts the formatted text to the UI
 * thread. The sample comes from the VPN byte-count broadcast when connected and from device-wide
 * TrafficStats counters otherwise.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.Settings;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.frontend.ui.custom.graph.BandwidthGraph;
import com.rallerex.vyprvpn.app.frontend.ui.custom.graph.GraphView;

/**
 * Displays a horizontal bar graph on the app's home screen, and reflects the speed of the
 * users data transfer.  Also notifies user of current VPN state with a colored graph.
 */
public class SpeedGraphFragment extends StateBasedColorChangingFragment {

	/**
	 * Worker for the current visible period. It is null before the first onResume and after
	 * onStop, which is why every use checks it.
	 */
	private TrafficUpdater mTrafficUpdater;
	private boolean fromSavedInstanceState;
	/**
	 * Host activity, set in onAttach and again in onCreateView. The worker checks it for null
	 * before posting text, and updater calls use it as the Context.
	 */
	public FragmentActivity activity;
	public ImageView dataTransferDownArrow;
	public ImageView dataTransferUpArrow;
	public TextView dataTransferDownKb;
	public TextView dataTransferUpKb;
	/**
	 * Static, so every fragment instance and updater share one renderer. Samples keep collecting
	 * in it across view recreations, and each new GraphView just draws from it.
	 */
	private static BandwidthGraph mSourceGraphRenderer = new BandwidthGraph();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_speed_graph, layoutInWhichIsIncluded, false);

		GraphView graphView = (GraphView) view.findViewById(R.id.graph);
		graphView.setSourceGraphRenderer(mSourceGraphRenderer);

		dataTransferUpKb = (TextView) view.findViewById(R.id.data_transfer_up_kb);
		dataTransferDownKb = (TextView) view.findViewById(R.id.data_transfer_down_kb);
		dataTransferDownArrow = (ImageView) view.findViewById(R.id.data_transfer_down_arrow);
		dataTransferUpArrow = (ImageView) view.findViewById(R.id.data_transfer_up_arrow);

		dataTransferDownKb.setTypeface(Settings.typeFace_robotoLight);
		dataTransferUpKb.setTypeface(Settings.typeFace_robotoLight);

		// Registers this layout's tagged card views with the base class so later connection-state
		// changes recolor them.
		processTaggedViews((ViewGroup) view);

		// When the view is restored from saved state, onResume still creates and starts the
		// updater if none exists.
		fromSavedInstanceState = savedInstanceState != null;
		// Needs the arrow views found above, so it must stay after the findViewById calls.
		configureTrafficArrow();
		setupReceivers.addReceiver(BroadcastEventConstants.USER_SESSION_UPDATE, userSessionReceiver);

		return view;
	}

	/**
	 * The updater may be null between onStop and the next onResume, hence the guard before
	 * recoloring the bars.
	 */
	private BroadcastReceiver userSessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			configureTrafficArrow();
			if (mTrafficUpdater != null) mTrafficUpdater.configureGraphBarColor(activity);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on a fresh start, or on a restored view with no worker. After onStop the field is
		// null, so coming back from the background always takes this branch.
		if (!fromSavedInstanceState || mTrafficUpdater == null) {
			configureTrafficArrow();

			if(mTrafficUpdater == null) {
				mTrafficUpdater = new TrafficUpdater();
			}
			// Bar colors and the connected flag are set before the thread starts, so the first
			// tick reads from the right source.
			mTrafficUpdater.configureGraphBarColor(activity);
			mTrafficUpdater.connectionStateUpdate(activity);
			mTrafficUpdater.setVisibleFragment(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mTrafficUpdater != null) {
			// Interrupts the loop and unregisters the byte-count receiver. Clearing the fragment
			// makes pending UI posts skip the text views. A finished Thread cannot run again, so
			// the reference is dropped and onResume builds a new one.
			mTrafficUpdater.stopThread();
			mTrafficUpdater.setVisibleFragment(null);
			// Destroy the reference
			mTrafficUpdater = null;
		}
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state, boolean isNetworkConnected) {
		super.updateColorsForConnectionStatus(state, isNetworkConnected);
		// The base class has already recolored the tagged card views; here the arrows and the
		// worker's source and bar colors follow.
		configureTrafficArrow();
		if (mTrafficUpdater != null) {
			mTrafficUpdater.connectionStateUpdate(activity);
		}
	}

	/**
	 * Configure arrow colors
	 */
	private void configureTrafficArrow() {
		AppConstants.VpnConnectionState state = getBusinessLogic().getUserSession().getConnectionState();
		boolean connection_session_style_to_set = getUserSettingsWrapper().isSessionValid();

		// No valid session gives grey arrows. A valid session that is CONNECTED gives blue, and a
		// valid session in any other state, null included, gives red.
		if (connection_session_style_to_set) {
			if (state != null && state == AppConstants.VpnConnectionState.CONNECTED) {
				dataTransferDownArrow.setImageResource(R.drawable.blue_down);
				dataTransferUpArrow.setImageResource(R.drawable.blue_up);
			} else {
				dataTransferDownArrow.setImageResource(R.drawable.red_down);
				dataTransferUpArrow.setImageResource(R.drawable.red_up);
			}
		} else {
			dataTransferDownArrow.setImageResource(R.drawable.grey_down);
			dataTransferUpArrow.setImageResource(R.drawable.grey_up);
		}
	}

	/** Calculates bandwidth for our bw graph thread
	 */
	public static class TrafficUpdater extends Thread {
		private Long lastVpnUploadSpeed = Long.valueOf(0);
		private Long lastVpnDownloadSpeed = Long.valueOf(0);
		private Long lastIspUploadSpeed = Long.valueOf(0);
		private Long lastIspDownloadSpeed = Long.valueOf(0);
		public Long injectedUploadSpeed = Long.valueOf(0);
		public Long injectedDownloadSpeed = Long.valueOf(0);
		/**
		 * Previous TrafficStats totals and the elapsed-realtime time they were read; a zero
		 * timestamp means there is no baseline yet.
		 */
		private Long mLastRecordedTrafficDown = Long.valueOf(0);
		private Long mLastRecordedTrafficUp = Long.valueOf(0);
		private Long mLastRecordedTrafficTimestamp = Long.valueOf(0);

		/**
		 * Written on the UI thread and read by the worker every tick.
		 */
		private volatile SpeedGraphFragment visibleFragment = null;
		private boolean isVpnConnected = false;

		/** callback that handles byte count updates*/
		private BroadcastReceiver mUpdateGraphReceiver = new BroadcastReceiver() {
			public void onReceive(Context ctx, Intent i) {
				// Only stores the latest VPN speeds; the worker smooths them on its next tick.
				lastVpnDownloadSpeed = getBusinessLogic().getUserSession().currentSpeedDown;
				lastVpnUploadSpeed = getBusinessLogic().getUserSession().currentSpeedUp;
			}
		};

		/**
		 * Registered at construction, so the receiver is live before the thread starts; stopThread
		 * removes it.
		 */
		public TrafficUpdater() {
			LocalBroadcastManager.getInstance(VpnApplication.getInstance().getApplicationContext()).registerReceiver(mUpdateGraphReceiver,
					new IntentFilter(BroadcastEventConstants.CMD_VPN_BYTECOUNT_SPEED));
		}

		private synchronized void stopThread() {
			interrupt();
			if (mUpdateGraphReceiver != null)
				LocalBroadcastManager.getInstance(VpnApplication.getInstance().getApplicationContext()).unregisterReceiver(mUpdateGraphReceiver);
		}

		public void setVisibleFragment(SpeedGraphFragment value) {
			visibleFragment = value;
			// A new instance is in NEW state, so the first non-null fragment starts it. Later
			// calls while it runs only swap the fragment.
			if (!this.isAlive() && visibleFragment != null && (this.getState() == Thread.State.NEW
					|| this.isInterrupted())) {
				this.start();
			}
		}

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				// Paced to one tick per second by subtracting work time from 1000 ms. For example,
				// a 150 ms tick sleeps 850 ms, and a tick of 1000 ms or more does not sleep.
				long start = SystemClock.elapsedRealtime();
				calculateNextInjectedValues();
				mSourceGraphRenderer.addValues(injectedUploadSpeed, injectedDownloadSpeed);
				// Read once into a local so the checks and the post use the same fragment even if
				// onStop clears the field mid-tick.
				final SpeedGraphFragment fragment = visibleFragment;
				if (fragment != null && fragment.isAdded() && fragment.activity != null) {
					final String speedUp = Utils.formatTrafficString(injectedUploadSpeed);
					final String speedDown = Utils.formatTrafficString(injectedDownloadSpeed);
					fragment.runOnUiThread(new Runnable() {
						public void run() {
							// Re-read on the UI thread, so if onStop cleared the field after
							// posting, no text is written.
							if (visibleFragment != null) {
								visibleFragment.dataTransferUpKb.setText(speedUp);
								visibleFragment.dataTransferDownKb.setText(speedDown);
							}
						}
					});
				}
				long end = SystemClock.elapsedRealtime();
				long sleepfor = 1000-(end-start);
				if (sleepfor > 0) {
					try {
						Thread.sleep(sleepfor);
					} catch (InterruptedException e) {
						// sleep clears the interrupted flag when it throws. This code runs on this
						// thread, so setting the flag again ends the while loop.
						this.interrupt();
					}
				}
			}
		}

		private void calculateNextInjectedValues() {
			// value smoothing
			if (isVpnConnected) {
				injectedUploadSpeed = Long.valueOf((injectedUploadSpeed + lastVpnUploadSpeed) / 2);
				injectedDownloadSpeed = Long.valueOf((injectedDownloadSpeed + lastVpnDownloadSpeed) / 2);
			} else {
				calculateIspSpeeds();
				injectedUploadSpeed = Long.valueOf((injectedUploadSpeed + lastIspUploadSpeed) / 2);
				injectedDownloadSpeed = Long.valueOf((injectedDownloadSpeed + lastIspDownloadSpeed) / 2);
			}
		}

		private void calculateIspSpeeds() {
			long lastSampleTime = mLastRecordedTrafficTimestamp;
			long elapsedTime = SystemClock.elapsedRealtime() - lastSampleTime;
			long currentTotalTrafficDown = TrafficStats.getTotalRxBytes();
			long currentTtoalTrafficUp = TrafficStats.getTotalTxBytes();
			mLastRecordedTrafficTimestamp = SystemClock.elapsedRealtime();

			// When the stored timestamp is 0, this call only records baseline totals, because
			// otherwise the difference would be every byte counted since boot. The previous ISP
			// speeds stay as they were until the next tick.
			if (elapsedTime > 0 && lastSampleTime > 0) {

				Long diffTrafficDown = currentTotalTrafficDown - mLastRecordedTrafficDown;
				Long diffTrafficUp = currentTtoalTrafficUp - mLastRecordedTrafficUp;

				// Converts to bytes per second: 50,000 bytes over 500 ms gives 50,000 * 1000 / 500
				// = 100,000.
				lastIspDownloadSpeed = diffTrafficDown * 1000 / elapsedTime;
				lastIspUploadSpeed = diffTrafficUp * 1000 / elapsedTime;
			}

			mLastRecordedTrafficDown = currentTotalTrafficDown;
			mLastRecordedTrafficUp = currentTtoalTrafficUp;
		}

		/**
		 * Configure bar colors
		 */
		private void configureGraphBarColor(Context context) {
			Logger.v("user session", "configuring graph color");
			AppConstants.VpnConnectionState state = getBusinessLogic().getUserSession().getConnectionState();
			boolean conState = VpnApplication.getInstance().getUserSettingsWrapper().isSessionValid();

			mSourceGraphRenderer.setColorStyles(conState, state, context);
		}

		public void connectionStateUpdate(Context context) {
			final AppConstants.VpnConnectionState state = getBusinessLogic().getUserSession().getConnectionState();
			// Any state other than CONNECTED switches back to TrafficStats sampling. Zeroing the
			// timestamp makes the next sample set a new baseline instead of measuring against
			// totals read before the connected period.
			if (state == AppConstants.VpnConnectionState.CONNECTED) {
				isVpnConnected = true;
			} else {
				isVpnConnected = false;
				mLastRecordedTrafficTimestamp = Long.valueOf(0);
			}
			configureGraphBarColor(context);
		}
	}
}
