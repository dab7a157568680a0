package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

/**
 * The store-rating dialog (RateUsDialog) under the name ActivityMain shows it by on the fifth and
 * tenth session.
 */
public class RatingDialog extends RateUsDialog {
    public static final String TAG = "RatingDialog";

    public static RatingDialog newInstance() {
        return new RatingDialog();
    }
}
