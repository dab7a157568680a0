package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.R;

/**
 * The older screens' confirm dialogs (written from their callers: the port, DNS and account
 * screens): a title, a message and two buttons. The buttons call the callbacks that the host
 * activity (a DialogBuilder.DialogHost) hands out for this dialog's tag.
 */
public class AccountDialogs extends BaseDialog {

    /**
     * What the two buttons call. The DNS screen names them re-enter and cancel, the others
     * positive and negative; each caller overrides the pair it uses.
     */
    public interface ConfirmDialogCallbacks extends BaseDialog.DialogListener {
        default void onPositive() {
            onDialogReenter();
        }

        default void onNegative() {
            onDialogCancel();
        }

        default void onDialogReenter() {
        }

        default void onDialogCancel() {
        }
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    public static AccountDialogs newInstance(String title, String message, String positiveText, String negativeText) {
        AccountDialogs dialog = new AccountDialogs();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        dialog.setArguments(args);
        return dialog;
    }

    public static AccountDialogs newConfirmDialog(String title, String message, String positiveText, String negativeText) {
        return newInstance(title, message, positiveText, negativeText);
    }

    /** Log in keeps the account; cancel signs out (the host's callbacks decide). */
    public static AccountDialogs newAccountAlreadyConfirmedDialog() {
        AccountDialogs dialog = new AccountDialogs();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, R.string.account_confirmed_dialog_message);
        args.putInt(ARG_POSITIVE, R.string.account_confirmed_dialog_log_in);
        args.putInt(ARG_NEGATIVE, R.string.account_confirmed_dialog_cancel);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(text(args, ARG_MESSAGE))
                .setPositiveButton(text(args, ARG_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmDialogCallbacks callbacks = getListener(ConfirmDialogCallbacks.class);
                        if (callbacks != null) {
                            callbacks.onPositive();
                        }
                    }
                })
                .setNegativeButton(text(args, ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmDialogCallbacks callbacks = getListener(ConfirmDialogCallbacks.class);
                        if (callbacks != null) {
                            callbacks.onNegative();
                        }
                    }
                });
        CharSequence title = text(args, ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** A text given as a string or as a string resource id; null when neither. */
    private CharSequence text(Bundle args, String key) {
        Object value = args.get(key);
        if (value instanceof Integer) {
            return getString((Integer) value);
        }
        return (String) value;
    }
}
