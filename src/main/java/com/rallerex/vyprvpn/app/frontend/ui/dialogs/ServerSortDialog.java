/*
 * Puts the title, option array, initial index and positive-button text into the fragment's
 * arguments, then builds the dialog from them, so the dialog can be recreated from the arguments
 * alone. The highlighted index is kept in a field. Radio taps overwrite that field, and only the
 * positive button reports it. Closing the dialog any other way reports nothing.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A single-choice sort dialog (written from its callers, the server list and the per-app
 * settings): the options come from a string array; the chosen index goes to the host's
 * SortListener when the positive button is pressed.
 */
public class ServerSortDialog extends BaseDialog {

    public interface SortListener extends BaseDialog.DialogListener {
        void onSortSelected(int option);
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_OPTIONS = "options";
    private static final String ARG_SELECTED = "selected";
    private static final String ARG_POSITIVE = "positive";

    /**
     * Holds the current radio choice. It is reset from the arguments each time onCreateDialog
     * builds the dialog.
     */
    private int selected;

    public static ServerSortDialog newInstance(int titleId, int optionsArrayId, int selected, int positiveTextId) {
        ServerSortDialog dialog = new ServerSortDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleId);
        args.putInt(ARG_OPTIONS, optionsArrayId);
        args.putInt(ARG_SELECTED, selected);
        args.putInt(ARG_POSITIVE, positiveTextId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Seeds the field with the caller's index so the matching option starts checked; for
        // example, 2 checks the third entry.
        selected = args.getInt(ARG_SELECTED);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setSingleChoiceItems(args.getInt(ARG_OPTIONS), selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                    }
                })
                .setPositiveButton(args.getInt(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When no SortListener host is found, no callback is made.
                        SortListener listener = getListener(SortListener.class);
                        if (listener != null) {
                            listener.onSortSelected(selected);
                        }
                    }
                })
                .create();
    }
}
