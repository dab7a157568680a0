package binding;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * View binding of layout view_row (a merge layout, so no root of its own): imageViewLeft, imageViewRight, textViewLabel, textViewText, textViewValue.
 */
public final class ViewRowBinding {
    public final AppCompatImageView imageViewLeft;
    public final AppCompatImageView imageViewRight;
    public final AppCompatTextView textViewLabel;
    public final AppCompatTextView textViewText;
    public final AppCompatTextView textViewValue;

    public ViewRowBinding(AppCompatImageView imageViewLeft, AppCompatImageView imageViewRight, AppCompatTextView textViewLabel, AppCompatTextView textViewText, AppCompatTextView textViewValue) {
        this.imageViewLeft = imageViewLeft;
        this.imageViewRight = imageViewRight;
        this.textViewLabel = textViewLabel;
        this.textViewText = textViewText;
        this.textViewValue = textViewValue;
    }
}
