package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.rallerex.vyprvpn.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's plans on the upgrade screen (written from its caller, SettingsUpgradeActivity): one
 * button per plan with its price; a tap asks the host to buy it. With no plans to show, the host
 * is told that the prices failed.
 */
public class SkuPlansFragment extends Fragment {

    /** The host activity buys a plan or shows the error. */
    public interface Listener {
        void launchPurchase(String sku);

        void onPricesFailed();
    }

    private List<SkuDetails> skuDetailsList = new ArrayList<>();

    public static SkuPlansFragment newInstance(List<SkuDetails> skuDetailsList) {
        SkuPlansFragment fragment = new SkuPlansFragment();
        fragment.skuDetailsList = skuDetailsList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Listener listener = getActivity() instanceof Listener ? (Listener) getActivity() : null;
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(R.string.plans_title);
        layout.addView(title);
        for (final SkuDetails skuDetails : skuDetailsList) {
            Button plan = new Button(getActivity());
            plan.setText(skuDetails.getTitle() + "\n" + getString(R.string.plan_subscribe_for, skuDetails.getPrice()));
            plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.launchPurchase(skuDetails.getSku());
                    }
                }
            });
            layout.addView(plan);
        }
        if (skuDetailsList.isEmpty() && listener != null) {
            listener.onPricesFailed();
        }
        return layout;
    }
}
