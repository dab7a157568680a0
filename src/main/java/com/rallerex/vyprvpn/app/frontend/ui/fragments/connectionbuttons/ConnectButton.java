/*
 * The button shown when logged in but disconnected. Tapping the main area logs the action and
 * dispatches UI_CONNECT. Tapping the location area opens ServerSelectActivity. The server label
 * shows the fastest-server string whenever that setting is on, and otherwise shows the name the
 * base class passes.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments.connectionbuttons;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ServerSelectActivity;
import com.rallerex.vyprvpn.app.service.log.LogHelper;

public class ConnectButton extends BaseConnectButton
{
	
	private TextView server;
	/**
	 * Assigned only in onResume, so the connect click handler depends on the fragment having been
	 * resumed before the tap.
	 */
	private LogHelper mLogger;
	
	public ConnectButton()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.connect_button_connect, layoutInWhichIsIncluded, false); 
		view.findViewById(R.id.connect_button_connect_doconnect).setOnClickListener(new View.OnClickListener()
		{
			
			// The log entry's source is "fastest server" when that setting is on, and "connect
			// button" otherwise.
			@Override
			public void onClick(View v)
			{
                // Log the connect action
                mLogger.logAction("connect",
                        (UserSettingsWrapper.getInstance(getActivity()).getFastestServerSelected() ? "fastest server" : "connect button"));

				dispatchUiEvent(AppConstants.UiEventType.UI_CONNECT, null);
			}
		});
		view.findViewById(R.id.connect_button_connect_location).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ServerSelectActivity.class);
				startActivity(intent);
			}
		});
		// server is assigned only here, so setServerLocationToText needs the view to have been
		// created first.
		server = (TextView)view.findViewById(R.id.connect_button_target_server);
		
		
		
		return view;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		mLogger = LogHelper.getInstance(getActivity());
	}
	
	@Override
	public void setServerLocationToText(String Location)
	{
		// The setting is checked again here, independently of the base class, so the fastest label
		// shows in every connection state, not only while CONNECTING.
		if(UserSettingsWrapper.getInstance(getActivity()).getFastestServerSelected()){
			server.setText(R.string.fastestserver_fastest_server);
		}
		else
		{
			server.setText(Location);
		}
		
	}
}
