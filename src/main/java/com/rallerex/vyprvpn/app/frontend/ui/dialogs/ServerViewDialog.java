/*
 * Takes its labels either as a literal array or as an array resource id, plus the indexes to
 * pre-check, and stores them in the arguments. When the dialog is built, those indexes become a
 * boolean array that both seeds the checkboxes and tracks every toggle. On OK the handler collects
 * the true positions in ascending order and hands them to the listener. Cancel and other
 * dismissals report nothing.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A multiple-choice view dialog (written from its callers, the server list with its regions and
 * the per-app settings with a string array): the checked indexes go to the host's
 * ViewModeListener when the positive button is pressed.
 */
public class ServerViewDialog extends BaseDialog {

    /** The server list names the callback onViewsSelected, the per-app settings onViewSelected. */
    public interface ViewModeListener extends BaseDialog.DialogListener {
        /**
         * Forwards to onViewSelected, so a host that implements either method receives the result.
         * A host that implements neither gets the false default.
         */
        default boolean onViewsSelected(Integer[] indexes) {
            return onViewSelected(indexes);
        }

        default boolean onViewSelected(Integer[] indexes) {
            return false;
        }
    }

    private static final String ARG_ITEMS = "items";
    private static final String ARG_ITEMS_ID = "itemsId";
    private static final String ARG_SELECTED = "selected";

    /**
     * Holds one entry per label and is sized in onCreateDialog. The checkbox callbacks write it
     * and the OK handler reads it.
     */
    private boolean[] checked;

    public static ServerViewDialog newInstance(CharSequence[] items, ArrayList<Integer> selected) {
        ServerViewDialog dialog = new ServerViewDialog();
        Bundle args = new Bundle();
        args.putCharSequenceArray(ARG_ITEMS, items);
        args.putIntegerArrayList(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    public static ServerViewDialog newInstance(int itemsArrayId, ArrayList<Integer> selected) {
        ServerViewDialog dialog = new ServerViewDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ITEMS_ID, itemsArrayId);
        args.putIntegerArrayList(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Each factory stores only one of the two keys, so the presence of the resource id decides
        // where the labels come from.
        CharSequence[] items = args.containsKey(ARG_ITEMS_ID)
                ? getResources().getTextArray(args.getInt(ARG_ITEMS_ID))
                : args.getCharSequenceArray(ARG_ITEMS);
        checked = new boolean[items.length];
        for (int index : args.getIntegerArrayList(ARG_SELECTED)) {
            // Indexes past the last label are skipped; for example, selected [1, 5] with three
            // labels checks only the second box.
            if (index < checked.length) {
                checked[index] = true;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewModeListener listener = getListener(ViewModeListener.class);
                        if (listener != null) {
                            // Walks the flags in order, so checked {true, false, true} yields [0,
                            // 2].
                            List<Integer> indexes = new ArrayList<>();
                            for (int i = 0; i < checked.length; i++) {
                                if (checked[i]) {
                                    indexes.add(i);
                                }
                            }
                            listener.onViewsSelected(indexes.toArray(new Integer[0]));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
