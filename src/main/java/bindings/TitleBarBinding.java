package bindings;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View binding of layout view_title_bar (a merge layout, so no root of its own): imageViewLogo,
 * overFlowButton and textViewTitle.
 */
public final class TitleBarBinding {
    public final AppCompatImageView logo;
    public final AppCompatImageButton overflowButton;
    public final AppCompatTextView title;

    public TitleBarBinding(AppCompatImageView logo, AppCompatImageButton overflowButton, AppCompatTextView title) {
        this.logo = logo;
        this.overflowButton = overflowButton;
        this.title = title;
    }
}
