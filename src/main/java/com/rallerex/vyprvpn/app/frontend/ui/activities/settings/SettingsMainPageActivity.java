/*
 * Main settings hub. onCreate wires each row to start its sub-page, the logout button to a dialog,
 * and, for free accounts, either a data-usage gauge or an upgrade section. onResume refreshes the
 * protocol and DNS labels from appSettings each time the screen returns. The gauge is filled by a
 * runnable delayed by 500 ms that loads usageBytes. The gauge's ProgressListener callback,
 * onProgressChanged, scales those bytes for the "used" label. onSaveInstanceState stores the first
 * element so that the next onCreate can show it at once. hideSections hides the per-app,
 * notification and more-products rows together with their separators.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.activities.AutoConnectActivity;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.common.analytics.events.AnalyticsEvent;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.common.util.Fonts;
import com.rallerex.vyprvpn.app.common.util.UsageCalculator;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.frontend.ui.activities.DNSActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.LogoutDialog;
import com.rallerex.vyprvpn.app.frontend.ui.custom.ArcProgressView;

/**
 * Main settings screen.
 */
public class SettingsMainPageActivity extends SettingsDrillDownActivity implements ArcProgressView.ProgressListener {
    // DNS selected
    private TextView dnsValue;
    // Protocol selected
    private TextView protocolValue;
    /**
     * Filled by UsageCalculator.getUsage inside the delayed runnable and null until then. Element
     * 1 is the gauge's target progress. Element 0 is scaled by progress/element 1 for the label
     * and is saved under "remaining_usage".
     */
    private long[] usageBytes;

    // Bars that may be hidden
    private View perAppBarSeparator;
    /**
     * These rows and separators are kept as fields only so that hideSections can hide them.
     */
    private LinearLayout perAppBar;
    private View notificationBarSeparator;
    private View notificationBar;
    private View moreProductsSeparator;
    private View moreProductsBar;

    // Data meter
    private ArcProgressView usageProgressView;
    /**
     * Labels of the data meter, written by updateSpaceUsed and by the delayed runnable.
     */
    private TextView spaceUsedValue;
    private TextView spaceMaxValue;
    private TextView spaceUsedUnit;
    private Button upgradeButton;
    private View usageLayout;

    static {
        // Runs once when the class loads, before any instance inflates its layout, and turns on
        // AppCompat loading of vector drawables from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main_page);
        // initialize the usage meter elements
        View freeAccountSection = findViewById(R.id.settings_free_account_section);
        usageProgressView = (ArcProgressView) findViewById(R.id.settings_usage_progress_view);
        spaceUsedValue = (TextView) findViewById(R.id.settings_free_account_space_used);
        spaceMaxValue = (TextView) findViewById(R.id.settings_free_account_space_max);

        upgradeButton = (Button) findViewById(R.id.settings_account_upgrage_button);

        spaceUsedUnit = (TextView) findViewById(R.id.settings_free_account_space_used_unit);
        TextView spaceRemainingValue = (TextView) findViewById(R.id.settings_free_account_space_remaining);
        usageLayout = findViewById(R.id.usage_layout);

        // Typefaces are set only when the inflated layout contains these views.
        if (spaceUsedUnit != null) {
            spaceUsedUnit.setTypeface(Fonts.unitTypeface);
        }

        if (spaceRemainingValue != null) {
            spaceRemainingValue.setTypeface(Fonts.labelTypeface);
        }


        // The upgrade button is optional in the layout, so its listener is attached only when it
        // exists.
        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(upgradeClickListener);
        }

        protocolValue = (TextView) findViewById(R.id.settings_protocol_value);
        // Each row below starts its own settings sub-page with an explicit Intent and does nothing
        // else.
        findViewById(R.id.settings_protocol_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Provide protocol sub-page
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsProtocolActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);

            }
        });


        dnsValue = (TextView) findViewById(R.id.settings_dns_value);
        findViewById(R.id.settings_dns_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, DNSActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_autoconnect_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this,
                        AutoConnectActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        // Cast to LinearLayout, and kept together with its separator for hideSections.
        perAppBar = (LinearLayout) findViewById(R.id.settings_per_app_bar);
        perAppBarSeparator = findViewById(R.id.settings_per_app_bar_separator);
        perAppBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsPerAppActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        notificationBar = findViewById(R.id.settings_notification_bar);
        notificationBarSeparator = findViewById(R.id.settings_notification_bar_separator);
        notificationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this,
                        SettingsSoundAndNotificationsActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_reporting_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsReportingActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_spread_the_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsSpreadTheWordActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.settings_vyprforbusiness).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this,
                        SettingsVyprVPNForBusinessActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_help_improve).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this,
                        SettingsHelpImproveVyprActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_apps_devs_progs).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsVyprAppsActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        moreProductsBar = findViewById(R.id.settings_more_products);
        moreProductsSeparator = findViewById(R.id.settings_more_products_separator);
        moreProductsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsMoreAppsActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_takeback).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this,
                        SettingsTakeBackYourInternetActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_forums).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsForumActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsAccountActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);
            }
        });


        findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsAboutActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);

            }
        });


        findViewById(R.id.settings_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsMainPageActivity.this, SettingsHelpActivity.class);
                SettingsMainPageActivity.this.startActivity(intent);

            }
        });


        findViewById(R.id.settings_logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Shows the logout dialog as a fragment, tagged with LogoutDialog.TAG.
                LogoutDialog.newInstance().show(getSupportFragmentManager(), LogoutDialog.TAG);
            }
        });

        // Three cases. A free account with the usage meter enabled shows the gauge and hides the
        // upsell section. A free account without the meter shows the upsell section, which opens
        // the upgrade screen when tapped, and hides the gauge. A paid account hides both.
        if (VpnApplication.getInstance().appSettings.isFreeAccount()) {
            if (DeviceUtils.isUsageMeterEnabled(this)) {
                usageLayout.setVisibility(View.VISIBLE);

                // Set free data meter minimum
                ((TextView) findViewById(R.id.settings_free_account_space_min))
                        .setText(String.format("0 %s", getString(R.string.settings_data_size_mb)));

                freeAccountSection.setVisibility(View.GONE);

                // After recreation, the saved value is shown at once, so the "used" label is
                // filled during the 500 ms before the runnable runs.
                if (savedInstanceState != null && savedInstanceState.containsKey("remaining_usage")) {
                    updateSpaceUsed(savedInstanceState.getLong("remaining_usage"));
                }
                // The Handler is created in onCreate and so posts to the main thread's looper.
                // When the runnable runs, it re-reads isFreeAccount and hides the gauge if the
                // value is now false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // do progress bar update here
                        if (usageLayout != null) {
                            final boolean usageEnabled = VpnApplication.getInstance().appSettings.isFreeAccount();
                            usageLayout.setVisibility(usageEnabled ? View.VISIBLE : View.GONE);
                            if (usageEnabled) {
                                AppSettings appSettings = VpnApplication.getInstance().appSettings;
                                long bytes = appSettings.getDataLimitBytes();
                                usageBytes = UsageCalculator.getUsage(appSettings);

                                // Configure the gauge
                                usageProgressView.setProgressAnimationUpdateListener(
                                        SettingsMainPageActivity.this);
                                // setProgress starts the gauge. The direct onProgressChanged call
                                // with progress equal to usageBytes[1] gives usageBytes[0]*p/p =
                                // usageBytes[0], so the final value shows at once. The listener is
                                // registered only after usageBytes is assigned, so its callbacks
                                // never see null.
                                usageProgressView.setProgress(usageBytes[1]);
                                onProgressChanged(usageBytes[1]);

                                // handle mb or gb depending on size
                                String sizeText;
                                // The limit uses decimal units. Below 1,000,000,000 bytes it
                                // divides as an integer into whole MB, so 999,999,999 shows "999
                                // MB". Otherwise it shows GB with one decimal, so 2,500,000,000
                                // shows "2.5 GB". String.format uses the default locale, so the
                                // decimal separator can differ.
                                if (bytes < 1000 * 1000 * 1000) {
                                    sizeText = String.format("%d %s",
                                            bytes / (1000 * 1000),
                                            getString(R.string.settings_data_size_mb));
                                } else {
                                    sizeText = String.format("%.1f %s",
                                            (bytes / (1000f * 1000 * 1000)),
                                            getString(R.string.settings_data_size_gb));
                                }
                                spaceMaxValue.setText(sizeText);
                            }
                        }
                    }
                }, 500);
            } else {
                freeAccountSection.setVisibility(View.VISIBLE);
                freeAccountSection.setOnClickListener(upgradeClickListener);
                usageLayout.setVisibility(View.GONE);
            }
        } else {
            freeAccountSection.setVisibility(View.GONE);
            usageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This field is initialised when the instance is built, before onCreate, so onCreate can
     * attach it to the button and to the upsell section. It tracks an "Upgrade Screen" event with
     * property "from settings" = 1, passing true to trackEvent, then opens
     * SettingsUpgradeActivity.
     */
    View.OnClickListener upgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder("Upgrade Screen")
                    .putProperty("from settings", 1).build();

            VpnApplication.getInstance().analyticsManager.trackEvent(analyticsEvent, true);


            Intent intent = new Intent(SettingsMainPageActivity.this, SettingsUpgradeActivity.class);
            startActivity(intent);


        }
    };

    /**
     * Unlike the help-improve page, this does not call super.hideSections(), so these six views
     * are what it hides. All of them are assigned in onCreate.
     */
    @Override
    protected final void hideSections() {
        perAppBar.setVisibility(View.GONE);
        perAppBarSeparator.setVisibility(View.GONE);
        // notification bar
        notificationBar.setVisibility(View.GONE);
        notificationBarSeparator.setVisibility(View.GONE);
        moreProductsBar.setVisibility(View.GONE);
        moreProductsSeparator.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update displayed protocol
        VpnConstants.PortProtocol chosenProtocol = VpnApplication.getInstance().appSettings.getProtocol();
        // OPENVPN160 and CHAMELEON have their own labels; every other protocol value shows the
        // OpenVPN 256 label.
        switch (chosenProtocol) {
            case OPENVPN160:
                protocolValue.setText(getString(R.string.settings_protocol_openvpn160));
                break;
            case CHAMELEON:
                protocolValue.setText(getString(R.string.settings_protocol_chameleon));
                break;
            default:
                protocolValue.setText(getString(R.string.settings_protocol_openvpn256));
                break;
        }

        // Update hint text for the DNS row
        VpnConstants.DnsMode dnsMode = VpnApplication.getInstance().appSettings.getDnsMode();
        // Only VYPRDNS shows the Vypr DNS label; any other mode shows the alternative DNS label.
        switch (dnsMode) {
            case VYPRDNS:
                dnsValue.setText(getString(R.string.settings_DNS_Vypr_v2));
                break;
            default:
                dnsValue.setText(getString(R.string.settings_DNS_Alt_v2));
                break;
        }

        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(upgradeClickListener);
        }


        // The second block repeats the listener and also forces the button text to white each time
        // the screen resumes.
        if (upgradeButton != null) {
            upgradeButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            upgradeButton.setOnClickListener(upgradeClickListener);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // usageBytes stays null for paid accounts, for free accounts without the meter, and until
        // the delayed runnable has run; in those cases nothing is saved. The value is put before
        // super so that it goes into the saved state.
        if (usageBytes != null) {
            outState.putLong("remaining_usage", usageBytes[0]);
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    public final void onProgressChanged(float progress) {
        // Maps the gauge progress to used bytes in proportion. For example, with usageBytes
        // {200,000,000, 400} and progress 100, it gives 50,000,000, shown as "50" MB. When
        // usageBytes[1] is 0 or less, usageBytes[0] is shown as is, which avoids dividing by zero.
        updateSpaceUsed(
                usageBytes[1] > 0
                        ? (long) (usageBytes[0] * progress / usageBytes[1])
                        : usageBytes[0]);
    }

    /**
     * Below 1,000,000,000 bytes it shows whole MB rounded to nearest, so 1,499,999 shows "1" and
     * 1,500,000 shows "2". Otherwise it shows GB with one decimal, so 3,400,000,000 shows "3.4"
     * GB. usageLayout is assigned early in onCreate, before any caller can reach this method.
     */
    private void updateSpaceUsed(long bytes) {
        if (usageLayout != null) {
            // handle mb or gb depending on size
            if (bytes < 1000 * 1000 * 1000) {
                spaceUsedValue.setText(String.valueOf(Math.round(bytes / (1000f * 1000))));
                spaceUsedUnit.setText(R.string.settings_data_size_mb);
            } else {
                spaceUsedValue.setText(String.format("%.1f", (bytes / (1000f * 1000 * 1000))));
                spaceUsedUnit.setText(R.string.settings_data_size_gb);
            }
        }
    }
}
