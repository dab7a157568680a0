/*
 * Shown when the session is not valid. A tap asks the UI controller to reconfigure the activity to
 * the LOGIN screen. Ping and status updates are ignored, so the button stays the same until the
 * manager swaps it out.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments.connectionbuttons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.VpnUiController;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.UpdatedFragment;

public class LoginButton extends UpdatedFragment
{
	public LoginButton()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.connect_button_login, layoutInWhichIsIncluded, false); 
		view.findViewById(R.id.connect_button_login).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				VpnUiController.getInstance().reconfigureActivity(AppConstants.ScreenConfiguration.LOGIN, true, false);
			}
		});
		return view;
	}

	@Override
	public void ServerPingTimeUpdate(ServerObject s, double t)
	{
		
	}

	/**
	 * No colour change here; once a session update finds the session valid, the manager replaces
	 * this button.
	 */
	@Override
	protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state)
	{
		
	}

}
