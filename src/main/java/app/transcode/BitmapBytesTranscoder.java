/*
 * Turns a wrapped Bitmap into JPEG bytes at full quality, compressing into an in-memory stream and
 * returning the bytes wrapped in b_2.
 */
package app.transcode;

import android.graphics.Bitmap;

import b5.e_2;

import d5.l_2;

import data.b_2;

import java.io.ByteArrayOutputStream;

/**
 * This class is used for transcoding {@link android.graphics.Bitmap} objects using {@link Bitmap.CompressFormat#JPEG}.
 */
public final class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    public final int quality = 100;

    @Override
    public l_2<byte[]> transcode(l_2<Bitmap> toTranscode, e_2 options) {
        Bitmap bitmap = toTranscode.get();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(format, quality, os);
        // Called only after compress has finished reading the bitmap, so the input is not touched
        // again in this method.
        toTranscode.b();

        return new b_2(os.toByteArray());
    }
}
