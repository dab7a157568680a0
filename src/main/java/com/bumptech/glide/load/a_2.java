/*
 * Asks a list of image header parsers, in order, for an image's orientation or type, and returns
 * the first answer that is not -1 or UNKNOWN. The stream methods make the input markable, wrapping
 * it in a pooled buffered stream if needed. They mark it and reset it after every parser, so each
 * parser reads from the same point. The ByteBuffer method rewinds the buffer instead. An empty
 * list or a null input yields -1 or UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import pool.BufferPool;

import buffers.ByteBufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2
{
	public static int a(List<ImageHeaderParser> paramList, InputStream paramInputStream, BufferPool paramArrayPool)
			throws IOException
	{
		if (paramInputStream == null)
			return -1;
		InputStream localInputStream = paramInputStream;
		if (!paramInputStream.markSupported())
			localInputStream = new RecyclableBufferedInputStream(paramInputStream, paramArrayPool);
		// The mark limit is 5 MiB (5 × 1024 × 1024 bytes), and a reset after a parser reads
		// further than that may fail with an IOException.
		localInputStream.mark(5242880);
		int i = paramList.size();
		int j = -1;
		for (int k = 0; k < i; k++)
		{
			ImageHeaderParser parser = paramList.get(k);
			try
			{
				int l = parser.getOrientation(localInputStream, paramArrayPool);
				if (l != -1)
				{
					j = l;
					return j;
				}
			}
			finally
			{
				// This runs on every exit, including the early return and a thrown parser
				// exception, so the caller also gets the stream back at its mark.
				localInputStream.reset();
			}
		}
		return j;
	}

	public static com.bumptech.glide.load.ImageHeaderParser.ImageType b(List<ImageHeaderParser> paramList, InputStream paramInputStream, BufferPool paramArrayPool)
			throws IOException
	{
		if (paramInputStream == null)
		{
			return ImageHeaderParser.ImageType.UNKNOWN;
		}
		InputStream localInputStream = paramInputStream;
		if (!paramInputStream.markSupported())
			localInputStream = new RecyclableBufferedInputStream(paramInputStream, paramArrayPool);
		localInputStream.mark(5242880);
		int i = paramList.size();
		for (int j = 0; j < i; j++)
		{
			ImageHeaderParser parser = (ImageHeaderParser)paramList.get(j);
			try
			{
				ImageHeaderParser.ImageType type = parser.getType(localInputStream);
				if (type != ImageHeaderParser.ImageType.UNKNOWN)
					return type;
			}
			finally
			{
				// As in the orientation lookup, a parser exception still propagates to the caller,
				// but only after the reset.
				localInputStream.reset();
			}
		}
		return ImageHeaderParser.ImageType.UNKNOWN;
	}

	public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> paramList, ByteBuffer paramByteBuffer)
			throws IOException
	{
		if (paramByteBuffer == null)
			return ImageHeaderParser.ImageType.UNKNOWN;
		int i = paramList.size();
		for (int j = 0; j < i; j++)
		{
			ImageHeaderParser parser = (ImageHeaderParser)paramList.get(j);
			try
			{
				ImageHeaderParser.ImageType type = parser.getType(paramByteBuffer);
				if (type != ImageHeaderParser.ImageType.UNKNOWN)
					return type;
			}
			finally
			{
				// Rewinds after each parser, as the stream methods reset, so a later parser does
				// not start where an earlier one stopped.
				ByteBufferUtils.rewind(paramByteBuffer);
			}
		}
		return ImageHeaderParser.ImageType.UNKNOWN;
	}
}
