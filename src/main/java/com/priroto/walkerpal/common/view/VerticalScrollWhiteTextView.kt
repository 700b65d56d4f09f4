package com.priroto.walkerpal.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import com.welsatro.ad.R

/**
 * Same behavior as VerticalScrollTextView with white text, but its messageHandler is separate from
 * that class's handler.
 */
class VerticalScrollWhiteTextView @JvmOverloads constructor(
    @JvmField val mContext: Context,
    attrs: AttributeSet? = null
) : TextSwitcher(mContext, attrs),
    ViewSwitcher.ViewFactory {

    @JvmField
    var textSize = 15f
    /**
     * A color resource id, resolved in makeView; set it before setAnimTime.
     */
    @JvmField
    var textColor = R.color.white
    /**
     * Starts at -1 so the first tick shows titles[0].
     */
    @JvmField
    var titleIndex = -1
    @JvmField
    val titles = ArrayList<String>()

    fun setTextList(titles: MutableCollection<String>) {
        this.titles.clear()
        this.titles.addAll(titles)
        // Reset so the new list starts from its first title.
        this.titleIndex = -1
    }

    override fun makeView(): View {
        val view = TextView(mContext)
        view.setSingleLine()
        view.setTextColor(resources.getColor(textColor))
        view.textSize = textSize
        view.ellipsize = TextUtils.TruncateAt.END
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        view.layoutParams = layoutParams
        return view
    }

    /**
     * The slide distance in pixels equals the duration in ms: 300 ms moves the text 300 px.
     */
    fun setAnimTime(mills: Long) {
        // setFactory creates both children via makeView immediately, so style fields must be set
        // first.
        setFactory(this)
        val rollUp = TranslateAnimation(0f, 0f, mills.toFloat(), 0f)
        rollUp.duration = mills
        rollUp.interpolator = AccelerateInterpolator()
        val rollDown = TranslateAnimation(0f, 0f, 0f, -mills.toFloat())
        rollDown.duration = mills
        rollDown.interpolator = AccelerateInterpolator()
        setInAnimation(rollUp)
        setOutAnimation(rollDown)
    }

    /**
     * 0 shows the next title and reposts after mills. 1 removes pending 0s and clears the handler
     * if it is still this one. 2 starts at once. The handler stays null until this is called.
     */
    fun setTextStillTime(mills: Long) {
        messageHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    0 -> {
                        if (titles.size > 0) {
                            // With 3 titles, titleIndex 4 shows titles[1] because of the modulo.
                            titleIndex++
                            setText(titles[titleIndex % titles.size])
                        }
                        // Keeps ticking with an empty list, so later titles appear without a
                        // restart.
                        sendEmptyMessageDelayed(0, mills)
                    }
                    // Stopped for good: the shared field lets go of this handler, and so of the
                    // view, unless another view's handler has taken its place.
                    1 -> {
                        removeMessages(0)
                        if (messageHandler === this) messageHandler = null
                    }
                    2 -> sendEmptyMessageDelayed(0, 0)
                    else -> {}
                }
            }
        }
    }

    /**
     * All instances of this class share this field; the latest setTextStillTime call wins, and
     * each handler reschedules its own ticks.
     */
    companion object {
        @SuppressLint("HandlerLeak")
        @JvmField
        var messageHandler: Handler? = null
    }
}
