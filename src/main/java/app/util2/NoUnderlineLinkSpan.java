package app.util2;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Provide a `ClickableSpan` that handles clicks on a link and draws the link without an
 * underline.
 *
 * @param listener Handle clicks on the link.
 */
public final class NoUnderlineLinkSpan extends ClickableSpan {
  public final View.OnClickListener listener;

  public NoUnderlineLinkSpan(View.OnClickListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onClick(View view) {
    Intrinsics.checkNotNullParameter(view, "widget");
    // The click is passed on with the widget view that was clicked.
    listener.onClick(view);
  }

  @Override
  public final void updateDrawState(TextPaint ds) {
    Intrinsics.checkNotNullParameter(ds, "ds");
    // super is not called, so besides removing the underline, the link color is not applied; the
    // text keeps the paint's color.
    ds.setUnderlineText(false);
  }
}
