/*
 * Drives the subscription upgrade screen: it shows a placeholder plans fragment, waits for a
 * SkuListEvent carrying product ids from the app's API, then connects a Play BillingClient and
 * queries those ids as subscriptions. From the returned details it keeps exactly one product per
 * plan prefix, choosing the trial or non-trial set from AppSettings, and shows them in
 * SkuPlansFragment. That fragment calls back into launchPurchase, and the billing library reports
 * the outcome to onPurchasesUpdated, which records the purchase and returns to the main activity.
 * Every fragment swap is gated on the resumed flag kept by onResume and onPause, and any failure
 * along the way shows ErrorFragment, whose retry returns to the plans fragment.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ActivityMain;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ContactSupportActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.CreateAccountOrLoginActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.ErrorFragment;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.PlansFragment;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.SkuPlansFragment;
import com.rallerex.vyprvpn.app.service.events.SkuListEvent;

import debug.log.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsUpgradeActivity extends SettingsDrillDownActivity
        implements PurchasesUpdatedListener,
        ErrorFragment.Listener,
        SkuPlansFragment.Listener {

    /**
     * Created only once a usable product list has arrived; launchPurchase depends on it being set
     * by then.
     */
    BillingClient billingClient;
    /**
     * Product ids from the last SkuListEvent; this is the list passed to the Play query.
     */
    ArrayList<String> skus;

    /**
     * Set only between onResume and onPause. Fragment transactions use plain commit, so they are
     * skipped while this is false.
     */
    boolean resumed = false;

    /**
     * Each prefix ends with an underscore so the 1-month and 12-month ids stay apart:
     * "vyprvpn_standard_12_x" does not start with "vyprvpn_standard_1_".
     */
    List<String> nonTrialSkus = Arrays.asList("vyprvpn_standard_1_", "vyprvpn_standard_12_",
            "vyprvpn_premium_1_", "vyprvpn_premium_12_");
    List<String> trialSkus = Arrays.asList("vyprvpn_standard_1_ttrial_vtrue_",
            "vyprvpn_standard_12_ttrial_vtrue_",
            "vyprvpn_premium_1_ttrial_vtrue_",
            "vyprvpn_premium_12_ttrial_vtrue_");
    /**
     * Trial ids also begin with the non-trial prefixes, so this marker is what excludes them from
     * the non-trial set.
     */
    String trialMarker = "ttrial_vtrue";
    /**
     * Once true, onResume stops putting the plans fragment back, so a shown result is not replaced
     * on return.
     */
    private boolean skusReceived = false;
    /**
     * The details last handed to SkuPlansFragment; findShownSku looks purchases up here.
     */
    private List<SkuDetails> shownSkuDetails = new ArrayList<>();

    private void openLogin() {
        Intent intent = new Intent(this, CreateAccountOrLoginActivity.class);
        // CLEAR_TOP together with NEW_TASK brings the login screen up on top of the existing
        // stack; the callers call finish() as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LoginActivityBooleanFlag", true);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        AppSettings appSettings = VpnApplication.getInstance().appSettings;
        // Only premium or trial accounts stay on this screen. finish() does not end this method,
        // so the step below still runs for other accounts.
        if (!appSettings.isPremium() && !appSettings.isTrial()) {
            DebugLog.d("Finishing upgrade screen");
            finish();
        }

        if (!skusReceived) {
            showPlansFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void showPlansFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout_content, PlansFragment.newInstance());
        transaction.commitAllowingStateLoss();

        // The plan store receives the current trial flag each time the placeholder is shown,
        // including on retry.
        VpnApplication.getInstance().appComponents.planStore.setPlanAvailable(VpnApplication.getInstance().appSettings.isTrial());
    }

    /**
     * Delivered on the main thread, so dialogs and fragment changes here can touch the UI
     * directly. Outcomes: an empty list opens a support-or-login dialog, a null list or one with 1
     * to 3 ids shows the error fragment, and 4 or more ids start billing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoogleInAppProductsResponse(SkuListEvent event) {
        skus = event.skus;
        skusReceived = true;

        // A non-null empty list is told apart from null: only the empty case gets the dialog. OK
        // opens support, while Cancel opens login and closes this screen.
        if (skus != null && skus.size() == 0) {
            DebugLog.d("Upgrade: Received empty list of skus from api.");

            DialogBuilder.create(this)
                    .title(R.string.empty_sku_error_title)
                    .content(R.string.empty_sku_error)
                    .positiveText(R.string.btn_ok)
                    .negativeText(R.string.btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(SettingsUpgradeActivity.this, ContactSupportActivity.class);
                            startActivity(intent);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            openLogin();
                            finish();
                        }
                    })
                    .show();
            showErrorFragment();
        } else if (skus == null || skus.size() < 4) {
            DebugLog.d("Upgrade: Received incorrect number of products from API. Was expecting products >= 4.");
            showErrorFragment();
        } else {
            DebugLog.d("Upgrade: Skus fetched from bdb api: " + skus.toString());

            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.setListener(this);
            // The billing library requires pending purchases to be enabled on the builder before
            // build(); here that is enabled for one-time products.
            billingClient = builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public final void onBillingSetupFinished(BillingResult billingResult) {
                    // The query runs whatever result code setup reports.
                    querySkus();
                }

                @Override
                public final void onBillingServiceDisconnected() {
                    // A disconnect is not retried here; the user gets the error fragment and its
                    // retry path.
                    showErrorFragment();
                }
            });

            // Trial accounts also get a choose-plan notice. OK only dismisses it, and dismissal is
            // skipped if the activity is already finishing.
            if (VpnApplication.getInstance().appSettings.isTrial()) {
                DialogBuilder.create(SettingsUpgradeActivity.this)
                        .positiveText(R.string.btn_ok)
                        .title(R.string.choose_plan)
                        .content(R.string.choose_plan_content)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (!SettingsUpgradeActivity.this.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show()
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean returnVal = false;
                                // Back on this dialog does not simply close it: it sends the user
                                // to login and closes the upgrade screen. Returning true consumes
                                // the key so the dialog's own back handling does not run as well.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    openLogin();
                                    finish();
                                    returnVal = true;
                                }
                                return returnVal;
                            }
                        });
            }
        }
    }

    /**
     * Fetches the SKUs from Google Play.
     */
    private void querySkus() {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // "subs" asks Play for subscription products; in-app products with the same ids would not
        // be returned.
        builder.setSkusList(skus).setType("subs");
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null list is handled before the logging loop below, which would otherwise fail
                // on it.
                if (skuDetailsList == null) {
                    showErrorFragment();
                    DebugLog.e("Upgrade: Query for products from Google Play returned null or empty.");
                    return;
                }

                DebugLog.d("Upgrade: sku list : ");
                for (SkuDetails sku : skuDetailsList) {
                    DebugLog.d("Upgrade: sku:  " + sku.getSku());
                }

                if (skuDetailsList.size() > 0) {
                    // Fewer than 4 details cannot cover the four plans, so the filter is not
                    // attempted. For example, 8 details returned for a trial account pass this
                    // check, and the trial filter then keeps one per prefix.
                    if (skuDetailsList.size() >= 4) {
                        List<SkuDetails> filteredSkuDetailsList;
                        if (VpnApplication.getInstance().appSettings.isTrial()) {
                            filteredSkuDetailsList = findTrialSkus(skuDetailsList);
                        } else {
                            filteredSkuDetailsList = findNonTrialSkus(skuDetailsList);
                        }

                        // Expect exactly one sku for each of the 4 plans
                        if (filteredSkuDetailsList.size() != 4) {
                            showErrorFragment();
                            DebugLog.e("Upgrade: Did not get 4 expected skus.");
                        } else {
                            showSkuFragment(filteredSkuDetailsList);
                        }
                    } else {
                        showErrorFragment();
                        DebugLog.e("Upgrade: No purchasable SKUs were found.");
                    }
                } else {
                    showErrorFragment();
                    DebugLog.e("Upgrade: Query for products from Google Play returned null or empty.");
                }
            }
        });
    }

    /**
     * Walks the prefixes in order and, for each, takes the first detail whose id starts with it.
     * The result therefore follows the order of trialSkus, holds at most one entry per prefix, and
     * has at most 4 entries. Details with a null or empty id are skipped.
     */
    private List findTrialSkus(List<SkuDetails> skuDetailsList) {
        List<SkuDetails> filteredSkuDetailsList = new ArrayList<>();

        for (int i = 0; i < trialSkus.size(); ++i) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (!TextUtils.isEmpty(skuDetails.getSku())) {
                    if (skuDetails.getSku().startsWith(trialSkus.get(i))) {
                        filteredSkuDetailsList.add(skuDetails);
                        break;
                    }
                }
            }
        }

        return filteredSkuDetailsList;
    }

    /**
     * Same prefix walk as findTrialSkus, except that ids containing the trial marker are passed
     * over. Without that check, "vyprvpn_standard_1_ttrial_vtrue_" would match the plain
     * "vyprvpn_standard_1_" prefix and could be picked for a non-trial account.
     */
    private List findNonTrialSkus(List<SkuDetails> skuDetailsList) {
        List<SkuDetails> filteredSkuDetailsList = new ArrayList<>();

        for (int i = 0; i < nonTrialSkus.size(); ++i) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (!TextUtils.isEmpty(skuDetails.getSku())) {
                    if (skuDetails.getSku().startsWith(nonTrialSkus.get(i))) {
                        if (!skuDetails.getSku().contains(trialMarker)) {
                            filteredSkuDetailsList.add(skuDetails);
                            break;
                        }
                    }
                }
            }
        }

        return filteredSkuDetailsList;
    }

    private void showSkuFragment(List filteredSkuDetailsList) {
        // The list is stored even while paused, so a later launchPurchase can still resolve ids;
        // the fragment itself is only swapped while resumed.
        shownSkuDetails = filteredSkuDetailsList;
        if (resumed) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout_content, SkuPlansFragment.newInstance(filteredSkuDetailsList));
            transaction.commit();
        }
    }

    /**
     * Skipped entirely while paused; the current fragment then stays in place.
     */
    void showErrorFragment() {
        if (resumed) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout_content, ErrorFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null or empty purchase list is only logged, whatever the result code.
        if (purchases == null || purchases.size() <= 0) {
            DebugLog.e("Upgrade: onPurchaseUpdated called but no purchase was found");
        } else if (billingResult.getResponseCode() == 0) {
            Purchase purchase = purchases.get(0);

            if (purchase != null) {
                String sku = purchase.getSkus().get(0);
                if (!TextUtils.isEmpty(sku)) {
                    VpnApplication.getInstance().appSettings.setSku(sku);
                }

                String purchaseToken = purchase.getPurchaseToken();
                if (!TextUtils.isEmpty(purchaseToken)) {
                    VpnApplication.getInstance().appSettings.setPurchaseToken(purchaseToken);
                }

                // The purchased flag needs both an id and a token. The subscription-active flag
                // below is set for any OK result, even when the first purchase is null.
                if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(purchaseToken)) {
                    VpnApplication.getInstance().appSettings.setPurchased(true);
                }
            }

            VpnApplication.getInstance().appSettings.setSubscriptionActive(true);

            Intent intent = new Intent(this, ActivityMain.class);
            // CLEAR_TOP removes the activities above an existing main activity, including this
            // one, so it comes back on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            DebugLog.e("Upgrade: Purchase failure");
        }
    }

    @Override
    public final void launchPurchase(String sku) {
        try {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(findShownSku(sku)).build();
            // A non-zero code means the purchase sheet did not open; this is only logged, and the
            // user stays on the plans screen.
            int response = billingClient.launchBillingFlow(this, params).getResponseCode();
            if (response != 0) {
                DebugLog.e("Upgrade: Could not launch purchase flow");
            }
        } catch (Exception e) {
            DebugLog.e("Upgrade: Received exception while attempting to launch purchase flow: " + e);
            e.printStackTrace();
        }
    }

    /** Billing 3+ launches a purchase from its SkuDetails; the plans screen names it by its id. */
    private SkuDetails findShownSku(String sku) {
        for (SkuDetails skuDetails : shownSkuDetails) {
            if (sku.equals(skuDetails.getSku())) {
                return skuDetails;
            }
        }
        // Reached when the id matches none of shownSkuDetails; launchPurchase catches this and
        // logs it.
        throw new IllegalArgumentException("Unknown sku " + sku);
    }

    @Override
    public void onPricesFailed() {
        DebugLog.d("Upgrade: Failed to show prices on the UI.");
        showErrorFragment();
    }

    @Override
    public void onRetry() {
        showPlansFragment();
    }
}
