/*
 * Shared base for the connect-state buttons. On session, connection-status and server-list
 * updates, each one reads the targeted server from user settings and passes a label to the
 * subclass's setServerLocationToText. Ping updates are ignored.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments.connectionbuttons;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.UpdatedFragment;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;

public abstract class BaseConnectButton extends UpdatedFragment
{
	
	public BaseConnectButton()
	{
		
	}
	
	protected void UpdateServer()
	{
		UserSettingsWrapper usWrapper = UserSettingsWrapper.getInstance(getActivity());
		com.rallerex.vyprvpn.app.datamodel.model.ServerObject s = usWrapper.getCurrentlyTargettedServer();
		// With no targeted server nothing is written, and the label keeps its previous text.
		if(s==null)
		{
			
		}
		else
		{
			// The fastest-server label is used only while CONNECTING with fastest selected; for
			// example, when CONNECTED with fastest selected the real server name is passed.
			if(usWrapper.getFastestServerSelected() && UserSession.getInstance().getConnectionState() == AppConstants.VpnConnectionState.CONNECTING)
			{
				setServerLocationToText(getActivity().getString(R.string.fastestserver_fastest_server));
			}
			else
			{
				setServerLocationToText(s.getName());
			}
		}
	}
	
	@Override
	public void ServerPingTimeUpdate(ServerObject s, double t)
	{
		
		
	}

	@Override
	public void UserSessionUpdate()
	{
		UpdateServer();
		
	}

	@Override
	protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state)
	{
		UpdateServer();
	}
	
	@Override
	public void ServerListUpdate()
	{
		UpdateServer();
	}
	/**
	 * Each subclass decides whether and how the label is shown.
	 */
	public abstract void setServerLocationToText(String Location);

}
