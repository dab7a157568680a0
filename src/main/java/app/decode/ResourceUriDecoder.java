/*
 * Decodes android.resource URIs. resourceLoader loads the URI into a holder, and
 * DrawableResources.fromDrawable turns the holder's Drawable into a payload at the requested size,
 * with drawablePool passed along.
 */
package app.decode;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import drawable.DrawableHolder;
import drawable.ResourceLoader;
import engine.Payload;
import load.Decoder;
import load.Options;
import pool.BitmapPool;

import java.io.IOException;

public final class ResourceUriDecoder implements Decoder {

  public final ResourceLoader resourceLoader;
  public final BitmapPool drawablePool;

  public ResourceUriDecoder(
      ResourceLoader resourceLoader, BitmapPool drawablePool) {
    this.resourceLoader = resourceLoader;
    this.drawablePool = drawablePool;
  }

  @Override
  public boolean canHandle(@NonNull Object source, @NonNull Options options) throws IOException {
    // Only the URI scheme is compared. A source that is not a Uri makes the cast throw.
    return android.content.ContentResolver.SCHEME_ANDROID_RESOURCE.equals(((Uri) source).getScheme());
  }

  @Override
  public Payload decode(@NonNull Object source, int width, int height, @NonNull Options options) throws IOException {
    Payload holder = resourceLoader.load((Uri) source, options);
    // A null load result is passed on as null rather than thrown. Any other result is cast to
    // DrawableHolder before its Drawable is read.
    return holder == null ? null : DrawableResources
        .fromDrawable(drawablePool, (Drawable) ((DrawableHolder) holder).get(), width, height);
  }
}
