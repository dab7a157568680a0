/*
 * Decodes a bitmap from a ParcelFileDescriptor. It wraps the descriptor together with values read
 * from the downsampler field, then passes that input to the downsampler with the target size and
 * options. canHandle refuses oversized files on two named manufacturers, and refuses every source
 * when the build fingerprint marks a Robolectric runtime.
 */
package app.decode;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import engine.Payload;
import load.Decoder;
import load.Options;

import java.io.IOException;

public final class FileDescriptorBitmapDecoder implements Decoder {
  public final com.bumptech.glide.load.resource.bitmap.a_2 downsampler;

  public FileDescriptorBitmapDecoder(com.bumptech.glide.load.resource.bitmap.a_2 downsampler) {
    this.downsampler = downsampler;
  }

  @Override
  public boolean canHandle(@NonNull Object source, @NonNull Options options) throws IOException {
    ParcelFileDescriptor descriptor = (ParcelFileDescriptor) source;
    // Files larger than 512 MiB are refused on Huawei and Honor devices
    String manufacturer = Build.MANUFACTURER;
    // The limit is 512 * 1024 * 1024 = 536,870,912 bytes, and the test is strictly greater, so a
    // file of exactly that size still passes. getStatSize returns -1 when the size is unknown, and
    // -1 also passes.
    if (("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer))
        && descriptor.getStatSize() > 512 * 1024 * 1024) return false;

    // The manufacturer check runs first. Any source that gets past it is then refused only when
    // the fingerprint is exactly "robolectric".
    return !"robolectric".equals(Build.FINGERPRINT);
  }

  @Override
  public Payload decode(@NonNull Object source, int width, int height, @NonNull Options options) throws IOException {
    com.bumptech.glide.load.resource.bitmap.b_2.c_2 input =
        new com.bumptech.glide.load.resource.bitmap.b_2.c_2((ParcelFileDescriptor) source, downsampler.d, downsampler.c);
    return downsampler.a(input, width, height, options, com.bumptech.glide.load.resource.bitmap.a_2.j);
  }
}
