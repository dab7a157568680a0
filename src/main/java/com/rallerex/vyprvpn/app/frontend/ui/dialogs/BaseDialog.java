package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.support.v4.app.DialogFragment;

/**
 * Base of the older screens' choice dialogs (written from its callers: ServerSelectActivity and
 * the dialogs): a dialog reports to the listener that its host activity hands out for the
 * dialog's tag.
 */
public abstract class BaseDialog extends DialogFragment {

    /** What a dialog reports to. */
    public interface DialogListener extends DialogBuilder.DialogListener {
    }

    /** An activity that hands its dialogs their listener by tag. */
    public interface DialogHost extends DialogBuilder.DialogHost {
        @Override
        DialogListener getDialogListener(String tag);
    }

    /** The host's listener for this dialog's tag, if it is of the given type; else null. */
    protected final <T> T getListener(Class<T> type) {
        if (getActivity() instanceof DialogBuilder.DialogHost) {
            Object listener = ((DialogBuilder.DialogHost) getActivity()).getDialogListener(getTag());
            if (type.isInstance(listener)) {
                return type.cast(listener);
            }
        }
        return null;
    }
}
