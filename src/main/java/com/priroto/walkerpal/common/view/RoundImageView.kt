/*
 * Image view that draws its drawable plainly, inside a circle or inside a rounded rectangle,
 * chosen by the roundMode attribute or setCurrentMode. The circle and rounded modes first render
 * the drawable through the image matrix into a bitmap the size of the view. They then paint that
 * bitmap as a shader over the shape. onMeasure squares the view in circle mode.
 */
package com.priroto.walkerpal.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    /**
     * One of BORDER_RECT, BORDER_CIRCLE or BORDER_RADIUS. Any other value matches no branch of the
     * mode switch in onDraw.
     */
    private var mode: Int = 0
    /**
     * Defaults to 10dp in pixels; the roundRadius attribute replaces it as a plain int, with no dp
     * conversion.
     */
    private var radius: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, WPApplication.context.resources.displayMetrics).toInt()
    /**
     * Shared by both shaped modes, and its shader is replaced on every draw.
     */
    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    companion object {
        const val BORDER_RECT = 0
        const val BORDER_CIRCLE = 1
        const val BORDER_RADIUS = 2
    }

    /**
     * The bitmap covers the whole view, and the drawable is drawn with the image matrix applied.
     * The shader therefore sees the image already scaled and placed as the view shows it.
     */
    fun createBitmapFromDrawable(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        if (null != imageMatrix) {
            c.concat(imageMatrix)
        }
        drawable.draw(c)
        return bitmap
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0)
        mode = BORDER_RECT
        if (ta.hasValue(R.styleable.RoundImageView_roundMode)) {
            mode = ta.getInt(R.styleable.RoundImageView_roundMode, BORDER_RECT)
        }
        radius = if (ta.hasValue(R.styleable.RoundImageView_roundRadius)) {
            ta.getInt(R.styleable.RoundImageView_roundRadius, radius)
        } else radius
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        if (null == drawable) {
            return
        }
        // A drawable with no declared size reports -1 and still draws; only a reported 0 is
        // skipped.
        if (drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0) {
            return
        }
        if (null == imageMatrix && paddingTop == 0 && paddingLeft == 0) {
            drawable.draw(canvas)
        } else {
            // Recording the count before save lets restoreToCount undo the clip, the translate and
            // the matrix together.
            val saveCount = canvas.saveCount
            canvas.save()
            // The clip follows the scrolled content box, using right - left and bottom - top as
            // the view's width and height.
            if (cropToPadding) {
                val scrollX = scrollX
                val scrollY = scrollY
                canvas.clipRect(
                    scrollX + paddingLeft,
                    scrollY + paddingTop,
                    scrollX + right - left - paddingRight,
                    scrollY + bottom - top - paddingBottom
                )
            }
            // Moving the origin to the padding corner lets every mode below draw in content
            // coordinates.
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            when (mode) {
                BORDER_RECT -> {
                    if (null != imageMatrix) {
                        canvas.concat(imageMatrix)
                    }
                    drawable.draw(canvas)
                }
                BORDER_CIRCLE -> {
                    // A new bitmap and shader are created on each draw.
                    val bmp = createBitmapFromDrawable(drawable)
                    val bitmapShader = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    paint.shader = bitmapShader
                    // The canvas is already moved by the padding, so the circle fills the content
                    // area; onMeasure squares the view in this mode so the circle fits both sides.
                    canvas.drawCircle((width - paddingLeft - paddingRight) / 2f, (height - paddingTop - paddingBottom) / 2f,
                        (width - paddingLeft - paddingRight) / 2f, paint)
                }
                BORDER_RADIUS -> {
                    val bmp = createBitmapFromDrawable(drawable)
                    val bitmapShader = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    paint.shader = bitmapShader
                    // The canvas is already moved by the padding, so the rectangle starts at 0.
                    canvas.drawRoundRect(
                        RectF(
                            0f,
                            0f,
                            width.toFloat() - paddingLeft - paddingRight,
                            height.toFloat() - paddingTop - paddingBottom
                        ),
                        radius.toFloat(),
                        radius.toFloat(),
                        paint
                    )
                }
            }
            canvas.restoreToCount(saveCount)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mode == BORDER_CIRCLE) {
            // circle mode is drawn in a square of the smaller measured side
            val size = Math.min(measuredWidth, measuredHeight)
            setMeasuredDimension(size, size)
        }
    }

    fun getCurrentMode(): Int {
        return mode
    }

    /**
     * Takes effect at the next measure or draw, and this setter triggers neither.
     */
    fun setCurrentMode(mode: Int) {
        this.mode = mode
    }

    fun getCurrentRadius(): Int {
        return radius
    }

    /**
     * Used only by BORDER_RADIUS, as pixels for both corner axes.
     */
    fun setCurrentRadius(radius: Int) {
        this.radius = radius
    }

}
