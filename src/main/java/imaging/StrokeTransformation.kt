/*
 * Glide transformation that crops the source to a circle and rings it in white. Equality, hash and
 * the disk cache key depend only on strokeWidth, so equal widths share cached results.
 */
package imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Draws a round flag with a white stroke of [strokeWidth] pixels around it.
 */
class StrokeTransformation(private val strokeWidth: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The side is the shorter source edge, so a 120×80 flag gives 80×80 with radius 40, and
        // the unscaled shader shows its top-left 80×80 area.
        val size = minOf(toTransform.width, toTransform.height)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val radius = size / 2f
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        fill.shader = android.graphics.BitmapShader(toTransform, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP)
        canvas.drawCircle(radius, radius, radius, fill)
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG)
        stroke.style = Paint.Style.STROKE
        stroke.strokeWidth = strokeWidth
        stroke.color = Color.WHITE
        // The ring sits half a stroke inside the edge: a 4 px stroke on radius 38 spans 36 to 40
        // and stays within the bitmap.
        canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, stroke)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("imaging.StrokeTransformation$strokeWidth".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is StrokeTransformation && other.strokeWidth == strokeWidth

    override fun hashCode(): Int = strokeWidth.hashCode()
}
