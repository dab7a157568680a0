/*
 * A fixed disconnecting indicator with no click handling. It ignores ping and status updates, so
 * it changes only when the manager swaps it out for another button.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments.connectionbuttons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.UpdatedFragment;

public class DisconnectingButton extends UpdatedFragment
{
	public DisconnectingButton()
	{
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup v, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.connect_button_disconnecting, v, false);
		return view;
		
	}

	@Override
	public void ServerPingTimeUpdate(ServerObject s, double t)
	{
	
		
	}

	/**
	 * Left empty; the display changes only when the manager replaces this fragment.
	 */
	@Override
	protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state) {
		
		
	}

}
