package observers

import android.view.View
import androidx.lifecycle.Observer
import app.util2.AppDialogs
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment
import com.rallerex.vyprvpn.billing.core.SkuItem

/**
 * Shows the plans screen's product load ([kind] 4: the plans' SKUs): progress while loading, the
 * plans with the most expensive one selected once loaded, and on failure the Google account error
 * (sign-in required) or the payment error state.
 */
class StatusObserver(private val fragment: PlansFragment, private val kind: Int) : Observer<Resource<List<SkuItem>?>?> {

    override fun onChanged(value: Resource<List<SkuItem>?>?) {
        // A null value is the cleared state set before observing again.
        val resource = value ?: return
        when (resource.status) {
            Status.LOADING -> fragment.activity?.let { AppDialogs.show(it) }
            Status.SUCCESS -> {
                AppDialogs.dismiss()
                // The billing client lists the products most expensive first.
                fragment.selectedSku = resource.data?.firstOrNull()
                fragment.binding?.let {
                    it.paymentErrorLayout.visibility = View.GONE
                    it.linearLayoutContainer.visibility = View.VISIBLE
                }
            }
            Status.ERROR -> {
                AppDialogs.dismiss()
                if (resource.message == "googlePlaySignInRequired") {
                    fragment.showSubscribeGoogleAccountError()
                }
                if (fragment.view != null) fragment.showPaymentErrorState()
            }
        }
    }
}
