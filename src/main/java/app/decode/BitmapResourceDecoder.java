/*
 * Decodes an already-decoded Bitmap source by wrapping it in a payload, ignoring the requested
 * width, height and options. canHandle accepts every source, so callers must pass only Bitmap
 * instances.
 */
package app.decode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import engine.Payload;
import load.Decoder;
import load.Options;
import util.Util;

import java.io.IOException;

public final class BitmapResourceDecoder implements Decoder {
  @Override
  public boolean canHandle(@NonNull Object source, @NonNull Options options) throws IOException {
    return true;
  }

  @Override
  public Payload decode(@NonNull Object source, int width, int height, @NonNull Options options) throws IOException {
    // The cast happens here rather than in canHandle, so a non-Bitmap source fails only at decode
    // time, with a ClassCastException.
    return new BitmapPayload((Bitmap) source);
  }

  /**
   * Payload that wraps a {@link Bitmap}; recycling it does nothing.
   */
  public static final class BitmapPayload implements Payload {

    public final Bitmap bitmap;

    public BitmapPayload(@NonNull Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    @Override
    public void recycle() {}

    @Override
    public int getSize() {
      // The byte size is worked out from the bitmap on every call rather than stored.
      return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public Class<Bitmap> getResourceClass() {
      return Bitmap.class;
    }

    @Override
    public Object get() {
      return bitmap;
    }
  }
}
