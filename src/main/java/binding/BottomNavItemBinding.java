package binding;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View binding of layout view_bottom_nav_item (a merge layout, so no root of its own): the icon
 * (imageViewIcon) and the text (textView).
 */
public final class BottomNavItemBinding {
    public final AppCompatImageView icon;
    public final AppCompatTextView text;

    public BottomNavItemBinding(AppCompatImageView icon, AppCompatTextView text) {
        this.icon = icon;
        this.text = text;
    }
}
