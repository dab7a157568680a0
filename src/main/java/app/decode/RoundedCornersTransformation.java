/*
 * Rounds a bitmap's corners by painting it, through a shader, as a rounded rectangle onto a
 * cleared pooled bitmap of the same size; outWidth and outHeight are ignored. The radius alone
 * feeds the disk cache key, equals and hashCode, so two instances with the same radius are
 * interchangeable for caching.
 */
package app.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import load.Encoding;
import pool.BitmapPool;
import util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;

public final class RoundedCornersTransformation extends BitmapTransformation {

  /**
   * Fixed identifier bytes are written first into the cache key, so this transform's keys stay
   * apart from those of transforms that write other prefixes.
   */
  public static final byte[] ID_BYTES =
      ("com.bumptech.glide.load.resource.bitmap.RoundedCorners").getBytes(Encoding.CHARSET);

  public final int roundingRadius;

  public RoundedCornersTransformation(int roundingRadius) {
    io.sentry.config.b_2.f("roundingRadius must be greater than 0.", roundingRadius > 0);
    this.roundingRadius = roundingRadius;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
    // The radius is appended as four big-endian bytes, ByteBuffer's default order. For example,
    // radius 8 adds 00 00 00 08, so different radii give different keys.
    messageDigest.update(ByteBuffer.allocate(4).putInt(roundingRadius).array());
  }

  @Override
  public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
      int outWidth, int outHeight) {
    return roundedCorners(pool, toTransform, roundingRadius);
  }

  private static Bitmap roundedCorners(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int roundingRadius) {
    Paint sharedPaint = TransformUtils.sharedPaint;
    io.sentry.config.b_2.f("roundingRadius must be greater than 0.", roundingRadius > 0);

    Lock lock = TransformUtils.lock;
    // Alpha is required for this transformation.
    Bitmap.Config config = TransformUtils.getSafeConfig(inBitmap);
    Bitmap.Config safeConfig = TransformUtils.getSafeConfig(inBitmap);
    Bitmap toTransform;
    // An input already in the safe config is used directly. Otherwise it is first copied at full
    // size into a pooled bitmap in that config.
    if (safeConfig.equals(inBitmap.getConfig())) {
      toTransform = inBitmap;
    } else {
      // Copy into a bitmap with a safe config before shading
      toTransform = pool.get(inBitmap.getWidth(), inBitmap.getHeight(), safeConfig);
      new Canvas(toTransform).drawBitmap(inBitmap, 0, 0, null);
    }

    Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
    // A bitmap taken from the pool may report no alpha. Forcing it on keeps the cleared corners
    // transparent instead of opaque.
    result.setHasAlpha(true);
    // The shader bitmap and the rounded rectangle have the same size, so the CLAMP edge repetition
    // never reaches into the drawn area.
    BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setShader(shader);

    RectF rect = new RectF(0, 0, result.getWidth(), result.getHeight());
    // Drawing onto the result runs under TransformUtils.lock, the same lock object other users of
    // TransformUtils share. The finally block always releases it, even if drawing throws.
    lock.lock();
    try {
      Canvas canvas = new Canvas(result);
      // Clearing first wipes any pixels left in a reused pooled bitmap, so everything outside the
      // rounded rectangle ends up transparent.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      canvas.drawRoundRect(rect, roundingRadius, roundingRadius, paint);
      canvas.setBitmap(null);
    } finally {
      lock.unlock();
    }

    // Only the temporary copy goes back to the pool. The caller's input bitmap is never put into
    // the pool here.
    if (!toTransform.equals(inBitmap)) {
      pool.put(toTransform);
    }

    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof RoundedCornersTransformation) {
      RoundedCornersTransformation other = (RoundedCornersTransformation) o;
      return roundingRadius == other.roundingRadius;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines a fixed seed with the radius, which agrees with equals comparing nothing but the
    // radius.
    return Util.hash(
        -569625254, Util.hash(roundingRadius, 17));
  }

}
