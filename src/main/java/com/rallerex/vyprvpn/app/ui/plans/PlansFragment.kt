/*
 * Runs the subscription plans screen: once its view exists it resets and observes product data,
 * checks whether billing is available, and then loads products or shows an error. It also observes
 * subscription state and wires the login, close and try-again controls. startSubscription buys
 * whatever selectedSku holds, so that field must be set before it is called. openAppropriateScreen
 * reads the destination_after_login code. If the user is logged in, it opens the screen that code
 * names; if not, it sends the same code on to login. Open dialogs from AppDialogs are dismissed
 * before each modal and each navigation.
 */
package com.rallerex.vyprvpn.app.ui.plans

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.navigation.ActionOnlyNavDirections
import app.ui.clicks.NavigationClickListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.billing.core.BillingServicesAvailability
import com.rallerex.vyprvpn.billing.core.SkuItem
import com.rallerex.vyprvpn.billing.playstore.GoogleBillingServicesValidator
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentPlansBinding
import app.util2.AppDialogs
import app.component.ActionGlobalBlockMaliciousSitesFragment
import app.component.ActionGlobalKillSwitchFragment
import app.component.ActionGlobalMainFragment
import app.ext.FragmentExtensionsKt.navigateWithCurrentOptions
import app.ext.FragmentExtensionsKt.navigateWithOptions
import com.rallerex.vyprvpn.app.common.logging.Logger
import javax.inject.Inject
import app.callbacks.TaggedObserver
import plansnav.ActionPlansFragmentToLoginFragment
import plansnav.PlansFragmentArgs

@AndroidEntryPoint
class PlansFragment : Hilt_PlansFragment<FragmentPlansBinding>() {

    /**
     * Scoped to this fragment, so the same view model survives view recreation while the fragment
     * lives.
     */
    val viewModel: PlansViewModel by viewModels()

    @Inject
    lateinit var billingServicesValidator: GoogleBillingServicesValidator
    /**
     * Assigned in onCreate, since activity result launchers must be registered before the fragment
     * is started; the result callback is empty, so returned results are ignored.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Left null, startSubscription only logs and starts no purchase.
     */
    var selectedSku: SkuItem? = null

    /**
     * Created once per fragment instance and reused each time the view is recreated.
     */
    private val statusObserver = TaggedObserver(this, 4)
    private val subscriptionObserver = SubscriptionResourceObserver(this)
    private val mobileSubscriptionObserver = SubscriptionStateObserver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val plansBinding = FragmentPlansBinding.inflate(inflater, container, false)
        binding = plansBinding
        return plansBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.run {
            inAppProductsLiveData.let {
                // Clears any value whose status is not SUCCESS, including a null value, so a stale
                // loading or error state is not handed to the new view; setting the value must
                // happen on the main thread.
                if (it.value?.status != Status.SUCCESS)
                    it.value = null
                // Skips registration when any observer is already attached, so statusObserver is
                // never added twice.
                if (!it.hasObservers())
                    it.observe(viewLifecycleOwner, statusObserver)
            }
        }

        checkBillingServices()

        viewModel.run {
            // Tied to viewLifecycleOwner, so these observers are removed when the view is
            // destroyed and re-added on the next onViewCreated.
            subscriptionLiveData.observe(viewLifecycleOwner, subscriptionObserver)
            mobileSubscriptionState.observe(viewLifecycleOwner, mobileSubscriptionObserver)
        }

        // The login listener is attached only when the button is shown; a logged-in user gets
        // neither.
        if (viewModel.accountManager.isLoggedIn()) {
            binding!!.logInButton.visibility = View.GONE
        } else {
            binding!!.logInButton.visibility = View.VISIBLE
            binding!!.logInButton.setOnClickListener(PlansFirstClickListener(this))
        }
        binding!!.closeButton.setOnClickListener(PlansSecondClickListener(this))
    }

    /**
     * Handles three outcomes: Available loads products; CriticalError records the error id in the
     * view model and shows the unknown-error modal; UserResolvableError offers a fix and then
     * shows the payment error state.
     */
    fun checkBillingServices() {
        val billingServicesAvailability =
            billingServicesValidator.checkBillingServicesAvailability()
        when (billingServicesAvailability) {
            BillingServicesAvailability.Available.INSTANCE -> viewModel.loadProducts()
            is BillingServicesAvailability.CriticalError -> {
                viewModel.inAppProductsError(billingServicesAvailability.errorId)
                showGooglePlayServicesError()
            }
            is BillingServicesAvailability.UserResolvableError -> {
                when (billingServicesAvailability.errorId) {
                    "googlePlayUpdateRequired" -> {
                        // If the validator returns no intent, or the fragment has no activity, no
                        // update modal appears; the positive button starts the resolution intent.
                        val intent = billingServicesValidator.getErrorResolutionIntent(
                            requireContext(), billingServicesAvailability.errorCode
                        )
                        intent?.let {
                            activity?.let { activity ->
                                AppDialogs.dismiss()
                                ModalHelper.showTextModal(
                                    activity, ModalHelper.MODAL.UPDATE_BILLING,
                                    positiveCallback = { startActivity(it) }
                                )
                            }
                        }
                    }
                    else -> {
                        // For every other resolvable error id, the validator's own error dialog is
                        // shown for the error code.
                        billingServicesValidator.showErrorDialogFragment(
                            requireActivity(), billingServicesAvailability.errorCode, 0
                        )
                    }
                }
                // Runs for every user-resolvable error, whether or not a dialog or modal was shown
                // above.
                showPaymentErrorState()
            }
        }
    }

    fun showGooglePlayServicesError() {
        // When the fragment is detached, nothing is dismissed or shown.
        activity?.let {
            AppDialogs.dismiss()
            ModalHelper.showTextModal(it, ModalHelper.MODAL.SUBSCRIBE_UNKNOWN_ERROR)
        }
    }

    fun showPaymentErrorState() {
        // Throws if the view has been destroyed, so this must only run while the binding is set.
        val plansBinding = binding!!
        plansBinding.linearLayoutContainer.visibility = View.VISIBLE
        plansBinding.paymentErrorLayout.visibility = View.VISIBLE
        AppDialogs.dismiss()
        val tryAgain = plansBinding.tryAgain
        // ORing keeps the existing paint flags, and repeated calls leave the underline unchanged.
        tryAgain.paintFlags = tryAgain.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tryAgain.setOnClickListener(NavigationClickListener(this, 12))
    }

    fun showSubscriptionLinkingError() {
        activity?.let {
            AppDialogs.dismiss()
            ModalHelper.showTextModal(it, ModalHelper.MODAL.SUBSCRIBE_TRANSACTION_ERROR)
        }
    }

    fun showSubscribeGoogleAccountError() {
        // Logged before the activity check, so the message appears even when no modal can be
        // shown.
        Logger.log("GoogleLogin signInToGoogle()")
        activity?.let {
            AppDialogs.dismiss()
            ModalHelper.showTextModal(it, ModalHelper.MODAL.SUBSCRIBE_GOOGLE_ACCOUNT_ERROR)
        }
    }

    fun startSubscription() {
        // Returns without logging when detached; a null selectedSku instead logs and starts
        // nothing.
        val activity = activity ?: return
        selectedSku?.run {
            viewModel.run {
                // subscriptionPeriod and productDetails come from the selected SkuItem, and the
                // purchase flow is started against the current activity.
                logger.logBuyEvent("Start sub to: $subscriptionPeriod")
                billingManager.subscribe(productDetails, activity)
            }
        } ?: Logger.log("Selected empty sku")
    }

    suspend fun openAppropriateScreen() {
        // Destination to open after login, 4 when none was passed.
        val arguments = requireArguments()
        // Set before reading, so the bundle is unparcelled with the class loader of the generated
        // arguments class.
        arguments.classLoader = PlansFragmentArgs::class.java.classLoader
        val destination = if (arguments.containsKey("destination_after_login")) {
            arguments.getInt("destination_after_login")
        } else {
            4
        }
        viewModel.run {
            getFeatureState()
            accountManager.isLoggedIn()
            // The feature details screen is never opened from here.
            val showFeatureDetails = false
            if (showFeatureDetails) {
                AppDialogs.dismiss()
                navigateWithOptions(this@PlansFragment, ActionOnlyNavDirections(R.id.action_global_featureDetailsFragment), null)
                return
            }
        }

        // Dismissed before every navigation below, so no dialog stays on top of the next screen.
        AppDialogs.dismiss()
        // Example: with code 3, a logged-in user goes to the kill switch screen, while a
        // logged-out user goes to login carrying 3.
        if (viewModel.accountManager.isLoggedIn()) {
            when (destination) {
                1 -> {
                    // Codes 1 and 4 both open the main screen and differ only in the flag they
                    // pass; 4 is also the default when no code was supplied.
                    navigateWithCurrentOptions(this, ActionGlobalMainFragment(true))
                }
                4 -> {
                    navigateWithCurrentOptions(this, ActionGlobalMainFragment(false))
                }
                3 -> {
                    navigateWithCurrentOptions(this, ActionGlobalKillSwitchFragment(0))
                }
                2 -> {
                    navigateWithCurrentOptions(this, ActionGlobalBlockMaliciousSitesFragment(0))
                }
                5 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_public_wifi_graph))
                }
                6 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_connectionPerAppFragment))
                }
                7 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_protocolFragment))
                }
                8 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_dnsFragment))
                }
                9 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_autoReconnectFragment))
                }
                10 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_connectOnAndroidStartFragment))
                }
                // Codes 10 and 11 lead to the same destination.
                11 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_connectOnAndroidStartFragment))
                }
                12 -> {
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_connectionTypeFragment))
                }
                else -> {
                    // Any code without a case of its own, such as 0 or 13, opens the about screen.
                    navigateWithCurrentOptions(this, ActionOnlyNavDirections(R.id.action_global_aboutFragment))
                }
            }
        } else {
            // Login gets the unchanged code, including the default 4 when none was passed.
            navigateWithCurrentOptions(this, ActionPlansFragmentToLoginFragment(destination))
        }
    }
}
