/*
 * Measures and caches the width of a chip's text with an anti-aliased TextPaint. measureTextWidth
 * recomputes only while dirty is true. textAppearanceCallback sets dirty again on appearance
 * changes and asks the weakly held chip to invalidate, so the next measurement uses the new font.
 */
package app.ui2;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public final class ChipTextMeasure
{
  public final TextPaint textPaint = new TextPaint(1);
  public final com.google.crypto.tink.shaded.protobuf.g_2 textAppearanceCallback = new com.google.crypto.tink.shaded.protobuf.g_2(0)
  {
    @Override
    public final void i(int reason)
    {
      ChipTextMeasure.this.dirty = true;
      ChipTextMeasure.ChipTextCallback chipTextCallback = ChipTextMeasure.this.callback.get();
      if (chipTextCallback != null) {
        chipTextCallback.invalidate();
      }
    }
    
    @Override
    public final void j(Typeface typeface, boolean synchronous)
    {
      // Synchronous typeface results are ignored. Only a typeface delivered asynchronously marks
      // the width stale and triggers invalidate.
      if (!synchronous)
      {
        ChipTextMeasure.this.dirty = true;
        ChipTextMeasure.ChipTextCallback chipTextCallback = ChipTextMeasure.this.callback.get();
        if (chipTextCallback != null) {
          chipTextCallback.invalidate();
        }
      }
    }
  };
  public la.d_2 textAppearance;
  /**
   * The reference is weak, so this measurer does not keep the chip alive. Once the reference is
   * cleared, the callbacks skip invalidate.
   */
  public WeakReference<ChipTextCallback> callback = new WeakReference<>(null);
  public boolean dirty = true;
  public float textWidth;
  
  public ChipTextMeasure(com.google.android.material.chip.a_2 chip)
  {
    callback = new WeakReference<>(chip);
  }
  
  public final float measureTextWidth(String text)
  {
    // The text argument is not compared with the last one, so callers must set dirty to true when
    // the text changes. Null text measures as 0.
    if (!dirty) {
      return textWidth;
    }
    Paint paint = textPaint;
    float width;
    if (text == null) {
      width = 0.0F;
    } else {
      width = paint.measureText((CharSequence)text, 0, text.length());
    }
    textWidth = width;
    if (text != null) {
      Math.abs(paint.getFontMetrics().ascent);
    }
    dirty = false;
    return textWidth;
  }
  
  public static abstract interface ChipTextCallback
  {
    public abstract void invalidate();
    
    public abstract int[] getState();
    
    public abstract boolean onStateChange(int[] state);
  }
}
