package app.decode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import engine.Initializable;
import engine.Payload;

/**
 * Payload that wraps a Bitmap payload in a BitmapDrawable when it is requested.
 */
public final class BitmapDrawableResource implements Payload, Initializable {

  public final Resources resources;
  public final Payload<Bitmap> bitmapResource;

  /**
   * @param resources The resources from which to load density information for the drawable.
   * @param bitmapResource The resource to wrap.
   */
  public BitmapDrawableResource(
      @NonNull Resources resources, @NonNull Payload<Bitmap> bitmapResource) {
    io.sentry.config.b_2.h(resources, "Argument must not be null");
    this.resources = resources;
    io.sentry.config.b_2.h(bitmapResource, "Argument must not be null");
    this.bitmapResource = bitmapResource;
  }

  @Override
  public void initialize() {
    // Initialization is forwarded only when the wrapped payload supports it.
    if (bitmapResource instanceof Initializable) {
      ((Initializable) bitmapResource).initialize();
    }
  }

  @Override
  public void recycle() {
    // Releasing the drawable means releasing the wrapped bitmap payload, because the wrapper holds
    // nothing of its own.
    bitmapResource.recycle();
  }

  @Override
  public int getSize() {
    // The size reported is the bitmap's size, and the drawable wrapper adds nothing to it.
    return bitmapResource.getSize();
  }

  @NonNull
  @Override
  public Class<BitmapDrawable> getResourceClass() {
    return BitmapDrawable.class;
  }

  @Override
  public Object get() {
    // Each call builds a new BitmapDrawable around the same bitmap, taking density from the stored
    // resources.
    return new BitmapDrawable(resources, bitmapResource.get());
  }
}
