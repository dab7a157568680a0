package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Builds the older screens' MaterialDialogs (written from its callers: ActivityMain, VyprActivity,
 * SplashActivity, SettingsUpgradeActivity and the DialogHost activities).
 */
public class DialogBuilder {

    /** What a dialog fragment calls back; the account dialogs' callbacks are one. */
    public interface DialogListener {
    }

    /** An activity that hands its dialog fragments their listener, found by the fragment's tag. */
    public interface DialogHost {
        DialogListener getDialogListener(String tag);
    }

    public final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDialog.Builder create(Context context) {
        return new MaterialDialog.Builder(context);
    }

    /** A dialog whose positive button runs the listener; the negative one only closes it. */
    public MaterialDialog.Builder create(Integer title, int content, Integer positiveText, Integer negativeText,
                                         MaterialDialog.SingleButtonCallback onPositive) {
        return buildDialog(title, content, positiveText, negativeText, null, onPositive, null, null, null);
    }

    /** Texts and listeners left null are not set. */
    public MaterialDialog.Builder buildDialog(Integer title, int content, Integer positiveText,
                                              Integer negativeText, Integer neutralText,
                                              MaterialDialog.SingleButtonCallback onPositive,
                                              MaterialDialog.SingleButtonCallback onNegative,
                                              MaterialDialog.SingleButtonCallback onNeutral,
                                              MaterialDialog.SingleButtonCallback onAny) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).content(content);
        if (title != null) {
            builder.title(title);
        }
        if (positiveText != null) {
            builder.positiveText(positiveText);
        }
        if (negativeText != null) {
            builder.negativeText(negativeText);
        }
        if (neutralText != null) {
            builder.neutralText(neutralText);
        }
        if (onPositive != null) {
            builder.onPositive(onPositive);
        }
        if (onNegative != null) {
            builder.onNegative(onNegative);
        }
        if (onNeutral != null) {
            builder.onNeutral(onNeutral);
        }
        if (onAny != null) {
            builder.onAny(onAny);
        }
        return builder;
    }
}
