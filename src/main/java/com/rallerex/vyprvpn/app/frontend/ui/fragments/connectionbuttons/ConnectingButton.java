/*
 * The button the manager shows for connection states other than connected, disconnecting and
 * disconnected. It shows the target server through the base class and a label for the current
 * step, read from UserSession. The busy area is coloured red when CONNECTED and yellow otherwise.
 * A cancel tap logs a disconnect action and dispatches UI_DISCONNECT. Session and status updates
 * run the base server update first and then refresh the step label.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments.connectionbuttons;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;
import com.rallerex.vyprvpn.app.service.log.LogHelper;

public class ConnectingButton extends BaseConnectButton
{
	

	private TextView server;
	private ViewGroup group;
    /**
     * Set in onAttach; updateText and the colour update read strings and colours through it, so
     * both need the fragment to have been attached.
     */
    private Activity parent;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        parent = activity;
    }
    
    public ConnectingButton()
    {
    	
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.connect_button_connecting, layoutInWhichIsIncluded, false); 
		view.findViewById(R.id.connect_button_busy_cancel).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
                LogHelper.getInstance(getActivity()).logAction("disconnect", "disconnect button");
				dispatchUiEvent(AppConstants.UiEventType.UI_DISCONNECT, null);
			}
		});

		server = (TextView)view.findViewById(R.id.connect_button_target_server);
		// group is assigned only here, so colour updates need the view to exist.
		group = (ViewGroup)view.findViewById(R.id.connect_button_busy);
		
		return view;
	}
	
	@Override
	public void UserSessionUpdate()
	{
		super.UserSessionUpdate();
		updateText();
	}

	@Override
	protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state)
	{
		super.updateColorsForConnectionStatus(state);
        // Only CONNECTED gives red; every other state, including the connecting steps, gives
        // yellow.
        if (state == AppConstants.VpnConnectionState.CONNECTED)
        {
            group.setBackgroundColor(this.parent.getResources().getColor(R.color.connect_button_red));
        }
        else
        {
            group.setBackgroundColor(this.parent.getResources().getColor(R.color.connect_button_yellow));
        }
        updateText();
	}

	/**
	 * updates text on the button.
	 */
	private void updateText(){
		AppConstants.VpnConnectionState state = UserSession.getInstance().getConnectionState();
		String connectionState = "";
		switch(state)
		{
		case CONNECTING:
			connectionState = parent.getString(R.string.btn_connecting_label);
			break;
		case RESOLVING:
			connectionState = parent.getString(R.string.btn_resolving_label);
			break;
		case AUTHENTICATING:
			connectionState = parent.getString(R.string.btn_authenticating_label);
			break;
		case CONFIGURING:
			connectionState = parent.getString(R.string.btn_configuring_label);
			break;
		case ASSIGNING_IP:
			connectionState = parent.getString(R.string.btn_assigning_ip_label);
			break;
		// States without a label of their own, such as CONNECTED, show the connecting label.
		default:
			connectionState = parent.getString(R.string.btn_connecting_label);
			break;
		}

		if(isAdded()){//check this first
			((TextView)getView().findViewById(R.id.connect_state)).setText(connectionState);
		}
		
	}

	@Override
	public void setServerLocationToText(String Location)
	{
		// Unlike ConnectButton, this shows exactly the label the base class passes, including the
		// fastest-server label while CONNECTING.
		server.setText(Location);
		
	}
	
}
