/*
 * Reacts to LiveData observer updates with one handler, chosen by the integer tag, and casts both
 * the target and the emitted value to the types that handler expects. Tag 0 updates a
 * troubleshooting overlay's progress text and dismisses the overlay when the run ends. Tag 1 diffs
 * a new server list into a fragment's adapter, and tag 2 sets an attachments count. Tag 3 reveals
 * the login button, and any other tag fills the subscription plans screen from a loaded list of
 * store items. Each observer must be registered with the source that matches its tag, or a cast
 * throws.
 */
package app.callbacks

import android.text.TextUtils
import android.view.View

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil

import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.perapp.ui.ServerDiffCallback
import com.rallerex.vyprvpn.app.ui.ProtocolTestOverlay
import com.rallerex.vyprvpn.app.ui.login.LoginClickListener
import com.rallerex.vyprvpn.app.ui.login.LoginFragment
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment
import com.rallerex.vyprvpn.app.ui.server.ServerFragment
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.util2.AppDialogs
import app.util2.TextHighlighter
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import com.rallerex.vyprvpn.billing.core.SkuItem

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.regex.Pattern

import kotlin.jvm.internal.Ref

import zendesk.classic.messaging.ui.InputBox

/**
 * Values arrive as Any?. Branches 2 and 3 cast to non-null Int and Boolean, so a null emission
 * there throws.
 */
class TaggedObserver(val target: Any?, val tag: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when(tag) {
            0 -> {
                (target as ProtocolTestOverlay).apply {
                    // A null state falls into the empty else branch, as does any state not listed.
                    val progressState = value as TroubleshootState?
                    Logger.log.info("troubleshootProgressState and state is $progressState")
                    when (progressState) {
                        TroubleshootState.IN_PROGRESS -> {
                            // Nothing is updated unless both a current task and a protocol list
                            // exist. The current task is looked up in that list to report its
                            // position.
                            troubleshootManager.troubleshootRunner?.currentTask?.let { protocol ->
                                protocolList?.let { protocols ->
                                    val position = protocols.indexOf(protocol)
                                    val totalProtocols = protocols.size
                                    // Protocol id 1 and id 5 each have their own display string;
                                    // every other id is shown with the openvpn256 string.
                                    val protocolName = when (protocol) {
                                        1 -> getString(R.string.chameleon)
                                        5 -> getString(R.string.wireguard)
                                        else -> getString(R.string.openvpn256)
                                    }
                                    // indexOf is zero-based, so the position is shifted by one.
                                    // Example: task 5 in list [1, 5, 3] gives index 1, so the
                                    // message reports attempt 2 of 3. A task missing from the list
                                    // gives index -1 and attempt 0.
                                    val troubleshootMessage = getString(
                                        R.string.trying_protocol, protocolName, position + 1, totalProtocols
                                    )
                                    Logger.log.info("Troubleshoot -- $troubleshootMessage")
                                    // The message is kept on the overlay as well as put in the
                                    // view. The view is hidden when that stored text is empty and
                                    // shown otherwise.
                                    contentText = troubleshootMessage
                                    contentView?.text = troubleshootMessage

                                    when {
                                        TextUtils.isEmpty(contentText) ->
                                            contentView?.visibility = View.GONE
                                        else -> contentView?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                        // The run has ended; MainActivity shows its result.
                        TroubleshootState.SUCCESS, TroubleshootState.FAILURE, TroubleshootState.CANCELLED -> dismiss()
                        else -> {
                        }
                    }
                }
            }
            1 -> {
                (target as ServerFragment).apply {
                    (value as Resource<*>).apply {
                        val newData = data
                        // Only a successful resource with data changes the list. Loading, error,
                        // and null data leave the current rows as they are.
                        if (status == Status.SUCCESS && newData != null) {
                            @Suppress("UNCHECKED_CAST")
                            val newItems = newData as List<Nothing>
                            val old = adapter.items
                            // The diff is fully computed, with move detection, before the apply
                            // block runs. The adapter's own list can therefore serve as the old
                            // side, then be refilled in place, and only then are updates
                            // dispatched.
                            DiffUtil.calculateDiff(ServerDiffCallback().apply {
                                newList = newItems
                                oldList = old
                            }, true).apply {
                                old.clear()
                                old.addAll(newItems)
                            }.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
                        }
                    }
                }
            }
            2 -> (target as InputBox).setAttachmentsCount(value as Int)
            3 -> (target as LoginFragment).run {
                val shouldEnable = value as Boolean
                // Only true shows the button and wires its listener. False leaves the current
                // visibility and listener untouched.
                if(shouldEnable) {
                    binding.loginButton.apply{
                        visibility = View.VISIBLE
                        setOnClickListener(LoginClickListener(this@run, 0))
                    }
                }
            }
            else -> {
                (target as PlansFragment).apply fragment@{
                    @Suppress("UNCHECKED_CAST")
                    val resource = value as Resource<List<SkuItem>?>
                    when (resource.status) {
                        Status.LOADING -> {
                            // While loading, the plan content is hidden, and a progress dialog is
                            // shown if the fragment has an activity.
                            binding.contentView.visibility = View.GONE
                            activity?.let {
                                AppDialogs.showProgressDialog(it, R.string.fetching_skus)
                            }
                        }
                        Status.SUCCESS -> {
                            // A success with null data changes nothing, so the loading state stays
                            // on screen.
                            resource.data?.run {
                                val fontRes = R.font.rubrik_medium
                                binding.apply {
                                    contentView.visibility = View.VISIBLE
                                    progressView.visibility = View.GONE
                                }

                                // Clears open dialogs, including the progress dialog opened during
                                // loading.
                                AppDialogs.clearDialogs()

                                // Both plan buttons start hidden and are shown below only when a
                                // matching item is found. This way buttons from an earlier
                                // emission don't linger.
                                binding.yearlyButton.isVisible = false
                                binding.monthlyButton.isVisible = false

                                // Captured by the plan button click listeners
                                val monthlySku = Ref.ObjectRef<SkuItem?>()
                                val annualSku = Ref.ObjectRef<SkuItem?>()

                                forEach {
                                    // The period string for each item is read through the view
                                    // model.
                                    val subscriptionPeriod = viewModel.run{ it.subscriptionPeriod }
                                    var days = 0

                                    // Expected format: "P(n)Y(n)M(n)W(n)D"
                                    val pattern = "^P((\\d)*Y)?((\\d)*M)?((\\d)*W)?((\\d)*D)?";
                                    // Each unit present adds days by a fixed estimate: 365 per
                                    // year, 30 per month, 7 per week, or the day count. Example:
                                    // P1M gives 30 days and P1Y gives 365. A unit letter with no
                                    // digits makes Integer.valueOf throw NumberFormatException,
                                    // which is logged, and any days added before it are kept.
                                    val matcher = Pattern.compile(pattern).matcher(subscriptionPeriod)
                                    try {
                                        while(matcher.find()) {
                                            matcher.group(1)?.run { days += Integer.valueOf(matcher.group(2)) * 365 }
                                            matcher.group(3)?.run { days += Integer.valueOf(matcher.group(4)) * 30 }
                                            matcher.group(5)?.run { days += Integer.valueOf(matcher.group(6)) * 7 }
                                            matcher.group(7)?.run { days += Integer.valueOf(matcher.group(8)) }
                                        }
                                    } catch (e: NumberFormatException) {
                                        Logger.log.error(e)
                                    }
                                    // Integer division maps days to months. Thirty days gives 1
                                    // and 365 gives 12, while P4W gives 28 days, which is 0
                                    // months, so that item is ignored.
                                    val durationMonths = days / 30
                                    // If several items share a supported period, the last one seen
                                    // wins.
                                    when(durationMonths) {
                                        1 -> monthlySku.element = it
                                        12 -> annualSku.element = it
                                        else -> Logger.log.info("Ignoring sku with unsupported period: $it")
                                    }
                                }

                                annualSku.element?.run {
                                    binding.yearlyButton.apply {
                                        visibility = View.VISIBLE
                                        // The listener reads the captured ref when clicked, which
                                        // holds the item chosen after the loop finished.
                                        setOnClickListener {
                                            this@fragment.selectedSku = annualSku.element
                                            this@fragment.startSubscription()
                                        }
                                    }

                                    Logger.log.info("Got sku for yearly plan: $this")
                                    // Prices use English locale formatting but the item's own
                                    // currency code. An unknown code makes Currency.getInstance
                                    // throw.
                                    val currencyFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
                                    currencyFormat.currency = Currency.getInstance(priceCurrencyCode)
                                    val pricePerYear =
                                        getString(R.string.plan_price_per_year, currencyFormat.format(price))
                                    val subscribeFor = getString(R.string.plan_subscribe_for, pricePerYear)

                                    // The whole sentence goes into the price text, with the price
                                    // portion highlighted in the medium font. The remaining
                                    // arguments are passed as they stand.
                                    TextHighlighter.highlightText(
                                        binding.yearlyPriceText,
                                        subscribeFor,
                                        pricePerYear,
                                        fontRes,
                                        null,
                                        0x10
                                    )
                                }

                                monthlySku.element?.run {
                                    binding.monthlyButton.apply {
                                        visibility = View.VISIBLE
                                        setOnClickListener {
                                            this@fragment.selectedSku = monthlySku.element
                                            this@fragment.startSubscription()
                                        }
                                    }

                                    Logger.log.info("Got sku for monthly plan: $this")
                                    val currencyFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
                                    currencyFormat.currency = Currency.getInstance(priceCurrencyCode)
                                    // This is formatted the same way as the yearly item but uses
                                    // the per-month price string.
                                    val pricePerMonth = getString(
                                        R.string.plan_price_year_per_month,
                                        currencyFormat.format(price)
                                    )
                                    val subscribeFor = getString(R.string.plan_subscribe_for, pricePerMonth)

                                    TextHighlighter.highlightText(
                                        binding.monthlyPriceText,
                                        subscribeFor,
                                        pricePerMonth,
                                        fontRes,
                                        null,
                                        0x10
                                    )
                                }
                            }
                        }
                        Status.ERROR -> {
                            // The message is matched exactly. Any other or null message shows the
                            // payment error state.
                            if (resource.message == "googlePlaySignInRequired") {
                                showSubscribeGoogleAccountError()
                            } else {
                                showPaymentErrorState()
                            }
                        }
                    }
                }
            }
        }
    }
}
