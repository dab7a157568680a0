package app.util2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import kotlin.text.StringsKt;
import app.ui.text.TypefaceSpan;

import kotlin.jvm.internal.Intrinsics;

/**
 * Utility class for modifying the appearance of a subsection of a [TextView] at runtime.
 */
public final class TextHighlighter {
  /**
   * Set the text of a [TextView], changing the color and font for a subsection of the text.
   *
   * @param textView The [TextView] to modify.
   * @param text The text to show.
   * @param highlightedSubstring The substring within `text` to be customized (case-insensitive).
   * @param fontResource The font resource to use for highlighting, or `null` to leave the font
   *     unaffected.
   * @param colorResource The color resource to use for highlighting, or `null` to leave the
   *     color unaffected.
   * @param mask Bit 8 ignores `fontResource`, bit 0x10 ignores `colorResource`.
   */
  public static void highlightText(TextView textView, String text, String highlightedSubstring,
      Integer fontResource, Integer colorResource, int mask) {
    // The mask overrides the arguments. For example, 0x18 drops both font and color, so the text
    // is set with no spans.
    if ((mask & 8) != 0) {
      fontResource = null;
    }
    if ((mask & 0x10) != 0) {
      colorResource = null;
    }
    Intrinsics.checkNotNullParameter(textView, "textView");
    Spannable spannable = new SpannableString(text);
    Context context = textView.getContext();

    // Case-insensitive search from index 0; only the first occurrence is highlighted.
    int pos = StringsKt.indexOf(text, highlightedSubstring, 0, true);
    // Exclusive end of the match. Example: "Go Premium" with "premium" gives pos 3 and nextPos 10.
    int nextPos = highlightedSubstring.length() + pos;
    // When there is no match, the plain text is shown unchanged.
    if (pos == -1) {
      textView.setText(text);
      return;
    }

    if (fontResource != null) {
      Typeface font = ResourcesCompat.getFont(context, fontResource);
      // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
      spannable.setSpan(new TypefaceSpan(font), pos, nextPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (colorResource != null) {
      int color = context.getColor(colorResource);
      spannable.setSpan(new ForegroundColorSpan(color), pos, nextPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    textView.setText(spannable);
  }
}
