/*
 * The button shown while connected. A tap logs a disconnect action and dispatches UI_DISCONNECT.
 * It inherits the base server-label updates but ignores the label.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments.connectionbuttons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.service.log.LogHelper;

public class ConnectedButton extends BaseConnectButton
{
	
	public ConnectedButton()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.connect_button_connected, layoutInWhichIsIncluded, false);
		
		view.findViewById(R.id.connect_button_disconnect).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
                LogHelper.getInstance(getActivity()).logAction("disconnect", "disconnect button"); 
				dispatchUiEvent(AppConstants.UiEventType.UI_DISCONNECT, null);
			}
		});
		return view;
	}

	/**
	 * Left empty on purpose, so the base class's server updates have no visible effect on this
	 * button.
	 */
	@Override
	public void setServerLocationToText(String Location)
	{
		
		
	}

}
