/*
 * Draws a 720×960 poster in memory with the page's background and four centred lines of text. It
 * then posts the poster to the main looper, where the listener given to setListener receives it.
 */
package lib.app.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import lib.app.core.feature.morningevening.ShareImageCallback

/** Draws the check-in poster (morning 1001 or evening 1002) with the user's check-in figures. */
class ShareImageGenerator(
    private val context: Context,
    private val pageType: Int,
    private val monthDays: Int,
    private val totalDays: Int,
    private val exceedPercent: Int
) {
    /**
     * Read only when the posted block runs, so it must be set by then or the image goes nowhere.
     */
    private var listener: ShareImageCallback? = null

    fun setListener(listener: ShareImageCallback) {
        this.listener = listener
    }

    /** Draws the poster on the calling thread and hands it to the listener on the main thread. */
    fun generate() {
        val image = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        // Page type 1002 gets one background and the early-sleep title. Every other value gets the
        // other background and the early-rising title.
        canvas.drawColor(if (pageType == 1002) Color.rgb(40, 53, 147) else Color.rgb(255, 160, 0))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 48f
            // With centre alignment, x 360 is half the width, so each line is centred on it. The y
            // values are text baselines.
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(if (pageType == 1002) "早睡打卡" else "早起打卡", 360f, 200f, paint)
        canvas.drawText("本月打卡${monthDays}天", 360f, 400f, paint)
        canvas.drawText("累计打卡${totalDays}天", 360f, 500f, paint)
        canvas.drawText("超过${exceedPercent}%的人", 360f, 600f, paint)
        Handler(Looper.getMainLooper()).post { listener?.onImageReady(image) }
    }
}
