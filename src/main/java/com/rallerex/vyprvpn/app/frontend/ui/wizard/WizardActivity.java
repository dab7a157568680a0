/*
 * Runs a swipeable wizard of feature pages whose count and order depend on the device: tablets get
 * three pages (Wifi, Bms, Ks) and other devices get four (Wifi, Cpa, Bms, Ks). onCreate records
 * four settings flags as a baseline. Leaving through Next on the last page or through Skip calls
 * logCompletion, which re-reads the flags, labels each one with describeChange, and tracks a
 * single analytics event before finishing. While started, the activity listens on the EventBus so
 * it can launch a permission intent and pass the result to the account controller's permission
 * handler.
 */
package com.rallerex.vyprvpn.app.frontend.ui.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.analytics.event.WizardEvent;
import com.rallerex.vyprvpn.app.common.util.DeviceUtils;
import com.rallerex.vyprvpn.app.datamodel.database.SettingsStore;
import com.rallerex.vyprvpn.app.service.controller.AccountController;
import com.rallerex.vyprvpn.app.service.events.RequestVpnPermissionEvent;
import com.rallerex.vyprvpn.app.service.events.VpnPermissionDeniedEvent;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Wizard that walks through the privacy features and reports which of them were changed.
 */
public class WizardActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private PageAdapter adapter;
    private Button nextButton;
    private FragmentManager fragmentManager;
    private SettingsStore settings;
    private int pageCount;
    private CircleIndicator indicator;
    /**
     * Baseline flag values read at the end of onCreate; logCompletion compares them with the
     * current values so that only changes made while the wizard was open are reported.
     */
    private boolean initialCouwOn;
    private boolean initialCpaOn;
    private boolean initialBmsOn;
    private boolean initialKsOn;
    /**
     * Overwritten on every logCompletion call with the flag values at the moment the wizard is
     * left.
     */
    private boolean couwOn;
    private boolean cpaOn;
    private boolean bmsOn;
    private boolean ksOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        boolean onTablet = DeviceUtils.isTablet(this);
        // Three pages on tablets and four otherwise; getCount, the Next handler and the done label
        // all read this value.
        pageCount = 3;
        if (!onTablet) {
            pageCount += 1;
        }

        fragmentManager = getSupportFragmentManager();
        adapter = new PageAdapter(fragmentManager);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        nextButton = (Button) findViewById(R.id.nextFeatureButton);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(0, false);
        // Keep all fragments instantiated
        final int numScreens = 4;
        // A limit of 4 keeps every page of either layout within range of the current one, so
        // swiping does not destroy any page fragment.
        viewPager.setOffscreenPageLimit(numScreens);

        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        settings = VpnApplication.getInstance().settings;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(final int position, final float v, final int i1) {

            }

            public void onPageSelected(final int position) {
                // The last index is pageCount - 1, which is 3 on a phone and 2 on a tablet, so
                // only that page shows the done text.
                if (position == pageCount - 1) {
                    nextButton.setText(R.string.wizard_activity_next_button_done);
                } else {
                    nextButton.setText(R.string.wizard_activity_next_button);
                }
            }

            public void onPageScrollStateChanged(final int state) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Before the last page Next advances one page with animation; on the last page it
                // logs a non-skipped completion and closes.
                if (viewPager.getCurrentItem() < pageCount - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else {
                    logCompletion(false);
                    WizardActivity.this.finish();
                }
            }
        });

        findViewById(R.id.skipButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                logCompletion(true);
                WizardActivity.this.finish();
            }
        });

        // Snapshot of the flags as they were when the wizard opened, used later as the "before"
        // side of describeChange.
        initialCouwOn = settings.isCouwEnabled();
        initialCpaOn = settings.isCpaEnabled();
        initialBmsOn = settings.isBmsEnabled();
        initialKsOn = settings.isKsEnabled();
    }

    /**
     * Reports how the wizard was left and which features were changed in it.
     */
    private void logCompletion(final boolean skipped) {
        String completionType;
        if (skipped) {
            boolean onTablet = DeviceUtils.isTablet(this);
            // The skip label follows the page layout in PageAdapter, so skipping on page 1 reports
            // "CPA skip" on a phone but "BMS skip" on a tablet.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    completionType = "Wi-Fi skip";
                    break;
                case 1:
                    completionType = (!onTablet) ? "CPA skip" : "BMS skip";
                    break;
                case 2:
                    completionType = (!onTablet) ? "BMS skip" : "KS skip";
                    break;
                // Covers page 3, which exists only in the four-page phone layout.
                default:
                    completionType = "KS skip";
                    break;
            }
        } else {
            completionType = "complete";
        }
        couwOn = settings.isCouwEnabled();
        cpaOn = settings.isCpaEnabled();
        bmsOn = settings.isBmsEnabled();
        ksOn = settings.isKsEnabled();
        // Counts only features that went from off to on. For example, if couw was newly turned on
        // and ks newly turned off, count is 1.
        int count = 0;
        if (describeChange(initialCouwOn, couwOn).equals("turned on")) {
            count++;
        }
        if (describeChange(initialCpaOn, cpaOn).equals("turned on")) {
            count++;
        }
        if (describeChange(initialBmsOn, bmsOn).equals("turned on")) {
            count++;
        }
        if (describeChange(initialKsOn, ksOn).equals("turned on")) {
            count++;
        }

        // One event per exit carries the exit type, one change label per flag and the turned-on
        // count.
        WizardEvent event = new WizardEvent.Builder("Wizard")
                .with("completion type", completionType)
                .with("couw", describeChange(initialCouwOn, couwOn))
                .with("cpa", describeChange(initialCpaOn, cpaOn))
                .with("bms", describeChange(initialBmsOn, bmsOn))
                .with("ks", describeChange(initialKsOn, ksOn))
                .with("count", count).build();
        VpnApplication.getInstance().analytics.track(event, true);
    }

    public final class PageAdapter extends FragmentStatePagerAdapter {
        public PageAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            WizardPageFragment wizardPageFragment;
            // The mapping must match the skip labels in logCompletion; on tablets the Cpa page is
            // left out and Bms and Ks move up one position.
            switch (position) {
                case 0:
                    wizardPageFragment = new WifiFragment();
                    break;
                case 1:
                    if (DeviceUtils.isTablet(WizardActivity.this)) {
                        wizardPageFragment = new BmsFragment();
                    } else {
                        wizardPageFragment = new CpaFragment();
                    }
                    break;
                case 2:
                    if (DeviceUtils.isTablet(WizardActivity.this)) {
                        wizardPageFragment = new KsFragment();
                    } else {
                        wizardPageFragment = new BmsFragment();
                    }
                    break;
                case 3:
                    wizardPageFragment = new KsFragment();
                    break;
                // The ViewPager never requests a position at or above getCount, so with at most 4
                // pages this branch is not reached.
                default:
                    wizardPageFragment = new WifiFragment();
                    break;
            }
            return wizardPageFragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }


    /**
     * Returns "turned on" for false→true, "turned off" for true→false, and "ignored" when both
     * values are equal, whether both are on or both are off.
     */
    private static String describeChange(final boolean before, final boolean after) {
        String changeStatus = "ignored";
        if (!before && after) {
            changeStatus = "turned on";
        } else if (before && !after) {
            changeStatus = "turned off";
        }
        return changeStatus;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so permission requests reach this
        // activity only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AccountController accountController = VpnApplication.getInstance().accountController;
        // The request code is not checked. Any result other than RESULT_OK, including a dismissed
        // dialog (RESULT_CANCELED), is treated as a denial.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            accountController.permissionHandler.onDenied();
            // Denial is also broadcast on the bus, in addition to the handler callback; a grant
            // only notifies the handler.
            EventBus.getDefault().post(new VpnPermissionDeniedEvent());
        } else {
            accountController.permissionHandler.onGranted();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestVpnPermission(final RequestVpnPermissionEvent event) {
        // A null intent launches nothing, so the permission handler is not called back for that
        // request.
        if (event.permissionIntent != null) {
            startActivityForResult(event.permissionIntent, 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that both the Next and Skip exits close with the top_to_down
        // exit animation and no enter animation.
        overridePendingTransition(0, R.anim.top_to_down);
    }
}
