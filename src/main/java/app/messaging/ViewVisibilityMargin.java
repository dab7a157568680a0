/*
 * Immutable bundle of two visibility values and a bottom margin that applyLayout writes onto an
 * input box and two optional views. Equal instances produce the same layout. The input box's
 * layout params must be RecyclerView.LayoutParams, or the cast fails.
 */
package app.messaging;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public final class ViewVisibilityMargin
{
    public final int firstVisibility, bottomMargin, secondVisibility;

    public ViewVisibilityMargin(int firstVisibility, int bottomMargin, int secondVisibility) {
        this.firstVisibility = firstVisibility;
        this.bottomMargin = bottomMargin;
        this.secondVisibility = secondVisibility;
    }

    public void applyLayout(@NonNull View inputBox, @Nullable View attachmentsIndicator, @Nullable View readonlyBox) {
        // Null views are skipped, so only the input box is required.
        if (attachmentsIndicator != null) attachmentsIndicator.setVisibility(firstVisibility);
        if (readonlyBox != null) readonlyBox.setVisibility(secondVisibility);
        ((RecyclerView.LayoutParams) inputBox.getLayoutParams()).bottomMargin = bottomMargin;
        // The new margin only takes effect after another layout pass, so requestLayout is called.
        inputBox.requestLayout();
    }

    /**
     * Equality uses all three values; hashCode uses firstVisibility and bottomMargin only.
     */
    @Override public boolean equals(Object compare) {
        if (this == compare) {
            return true;
        }
        if (compare != null && getClass() == compare.getClass()) {
            ViewVisibilityMargin cast = (ViewVisibilityMargin) compare;
            return firstVisibility == cast.firstVisibility && bottomMargin == cast.bottomMargin
                    && secondVisibility == cast.secondVisibility;
        }
        return false;
    }

    @Override public int hashCode() {
        // Combines the fields with the usual 31 multiplier; for example, 0 and 16 give 31 * 0 + 16
        // = 16.
        int result = firstVisibility;
        result = 31 * result + bottomMargin;
        return result;
    }
}
