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

    /** A builder in the account screens' form (ConfirmAccountActivity). */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** MaterialDialog's builder under the names the account screens call. */
    public static class Builder {
        private final MaterialDialog.Builder builder;

        Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(int title) {
            builder.title(title);
            return this;
        }

        public Builder setContent(int content) {
            builder.content(content);
            return this;
        }

        /** A progress dialog without an end. */
        public Builder setIndeterminate() {
            builder.progress(true, 0);
            return this;
        }

        public Builder setPositiveButton(int text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setPositiveCallback(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public MaterialDialog show() {
            return builder.show();
        }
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
