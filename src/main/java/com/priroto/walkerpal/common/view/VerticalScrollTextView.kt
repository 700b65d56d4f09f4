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
 * TextSwitcher that shows titles one at a time, sliding each new one in from below. Call
 * setAnimTime before any text is shown, because that call installs the view factory.
 */
class VerticalScrollTextView @JvmOverloads constructor(
    @JvmField val mContext: Context,
    attrs: AttributeSet? = null
) : TextSwitcher(mContext, attrs), ViewSwitcher.ViewFactory {
    companion object {
        /**
         * Every instance of this class shares this field. Each setTextStillTime call replaces
         * it; each handler reschedules its own ticks.
         */
        @SuppressLint("HandlerLeak")
        @JvmField
        var messageHandler: Handler? = null
    }

    @JvmField
    var textSize = 15f
    /**
     * A color resource id, not a color value; makeView resolves it, so set it before setAnimTime.
     */
    @JvmField
    var textColor = R.color.color_FFC106
    /**
     * Starts at -1 so the first tick's increment shows titles[0].
     */
    @JvmField
    var titleIndex = -1
    @JvmField
    val titles = ArrayList<String>()

    fun setTextList(titles: MutableCollection<String>) {
        this.titles.clear()
        this.titles.addAll(titles)
        // Reset so the next tick starts again from the first title.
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
        // setFactory builds both children through makeView right away, so textSize and textColor
        // must already be set.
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
     * Message 0 shows the next title and reposts itself after mills. Message 1 removes pending 0s
     * and clears messageHandler if it is still this one. Message 2 starts cycling at once.
     * messageHandler is null until this runs.
     */
    fun setTextStillTime(mills: Long) {
        messageHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    0 -> {
                        if (titles.size > 0) {
                            // Modulo wraps the cycle: with 3 titles, titleIndex 4 shows titles[1].
                            titleIndex++
                            setText(titles[titleIndex % titles.size])
                        }
                        // Reposts even with no titles, so a later setTextList takes effect on the
                        // next tick.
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
}
