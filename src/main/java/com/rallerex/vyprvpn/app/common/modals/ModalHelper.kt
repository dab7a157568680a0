/*
 * Builds Android alert dialogs through ModalDialogBuilder and shows them right away, either as a
 * free-form message or as one of a fixed set of preset dialogs chosen by a MODAL value. Each call
 * makes a new builder, sets its title, message, buttons and cancel flag, and then attaches any
 * caller callbacks. Only then does it call create() and show(). The helper keeps no state between
 * calls, so calls can come in any order and each dialog lives on its own. ModalEvent carries a
 * MODAL together with a timestamp and an optional payload for code that sends dialog requests
 * around.
 */
package com.rallerex.vyprvpn.app.common.modals

import android.content.Context
import androidx.annotation.StringRes
import com.rallerex.vyprvpn.app.R
import dialog.ModalDialogBuilder

/**
 * Stateless singleton, so the same instance can be used from any screen, given a Context that can
 * host a dialog.
 */
object ModalHelper {

    /**
     * Shows a dialog with a single OK button, where title and message are both optional resource
     * ids. Tapping OK runs the callback if one is given. When isCancellable is false, the user
     * can't dismiss the dialog without pressing OK.
     */
    fun showMessageModal(
        context: Context,
        @StringRes titleRes: Int? = null,
        @StringRes messageRes: Int? = null,
        callback: (() -> Unit)? = null,
        isCancellable: Boolean = true
    ) {
        // A null resource id stays null instead of being looked up, so getString is never called
        // with a missing id. For example, titleRes = null with messageRes set gives a dialog with
        // a message and no title.
        val title = titleRes?.let(context::getString)
        val message = messageRes?.let(context::getString)

        // Uses the DayNight dialog style, while every preset in showTextModal uses the Light
        // style.
        ModalDialogBuilder(context, R.style.VyprAlertDialog_DayNight)
            .apply {
                setTitle(title)
                setMessage(message)
                setPositiveButton(R.string.btn_ok)
                // The two listener arguments are ignored. With a null callback the button still
                // shows, and tapping it only runs the builder's own handling.
                positiveAction = { _, _ -> callback?.invoke() }
                setCancelable(isCancellable)
            }.create().show()
    }

    /**
     * Picks a fixed layout of title, message and button labels for the given MODAL, then puts the
     * caller's callbacks on top of that layout. Which button each callback is tied to depends only
     * on its position (positive, negative or dismiss), not on the label the preset shows.
     */
    fun showTextModal(
        context: Context,
        modal: MODAL,
        positiveCallback: (() -> Unit)? = null,
        negativeCallback: (() -> Unit)? = null,
        dismissCallback: (() -> Unit)? = null
    ) {
        // The when is used as an expression over an enum, so it must be exhaustive. Adding a MODAL
        // constant without a matching branch here stops the build.
        val builder = when (modal) {
            MODAL.RECONNECT -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setPositiveButton(R.string.protocol_reconnect_positive_button)
                    setNegativeButton(R.string.protocol_reconnect_negative_button)
                    setTitle(R.string.protocol_reconnect_title)
                    setMessage(R.string.protocol_reconnect_description)
                    // A non-cancellable dialog can only be left through one of its buttons.
                    // Presets that skip setCancelable keep whatever the builder does by default.
                    setCancelable(false)
                }
            }
            MODAL.LOG_OUT -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setPositiveButton(R.string.log_out)
                    setNegativeButton(R.string.btn_cancel)
                    setTitle(R.string.logout_dialog_title)
                    setMessage(R.string.logout_dialog_content)
                }
            }
            MODAL.LOGIN_EXPIRED -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.auth_error_title)
                    setMessage(R.string.auth_error_content)
                    setPositiveButton(R.string.createaccountorlogin_login_button)
                    setNegativeButton(R.string.notification_cancel_button)
                    setCancelable(false)
                }
            }
            MODAL.UPDATE_BILLING -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.billing_error_title)
                    setMessage(R.string.billing_error_content)
                    setPositiveButton(R.string.update)
                    setNegativeButton(R.string.notification_cancel_button)
                    setCancelable(false)
                }
            }
            MODAL.USER_ERROR -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.lock_error_title)
                    setMessage(R.string.lock_error_content)
                    setPositiveButton(R.string.contact_support_allcap)
                    setNegativeButton(R.string.notification_cancel_button)
                    setCancelable(false)
                }
            }
            MODAL.FREE_USER_ERROR -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.error_no_vpn_title)
                    setMessage(R.string.error_no_vpn_description)
                    setPositiveButton(R.string.view_plans)
                    setNegativeButton(R.string.log_out)
                    setCancelable(false)
                }
            }
            MODAL.TROUBLESHOOT_ASK -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.troubleshoot_start_title)
                    setMessage(R.string.troubleshoot_start_content)
                    setPositiveButton(R.string.troubleshoot)
                    setNegativeButton(R.string.notification_cancel_button)
                    setCancelable(false)
                }
            }
            // Sets only a positive button, so a negativeCallback passed with this preset has no
            // button of its own to press.
            MODAL.TROUBLESHOOT_SUCCESS -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.success)
                    setMessage(R.string.success_content)
                    setPositiveButton(R.string.btn_ok)
                }
            }
            MODAL.TROUBLESHOOT_FAILED -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.unable_to_connect)
                    setMessage(R.string.unable_to_connect_content)
                    setNegativeButton(R.string.notification_cancel_button)
                    setPositiveButton(R.string.contact_support_allcap)
                }
            }
            MODAL.WRONG_THIRD_PARTY_DNS -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.invalid_dns_title)
                    setMessage(R.string.invalid_dns_content)
                    setPositiveButton(R.string.invalid_dns_postiive)
                    setNegativeButton(R.string.notification_cancel_button)
                }
            }
            MODAL.MALICIOUS_WARNING -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setMessage(R.string.content_block_text)
                    setTitle(R.string.content_block_title)
                    setPositiveButton(R.string.content_block_block)
                    setNegativeButton(R.string.content_block_proceed)
                    setCancelable(false)
                }
            }
            MODAL.EMAIL_CONFIRMATION_ERROR -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.verify_account)
                    // Passes null on purpose, so this preset shows a title and buttons but no
                    // message text.
                    setMessage(null)
                    setPositiveButton(R.string.btn_ok)
                    setNegativeButton(R.string.contact_support_allcap)
                    setCancelable(false)
                }
            }
            // Shares its title with SUBSCRIBE_UNKNOWN_ERROR. The two differ only in message and
            // button labels.
            MODAL.SUBSCRIBE_TRANSACTION_ERROR -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.empty_sku_error_title)
                    setMessage(R.string.error_subscription)
                    setPositiveButton(R.string.login_error_dialog_try_again)
                    setNegativeButton(R.string.btn_cancel)
                    setCancelable(false)
                }
            }
            // Has a single OK button and can't be cancelled, so the positive action is the only
            // way out.
            MODAL.SUBSCRIBE_GOOGLE_ACCOUNT_ERROR -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.billing_error_google_account_title)
                    setMessage(R.string.billing_error_google_account_message)
                    setPositiveButton(R.string.btn_ok)
                    setCancelable(false)
                }
            }
            // This preset and the next share a title and an OK-only layout, and differ only in the
            // message, which says whether the server or the protocol is unsupported.
            MODAL.PROTOCOL_CONFLICT_SERVER_NOT_SUPPORTED -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.protocol_conflict_title)
                    setMessage(R.string.protocol_conflict_server_not_supported)
                    setPositiveButton(R.string.btn_ok)
                }
            }
            MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.protocol_conflict_title)
                    setMessage(R.string.protocol_conflict_protocol_not_supported)
                    setPositiveButton(R.string.btn_ok)
                }
            }
            MODAL.SUBSCRIBE_UNKNOWN_ERROR -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.empty_sku_error_title)
                    setMessage(R.string.empty_sku_error_body)
                    setPositiveButton(R.string.empty_sku_error_positive)
                    setNegativeButton(R.string.empty_sku_error_negative)
                    setCancelable(false)
                }
            }
            MODAL.SUBSCRIBE_ON_HOLD -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.subscription_modal_on_hold_title)
                    setMessage(R.string.subscription_modal_on_hold_description)
                    setPositiveButton(R.string.subscription_link_button)
                    setNegativeButton(R.string.btn_cancel)
                }
            }
            MODAL.SUBSCRIBE_IN_GRACE_PERIOD -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.subscription_modal_on_grace_title)
                    setMessage(R.string.subscription_modal_on_grace_description)
                    setPositiveButton(R.string.subscription_link_button)
                    setNegativeButton(R.string.btn_cancel)
                }
            }
            MODAL.UPDATE_LOCATION_SETTINGS -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.location_settings_title)
                    setMessage(R.string.location_settings_message)
                    setPositiveButton(R.string.location_settings_positive_text)
                    setNegativeButton(R.string.location_settings_negative_text)
                }
            }
            // Has no title and one button, and can't be cancelled, so pressing that button is the
            // only way to leave.
            MODAL.LOGIN_AGAIN_ALERT -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setMessage(R.string.login_again_alert)
                    setPositiveButton(R.string.empty_sku_error_positive)
                    setCancelable(false)
                }
            }
            MODAL.WAIT_AND_LOGIN_AGAIN -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.login_again_title)
                    setMessage(R.string.wait_and_login_again_alert)
                    setPositiveButton(R.string.btn_ok)
                    setNegativeButton(R.string.contact_support)
                    // Sets cancelable to true outright, rather than relying on the builder's
                    // default as the other cancelable presets do.
                    setCancelable(true)
                }
            }
            MODAL.MISSING_SUBSCRIPTION -> {
                ModalDialogBuilder(context, R.style.VyprAlertDialog_Light).apply {
                    setTitle(R.string.missing_subscription_error_title)
                    setMessage(R.string.missing_subscription_error_content)
                    setPositiveButton(R.string.manage_account)
                    setNegativeButton(R.string.notification_cancel_button)
                    setCancelable(false)
                }
            }
        }

        // The positive action is replaced only when a callback is given. Passing null leaves
        // whatever action the builder already holds, so the button still shows.
        if (positiveCallback != null) {
            builder.positiveAction = { _, _ -> positiveCallback() }
        }

        // Five presets set no negative button: TROUBLESHOOT_SUCCESS,
        // SUBSCRIBE_GOOGLE_ACCOUNT_ERROR, both PROTOCOL_CONFLICT ones and LOGIN_AGAIN_ALERT. For
        // these, a negativeCallback is stored but no negative button is set up to trigger it.
        if (negativeCallback != null) {
            builder.negativeAction = { _, _ -> negativeCallback() }
        }

        // The listener goes on the builder before create(), so the built dialog carries it. The
        // dismiss callback is a separate hook from the positive and negative callbacks.
        if (dismissCallback != null) {
            builder.setOnDismissListener { dismissCallback() }
        }

        // Every setter and callback assignment must come before this line, because create() builds
        // the dialog from the builder's state at that moment.
        builder.create().show()
    }

    /**
     * Each constant has exactly one branch in showTextModal's when, which fixes its style, texts,
     * buttons and cancel flag.
     */
    enum class MODAL {
        RECONNECT,
        LOG_OUT,
        LOGIN_EXPIRED,
        UPDATE_BILLING,
        USER_ERROR,
        FREE_USER_ERROR,
        TROUBLESHOOT_ASK,
        TROUBLESHOOT_SUCCESS,
        TROUBLESHOOT_FAILED,
        WRONG_THIRD_PARTY_DNS,
        MALICIOUS_WARNING,
        EMAIL_CONFIRMATION_ERROR,
        SUBSCRIBE_TRANSACTION_ERROR,
        SUBSCRIBE_GOOGLE_ACCOUNT_ERROR,
        PROTOCOL_CONFLICT_SERVER_NOT_SUPPORTED,
        PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED,
        SUBSCRIBE_UNKNOWN_ERROR,
        SUBSCRIBE_ON_HOLD,
        SUBSCRIBE_IN_GRACE_PERIOD,
        UPDATE_LOCATION_SETTINGS,
        LOGIN_AGAIN_ALERT,
        WAIT_AND_LOGIN_AGAIN,
        MISSING_SUBSCRIPTION
    }

    /**
     * Being a data class, equality and hashCode compare all three fields. Two events with the same
     * type and param but times 1000 and 1001 are therefore unequal and hash apart, so repeated
     * requests for the same dialog stay distinct.
     */
    data class ModalEvent(val type: MODAL, val time: Long, val param: Any?)

}
