/*
 * Holds six view references for one connection-type radio card; the constructor stores each
 * argument without checks, and the final fields never change afterwards.
 */
package binding;

import android.widget.RadioButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of layout view_connection_type_radio (its root is the inflated CardView): iconImageView, labelTextView, pictureImageView, radioButton, rootContainer, subtitleTextView.
 */
public final class ConnectionTypeRadioBinding {
    public final AppCompatImageView iconImageView;
    public final AppCompatTextView labelTextView;
    public final AppCompatImageView pictureImageView;
    public final RadioButton radioButton;
    /**
     * A ConstraintLayout, so it is not the CardView root that the class comment names; no field
     * holds that root.
     */
    public final ConstraintLayout rootContainer;
    public final AppCompatTextView subtitleTextView;

    /**
     * Parameters follow the field order; iconImageView and pictureImageView share a type, so
     * swapping them still compiles.
     */
    public ConnectionTypeRadioBinding(AppCompatImageView iconImageView, AppCompatTextView labelTextView, AppCompatImageView pictureImageView, RadioButton radioButton, ConstraintLayout rootContainer, AppCompatTextView subtitleTextView) {
        this.iconImageView = iconImageView;
        this.labelTextView = labelTextView;
        this.pictureImageView = pictureImageView;
        this.radioButton = radioButton;
        this.rootContainer = rootContainer;
        this.subtitleTextView = subtitleTextView;
    }
}
