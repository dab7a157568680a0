/*
 * When its view is created, it makes a fresh instance of each of the five button fragments. On
 * each session or connection-status update, updateButton picks one of them and swaps it into the
 * holder container through the child fragment manager. Login validity is checked before connection
 * state. Ping updates are ignored.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments.connectionbuttons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.UpdatedFragment;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;

/**
 * Switches between the login, connect, connecting, connected
 * and disconnecting buttons according to the session and connection state.
 */
public class ConnectButtonManager extends UpdatedFragment
{
	/**
	 * The five fields are replaced with new instances each time onCreateView runs, so instances
	 * from an earlier view are dropped.
	 */
	private LoginButton login;
	private ConnectButton connect;
	private ConnectingButton connecting;
	private ConnectedButton connected;
	private DisconnectingButton disconnecting;
	
	public ConnectButtonManager()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState)
	{
		// No button is placed in the holder here; it stays empty until the first session or status
		// update calls updateButton.
		View view = inflater.inflate(R.layout.connect_button_holder, layoutInWhichIsIncluded, false);
		login = new LoginButton();
		connect = new ConnectButton();
		connecting = new ConnectingButton();
		connected = new ConnectedButton();
		disconnecting = new DisconnectingButton();
		
		return view;
	}

	@Override
	public void ServerPingTimeUpdate(ServerObject s, double t)
	{
		;
	}

	@Override
	public void UserSessionUpdate()
	{
		updateButton();	
	}

	@Override
	protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state)
	{
		updateButton();
	}
	
	private void updateButton(){
		AppConstants.VpnConnectionState state = UserSession.getInstance().getConnectionState();
		
		// The application context is used, so the settings lookup does not depend on an attached
		// activity.
		Context cont= VpnApplication.getInstance().getApplicationContext();
		boolean isLoggedin = UserSettingsWrapper.getInstance(cont).isSessionValid();
		// Examples: an invalid session gives login in any state; a valid session with state null
		// or DISCONNECTED gives connect; RESOLVING or AUTHENTICATING gives connecting.
		if(!isLoggedin)
		{
			updateButtonToFragment(login);
		}
		else if(state!=null && state != AppConstants.VpnConnectionState.DISCONNECTED)
		{
			if(state==AppConstants.VpnConnectionState.CONNECTED)
			{
				updateButtonToFragment(connected);
			}
			else if(state==AppConstants.VpnConnectionState.DISCONNECTING){
				updateButtonToFragment(disconnecting);
			}
			else
			{
				updateButtonToFragment(connecting);
			}
		}
		else
		{
			updateButtonToFragment(connect);
		}
	}
	
	private void updateButtonToFragment(Fragment f)
	{
		// Updates that arrive while this fragment is detached are dropped; the next update after
		// attaching chooses the button again.
		if(this.getActivity()==null || !isAdded())
		{
			return;
		}
		FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
		// replace removes whichever button currently fills the holder, so only one is shown at a
		// time.
		transaction.replace(R.id.connect_button_holder, f);
		transaction.commit();
	}
	
}
