/*
 * Lets the user choose among three VPN protocols and shows, for each, whether its port is picked
 * automatically or manually. onCreate looks up the views, routes a tap on a protocol bar to its
 * radio and a tap on a port row to the matching port screen. onResume redraws everything from the
 * shared settings, and onCheckedChanged writes the chosen protocol back. Changing protocol while
 * the connection is not DISCONNECTED shows a snackbar, and the first choice of CHAMELEON records a
 * start time in prefs.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants.ConnectionState;
import com.rallerex.vyprvpn.app.common.VpnConstants.PortProtocol;
import debug.log.DebugLog;

public class SettingsProtocolActivity extends SettingsDrillDownActivity implements RadioButton.OnCheckedChangeListener
{
	//protocol types
	private RadioButton chameleonRadio;
	private RadioButton openVpn256Radio;
	private RadioButton openVpn160Radio;
	/**
	 * These groups contain the three radios; onCheckedChanged clears all three before it reads
	 * which radio is checked.
	 */
	private RadioGroup chameleonRadioGroup;
	private RadioGroup openVpn256RadioGroup;
	private RadioGroup openVpn160RadioGroup;

	//bars
	private RelativeLayout chameleonBar;
	private RelativeLayout openVpn256Bar;
	private RelativeLayout openVpn160Bar;

	//views
	private TextView chameleonText;
	private View chameleonPortConfig;
	private TextView chameleonPortType;
	private View openVpn256PortConfig;
	private TextView openVpn256PortType;
	private View openVpn160PortConfig;
	private TextView openVpn160PortType;
	private View parentLayout;
	private View chameleonPortConfigure;
	private TextView chameleonPortTypeLabel;

	/**
	 * Every view field is assigned here, and onResume later uses them all without null checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		final ActionBar supportActionBar = getSupportActionBar();
		if(supportActionBar != null)
		{
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(false);
			supportActionBar.setDisplayShowTitleEnabled(true);
		}
		chameleonBar = findViewById(R.id.chameleon_bar);
		openVpn256Bar = findViewById(R.id.openvpn256_bar);
		openVpn160Bar = findViewById(R.id.openvpn160_bar);
		parentLayout = findViewById(R.id.parentLayout);

		chameleonRadio = findViewById(R.id.radiobutton_chameleon);
		openVpn256Radio = findViewById(R.id.radiobutton_256);
		openVpn160Radio = findViewById(R.id.radiobutton_160);

		chameleonRadioGroup = findViewById(R.id.radiogroup_chameleon);
		openVpn256RadioGroup = findViewById(R.id.radiogroup_256);
		openVpn160RadioGroup = findViewById(R.id.radiogroup_160);

		chameleonText = findViewById(R.id.chameleonText);

		chameleonPortConfig = findViewById(R.id.chameleonPortConfig);
		// Each port row opens the port screen for its own protocol. Coming back from that screen
		// runs onResume again, which rewrites the port labels.
		chameleonPortConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(SettingsProtocolActivity.this, SettingsPortChameleonActivity.class);
				startActivity(intent);
			}
		});

		openVpn256PortConfig = findViewById(R.id.openVpnPortConfig);
		openVpn256PortConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(SettingsProtocolActivity.this, SettingsPortVpn256Activity.class);
				startActivity(intent);
			}
		});

		openVpn160PortConfig = findViewById(R.id.openVpn160PortConfig);
		openVpn160PortConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(SettingsProtocolActivity.this, SettingsPortVpn160Activity.class);
				startActivity(intent);
			}
		});

		openVpn256PortType = findViewById(R.id.openVpnPortType);
		openVpn160PortType = findViewById(R.id.openVpn160PortType);
		chameleonPortType = findViewById(R.id.chameleonPortType);
		chameleonPortTypeLabel = findViewById(R.id.chameleonPortTypeLabel);

		// This activity is the single listener for all three radios, so every check change on any
		// of them lands in onCheckedChanged.
		chameleonRadio.setOnCheckedChangeListener(this);
		openVpn256Radio.setOnCheckedChangeListener(this);
		openVpn160Radio.setOnCheckedChangeListener(this);
		// A tap anywhere on a bar checks its radio, so it goes through the same listener as a
		// direct tap on the radio.
		chameleonBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chameleonRadio.setChecked(true);
			}
		});

		openVpn256Bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVpn256Radio.setChecked(true);
			}
		});
		openVpn160Bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVpn160Radio.setChecked(true);
			}
		});

		chameleonPortConfigure = findViewById(R.id.chameleon_port_configure);
	}

	/**
	 * Restore the state of protocols and ports from the saved settings
	 *
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String protocolPortText;

		// CHAMELEON is available only when the settings list it among the enabled protocols.
		// Otherwise its row is disabled, its port controls are hidden with GONE and the label
		// switches to settings_port_pro_only.
		final boolean isChameleonSectionEnabled = VpnApplication.getInstance().settings.getEnabledProtocols().contains(PortProtocol.CHAMELEON);
		chameleonBar.setEnabled(isChameleonSectionEnabled);
		chameleonText.setEnabled(isChameleonSectionEnabled);
		chameleonRadio.setEnabled(isChameleonSectionEnabled);
		chameleonPortConfigure.setEnabled(isChameleonSectionEnabled);
		chameleonPortConfig.setEnabled(isChameleonSectionEnabled);
		chameleonPortTypeLabel.setEnabled(isChameleonSectionEnabled);

		if(isChameleonSectionEnabled) {
			chameleonPortConfig.setVisibility(View.VISIBLE);
			chameleonPortType.setVisibility(View.VISIBLE);
			chameleonPortTypeLabel.setText(R.string.settings_port_port);
		} else {
			chameleonPortConfig.setVisibility(View.GONE);
			chameleonPortType.setVisibility(View.GONE);
			chameleonPortTypeLabel.setText(R.string.settings_port_pro_only);
		}

		// Any stored protocol other than CHAMELEON or OPENVPN256 checks the OPENVPN160 radio
		// through the default branch. Checking a radio here can fire onCheckedChanged.
		PortProtocol protocol = VpnApplication.getInstance().settings.getProtocol();
		DebugLog.log("PROTOCOL " + protocol.toString());

		//check the radio button of the selected protocol
		switch(protocol)
		{
			case CHAMELEON:
				chameleonRadio.setChecked(true);
				break;
			case OPENVPN256:
				openVpn256Radio.setChecked(true);
				break;
			default:
				openVpn160Radio.setChecked(true);
				break;
		}

		//put names on the ports to display what kind of port it is. Either automatic or manual
		if(VpnApplication.getInstance().settings.isManualPort(PortProtocol.CHAMELEON))
		{
			// The label is the manual or automatic string, with the port appended in parentheses
			// only when it is 0 or more. For example, manual port 8080 gives "<manual text>
			// (8080)", while a negative value leaves the bare text. The same pattern repeats for
			// OPENVPN256 and OPENVPN160.
			protocolPortText = getString(R.string.settings_port_manual);
			if(VpnApplication.getInstance().settings.getManualPort(PortProtocol.CHAMELEON) >= 0)
			{
				protocolPortText += " (" + VpnApplication.getInstance().settings.getManualPort(PortProtocol.CHAMELEON) + ")";
			}
		}
		else
		{
			protocolPortText = getString(R.string.settings_port_automatic);
			if(VpnApplication.getInstance().settings.getAutoPort(PortProtocol.CHAMELEON) >= 0)
			{
				protocolPortText += " (" + VpnApplication.getInstance().settings.getAutoPort(PortProtocol.CHAMELEON) + ")";
			}
		}
		chameleonPortType.setText(protocolPortText);

		if(VpnApplication.getInstance().settings.isManualPort(PortProtocol.OPENVPN256))
		{
			protocolPortText = getString(R.string.settings_port_manual);
			if(VpnApplication.getInstance().settings.getManualPort(PortProtocol.OPENVPN256) >= 0)
			{
				protocolPortText += " (" + VpnApplication.getInstance().settings.getManualPort(PortProtocol.OPENVPN256) + ")";
			}
		}
		else
		{
			protocolPortText = getString(R.string.settings_port_automatic);
			if(VpnApplication.getInstance().settings.getAutoPort(PortProtocol.OPENVPN256) >= 0)
			{
				protocolPortText += " (" + VpnApplication.getInstance().settings.getAutoPort(PortProtocol.OPENVPN256) + ")";
			}

		}
		openVpn256PortType.setText(protocolPortText);

		if(VpnApplication.getInstance().settings.isManualPort(PortProtocol.OPENVPN160))
		{
			protocolPortText = getString(R.string.settings_port_manual);
			if(VpnApplication.getInstance().settings.getManualPort(PortProtocol.OPENVPN160) >= 0)
			{
				protocolPortText += " (" + VpnApplication.getInstance().settings.getManualPort(PortProtocol.OPENVPN160) + ")";
			}
		}
		else
		{
			protocolPortText = getString(R.string.settings_port_automatic);
			if(VpnApplication.getInstance().settings.getAutoPort(PortProtocol.OPENVPN160) >= 0)
			{
				protocolPortText += " (" + VpnApplication.getInstance().settings.getAutoPort(PortProtocol.OPENVPN160) + ")";
			}

		}
		openVpn160PortType.setText(protocolPortText);
	}


	//This handles the listener for the radio buttons.
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Both arguments are ignored, and the choice comes from the current radio states. The
		// radios are tested in the order CHAMELEON, then OPENVPN256, and any other state stores
		// OPENVPN160.
		chameleonRadioGroup.clearCheck();
		openVpn256RadioGroup.clearCheck();
		openVpn160RadioGroup.clearCheck();
		if(chameleonRadio.isChecked())
		{
			// This comparison has to run before setProtocol. Afterwards the stored protocol
			// already equals the new one, and the notice would never show.
			if(VpnApplication.getInstance().settings.getProtocol() != PortProtocol.CHAMELEON)
			{
				showProtocolChangeNotice();
			}
			VpnApplication.getInstance().settings.setProtocol(PortProtocol.CHAMELEON);

			//This is the chameleon start time
			if(VpnApplication.getInstance().settings.prefs.getLong("ChameleonStartTime", 0L) == 0L)
			{
				// The time is written only while the stored value is 0. The time of the first
				// CHAMELEON selection is kept, and later selections do not overwrite it.
				VpnApplication.getInstance().settings.prefs.putLong("ChameleonStartTime", System.currentTimeMillis());
			}
		}
		else if(openVpn256Radio.isChecked())
		{
			if(VpnApplication.getInstance().settings.getProtocol() != PortProtocol.OPENVPN256)
			{
				showProtocolChangeNotice();
			}
			VpnApplication.getInstance().settings.setProtocol(PortProtocol.OPENVPN256);



		}
		else // openVpn160Radio.isChecked()
		{
			if(VpnApplication.getInstance().settings.getProtocol() != PortProtocol.OPENVPN160)
			{
				showProtocolChangeNotice();
			}
			VpnApplication.getInstance().settings.setProtocol(PortProtocol.OPENVPN160);
		}
	}

	//displays snack bar message
	private void showProtocolChangeNotice()
	{
		// The notice shows only while the connection state is anything but DISCONNECTED and no
		// snackbar is already up, so repeated switches do not stack notices.
		if(VpnApplication.getInstance().accountController.connectionMonitor.state != ConnectionState.DISCONNECTED &&
				!isSnackbarShown())
		{
			showSnackbar(parentLayout, R.string.settings_protocol_notification);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue;
		switch (item.getItemId()) {
			// The up arrow closes this screen; every other item goes to the superclass.
			case android.R.id.home:
				finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
}
