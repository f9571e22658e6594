/*
 * Extension helpers for sizes and bitmaps: dp and sp are converted with the system display metrics
 * rather than a given context's, and roundCorners paints this bitmap through a clamped
 * BitmapShader onto a new ARGB_8888 bitmap of the same size.
 */
package deviceinfo

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.TypedValue

/**
 * toInt truncates, e.g. 1.5 dp at density 1.5 gives 2.25 and then 2.
 */
fun Float.dpToPx(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics).toInt()

fun Float.spToPx(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

/**
 * A copy of this bitmap with its corners rounded by [radius] pixels.
 */
fun Bitmap.roundCorners(radius: Float): Bitmap {
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.shader = BitmapShader(this, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    // Pixels outside the anti-aliased rounded rect stay transparent in the new bitmap.
    Canvas(output).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
    return output
}
