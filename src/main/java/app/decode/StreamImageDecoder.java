/*
 * Decodes an InputStream source in three steps: it converts the stream to a ByteBuffer, builds an
 * ImageDecoder source from that buffer, and hands it to the SourceDecoder with the requested size
 * and options. canHandle accepts every source.
 */
package app.decode;

import android.graphics.ImageDecoder;

import androidx.annotation.NonNull;

import engine.Payload;
import load.Decoder;
import load.Options;
import util.ByteBufferUtils;

import java.io.IOException;
import java.io.InputStream;

public final class StreamImageDecoder implements Decoder {

  public final SourceDecoder bitmapDecoder = new SourceDecoder();

  @Override
  public boolean canHandle(@NonNull Object source, @NonNull Options options) throws IOException {
    return true;
  }

  @Override
  public Payload decode(@NonNull Object source, int width, int height,
      @NonNull Options options) throws IOException {
    // canHandle does no filtering, so a source that is not an InputStream fails at this cast.
    ImageDecoder.Source input = ImageDecoder.createSource(ByteBufferUtils.toByteBuffer((InputStream) source));
    return bitmapDecoder.decodeSource(input, width, height, options);
  }
}
