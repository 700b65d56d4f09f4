/*
 * Shows a row of seven level tiles for a daily break-through game and reports a reward when the
 * user taps one. refreshLevels reads today's passed-level count from MMKV into todayCount and
 * paints each tile as passed, current or upcoming. It also starts a bouncing animation on the
 * current tile's coin view. Any tap on a tile goes through onClick, which uses that cached count
 * to pick the reward, stores the tap time in MMKV and hands the reward to the BreakThroughListener
 * set through setBreakThroughClickListener. The single shared ValueAnimator is cancelled when the
 * view leaves its window and restarted when it returns.
 */
package com.priroto.walkerpal.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.view.ext.applyDrawable
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import kotlin.random.Random

class BreakThroughView : LinearLayout, View.OnClickListener{

    lateinit var layoutInflater: LayoutInflater
    /**
     * Number of levels passed today, as read by refreshLevels; it also serves as the zero-based
     * index of the current tile, so 0 makes the first tile current and 7 or more leaves no tile
     * current. onClick reads this cached value, not MMKV, so it stays as it was at the last
     * refreshLevels.
     */
    var todayCount = 0
    /**
     * Only one animator is kept, and refreshLevels starts it for at most one tile, the one whose
     * index equals todayCount.
     */
    private var animator: ValueAnimator? = null

    /**
     * Rewards in tile order; a passed or upcoming tile shows its number, and onClick passes the
     * one at index todayCount to the listener, e.g. todayCount 3 sends fourthReward, 6000.
     */
    private var firstReward = 1000
    private var secondReward = 2000
    private var thirdReward = 4000
    private var fourthReward = 6000
    private var fifthReward = 10000
    private var sixthReward = 12000
    private var seventhReward = 15000

    /**
     * Null until setBreakThroughClickListener is called; while null, taps are still logged to
     * analytics, but no time is stored and no reward is reported.
     */
    private var clickListener: BreakThroughListener? = null

    /**
     * Inflating with this as the root adds the layout's children to this LinearLayout, so
     * refreshLevels and the findViewById calls must come after it. All seven tile layouts share
     * this view as their OnClickListener.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_breakthrough, this)
        refreshLevels()

        findViewById<RelativeLayout>(R.id.firstLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.secondLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.thirdLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.forthLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.fivthLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.sixthLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.seventhLayout).setOnClickListener(this)
    }

    /**
     * This view never writes MMKV_BREAKTHROUGH_TODAY_COUNT, so the tiles advance only when that
     * key is changed elsewhere and this method runs again. Tile n (0 to 6) is current when
     * todayCount equals n, passed when todayCount is larger and upcoming when it is smaller. For
     * todayCount 2, tiles one and two show the checked icon with their rewards, tile three shows
     * the current icon with an empty label and pulsing coins, and tiles four to seven are
     * upcoming.
     */
    fun refreshLevels() {
        // A missing key yields 0, so with nothing stored the first tile is current.
        todayCount = MMKV.defaultMMKV().getInt("MMKV_BREAKTHROUGH_TODAY_COUNT", 0)
        // Passed tiles turn their label grey below; the others keep the layout's colour.
        for (id in intArrayOf(R.id.firstDesc, R.id.secondDesc, R.id.thirdDesc, R.id.fourthDesc, R.id.fivthDesc, R.id.sixthDesc, R.id.seventhDesc))
            findViewById<TextView>(id).setTextColor(resources.getColor(R.color.textDark))
        //第一关
        if (todayCount == 0) {
            // In the current state the coin view is shown and pulses, while the icon carries no
            // text.
            findViewById<TextView>(R.id.firstCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.firstImg).applyDrawable("firstImg", this, R.mipmap.ic_breakthrough_current,
                    R.id.firstImg) as TextView).text = ""
            findViewById<TextView>(R.id.firstDesc).text = "当前关卡"

            val firstCoins = findViewById<TextView>(R.id.firstCoins)
            // Each refresh that has a current tile ends up here or in a sibling branch, and the
            // call cancels whichever pulse was running before.
            startPulseAnimation(firstCoins)
        } else {
            // A plain else: any count other than 0, negative ones included, shows the first tile
            // as passed, since it has no upcoming state.
            findViewById<TextView>(R.id.firstCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.firstImg).applyDrawable("firstImg", this, R.mipmap.ic_breakthrough_checked,
                    R.id.firstImg) as TextView).text = firstReward.toString()
            findViewById<TextView>(R.id.firstDesc).apply {
                text = "已过关"
                setTextColor(resources.getColor(R.color.grey))
            }
        }

        //第二关
        if (todayCount == 1) {
            // Tiles two to six follow one pattern. Equal means current. Below means upcoming, with
            // the unchecked icon and a numbered label. Above means passed, with the checked icon
            // and a grey label. In both non-current states the coin view is hidden and the icon
            // shows the reward.
            findViewById<TextView>(R.id.secondCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.secondImg).applyDrawable("secondImg", this, R.mipmap.ic_breakthrough_current,
                    R.id.secondImg) as TextView).text = ""
            findViewById<TextView>(R.id.secondDesc).text = "当前关卡"

            val secondCoins = findViewById<TextView>(R.id.secondCoins)
            startPulseAnimation(secondCoins)
        } else if (todayCount < 1) {
            findViewById<TextView>(R.id.secondCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.secondImg).applyDrawable("secondImg", this, R.mipmap.ic_breakthrough_unchecked,
                    R.id.secondImg) as TextView).text = secondReward.toString()
            findViewById<TextView>(R.id.secondDesc).text = "第2关"
        } else if (todayCount > 1) {
            findViewById<TextView>(R.id.secondCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.secondImg).applyDrawable("secondImg", this, R.mipmap.ic_breakthrough_checked,
                    R.id.secondImg) as TextView).text = secondReward.toString()
            findViewById<TextView>(R.id.secondDesc).apply {
                text = "已过关"
                setTextColor(resources.getColor(R.color.grey))
            }
        }

        //第三关
        if (todayCount == 2) {
            findViewById<TextView>(R.id.thirdCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.thirdImg).applyDrawable("thirdImg", this, R.mipmap.ic_breakthrough_current,
                R.id.thirdImg) as TextView).text = ""
            findViewById<TextView>(R.id.thirdDesc).text = "当前关卡"

            val thirdCoins = findViewById<TextView>(R.id.thirdCoins)
            startPulseAnimation(thirdCoins)
        } else if (todayCount < 2) {
            findViewById<TextView>(R.id.thirdCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.thirdImg).applyDrawable("thirdImg", this, R.mipmap.ic_breakthrough_unchecked,
                    R.id.thirdImg) as TextView).text = thirdReward.toString()
            findViewById<TextView>(R.id.thirdDesc).text = "第3关"
        } else if (todayCount > 2) {
            findViewById<TextView>(R.id.thirdCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.thirdImg).applyDrawable("thirdImg", this, R.mipmap.ic_breakthrough_checked,
                R.id.thirdImg) as TextView).text = thirdReward.toString()
            findViewById<TextView>(R.id.thirdDesc).apply {
                text = "已过关"
                setTextColor(resources.getColor(R.color.grey))
            }
        }

        //第四关
        if (todayCount == 3) {
            findViewById<TextView>(R.id.fourthCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.fourthImg).applyDrawable("fourthImg", this, R.mipmap.ic_breakthrough_current,
                R.id.fourthImg) as TextView).text = ""
            findViewById<TextView>(R.id.fourthDesc).text = "当前关卡"

            val fourthCoins = findViewById<TextView>(R.id.fourthCoins)
            startPulseAnimation(fourthCoins)
        } else if (todayCount < 3) {
            findViewById<TextView>(R.id.fourthCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.fourthImg).applyDrawable("fourthImg", this, R.mipmap.ic_breakthrough_unchecked,
                    R.id.fourthImg) as TextView).text = fourthReward.toString()
            findViewById<TextView>(R.id.fourthDesc).text = "第4关"
        } else if (todayCount > 3) {
            findViewById<TextView>(R.id.fourthCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.fourthImg).applyDrawable("fourthImg", this, R.mipmap.ic_breakthrough_checked,
                R.id.fourthImg) as TextView).text = fourthReward.toString()
            findViewById<TextView>(R.id.fourthDesc).apply {
                text = "已过关"
                setTextColor(resources.getColor(R.color.grey))
            }
        }

        //第五关
        if (todayCount == 4) {
            findViewById<TextView>(R.id.fivthCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.fivthImg).applyDrawable("fivthImg", this, R.mipmap.ic_breakthrough_current,
                R.id.fivthImg) as TextView).text = ""
            findViewById<TextView>(R.id.fivthDesc).text = "当前关卡"

            val fivthCoins = findViewById<TextView>(R.id.fivthCoins)
            startPulseAnimation(fivthCoins)
        } else if (todayCount < 4) {
            findViewById<TextView>(R.id.fivthCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.fivthImg).applyDrawable("fivthImg", this, R.mipmap.ic_breakthrough_unchecked,
                    R.id.fivthImg) as TextView).text = fifthReward.toString()
            findViewById<TextView>(R.id.fivthDesc).text = "第5关"
        } else if (todayCount > 4) {
            findViewById<TextView>(R.id.fivthCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.fivthImg).applyDrawable("fivthImg", this, R.mipmap.ic_breakthrough_checked,
                R.id.fivthImg) as TextView).text = fifthReward.toString()
            findViewById<TextView>(R.id.fivthDesc).apply {
                text = "已过关"
                setTextColor(resources.getColor(R.color.grey))
            }
        }
        //第六关
        if (todayCount == 5) {
            findViewById<TextView>(R.id.sixthCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.sixthImg).applyDrawable("sixthImg", this, R.mipmap.ic_breakthrough_current,
                R.id.sixthImg) as TextView).text = ""
            findViewById<TextView>(R.id.sixthDesc).text = "当前关卡"

            val sixthCoins = findViewById<TextView>(R.id.sixthCoins)
            startPulseAnimation(sixthCoins)
        } else if (todayCount < 5) {
            findViewById<TextView>(R.id.sixthCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.sixthImg).applyDrawable("sixthImg", this, R.mipmap.ic_breakthrough_unchecked,
                    R.id.sixthImg) as TextView).text = sixthReward.toString()
            findViewById<TextView>(R.id.sixthDesc).text = "第6关"
        } else if (todayCount > 5) {
            findViewById<TextView>(R.id.sixthCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.sixthImg).applyDrawable("sixthImg", this, R.mipmap.ic_breakthrough_checked,
                R.id.sixthImg) as TextView).text = sixthReward.toString()
            findViewById<TextView>(R.id.sixthDesc).apply {
                text = "已过关"
                setTextColor(resources.getColor(R.color.grey))
            }
        }
        //第七关
        if (todayCount == 6) {
            findViewById<TextView>(R.id.seventhCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.seventhImg).applyDrawable("seventhImg", this, R.mipmap.ic_breakthrough_current,
                    R.id.seventhImg) as TextView).text = ""
            findViewById<TextView>(R.id.seventhDesc).text = "当前关卡"

            val seventhCoins = findViewById<TextView>(R.id.seventhCoins)
            startPulseAnimation(seventhCoins)
        } else if (todayCount < 6) {
            // Unlike tiles two to six, an upcoming seventh tile keeps its coin view visible,
            // though without a pulse, and its unchecked2 icon carries no reward number.
            findViewById<TextView>(R.id.seventhCoins).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.seventhImg).applyDrawable("seventhImg", this, R.mipmap.ic_breakthrough_unchecked2,
                R.id.seventhImg) as TextView).text = ""
            findViewById<TextView>(R.id.seventhDesc).text = "超多金"
        } else if (todayCount > 6) {
            // When passed, the icon shows a text label rather than seventhReward, although onClick
            // still pays seventhReward for this level.
            findViewById<TextView>(R.id.seventhCoins).visibility = View.INVISIBLE
            (findViewById<TextView>(R.id.seventhImg).applyDrawable("seventhImg", this, R.mipmap.ic_breakthrough_checked,
                R.id.seventhImg) as TextView).text = "神秘礼物"
            findViewById<TextView>(R.id.seventhDesc).apply {
                text = "超多金"
                setTextColor(resources.getColor(R.color.grey))
            }
        }
    }

    /**
     * Bounces the view's translationY between 1 and 4 dp converted to pixels, e.g. 1 to 12 px at a
     * density of 3.0. Each way takes 800 ms, and the motion reverses forever. Cancelling the old
     * animator first keeps a single pulse running, because the field holds one reference and the
     * old one would otherwise be lost while still running.
     */
    private fun startPulseAnimation(callbackView: View?) {

        animator?.cancel()
        // The start value is 1 in raw pixels, while the end is 4 dp in pixels, taken from the
        // application context's display metrics rather than this view's.
        animator = ValueAnimator.ofFloat(1f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, WPApplication.context.resources.displayMetrics))
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.repeatMode = ValueAnimator.REVERSE
        // Random.nextLong(800L) gives 0 to 799 ms.
        animator?.startDelay = Random.nextLong(800L)
        animator?.duration = 800L
        animator?.addUpdateListener(TranslationUpdateListener(callbackView))
        animator?.start()

    }

    /**
     * If no pulse was ever created, animator is null, the comparison with false fails and nothing
     * starts.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts again the pulse that onDetachedFromWindow cancelled.
        if (animator?.isStarted == false) animator?.start()
    }

    override fun onDetachedFromWindow() {
        // The pulse repeats forever and holds this view, so it stops when the view leaves its window.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Every tile runs the same logic. The reward follows todayCount, not which tile was tapped, so
     * a tap on a passed or upcoming tile acts on the current level. For a count outside 0 to 6,
     * nothing happens.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Each findViewById(...).id resolves back to its own R.id constant, so these branches
            // match the seven layout ids.
            findViewById<RelativeLayout>(R.id.firstLayout).id, findViewById<RelativeLayout>(R.id.secondLayout).id,
            findViewById<RelativeLayout>(R.id.thirdLayout).id, findViewById<RelativeLayout>(R.id.forthLayout).id,
            findViewById<RelativeLayout>(R.id.fivthLayout).id, findViewById<RelativeLayout>(R.id.sixthLayout).id,
            findViewById<RelativeLayout>(R.id.seventhLayout).id -> {

                //第一关
                if (todayCount == 0) {
                    // The analytics event is sent for each tap on the current level, whether or
                    // not a listener is set.
                    context?.let { MobclickAgent.onEvent(it, "HomeFragment", "Level1") }
                    if (clickListener != null) {
                        // The tap time is written before the listener runs, and only when there is
                        // one. todayCount is not changed here, so the same level stays selected
                        // until refreshLevels reads a new count.
                        MMKV.defaultMMKV().putLong("MMKV_LAST_BREAKTHROUGH_TIME", System.currentTimeMillis())
                        clickListener!!.onBreakThrough(firstReward)
                    }
                }
                //第二关
                else if (todayCount == 1) {
                    context?.let { MobclickAgent.onEvent(it, "HomeFragment", "Level2") }
                    if (clickListener != null) {
                        MMKV.defaultMMKV().putLong("MMKV_LAST_BREAKTHROUGH_TIME", System.currentTimeMillis())
                        clickListener!!.onBreakThrough(secondReward)
                    }
                }
                //第三关
                else if (todayCount == 2) {
                    context?.let { MobclickAgent.onEvent(it, "HomeFragment", "Level3") }
                    if (clickListener != null) {
                        MMKV.defaultMMKV().putLong("MMKV_LAST_BREAKTHROUGH_TIME", System.currentTimeMillis())
                        clickListener!!.onBreakThrough(thirdReward)
                    }
                }
                //第四关
                else if (todayCount == 3) {
                    context?.let { MobclickAgent.onEvent(it, "HomeFragment", "Level4") }
                    if (clickListener != null) {
                        MMKV.defaultMMKV().putLong("MMKV_LAST_BREAKTHROUGH_TIME", System.currentTimeMillis())
                        clickListener!!.onBreakThrough(fourthReward)
                    }
                }
                //第五关
                else if (todayCount == 4) {
                    context?.let { MobclickAgent.onEvent(it, "HomeFragment", "Level5") }
                    if (clickListener != null) {
                        MMKV.defaultMMKV().putLong("MMKV_LAST_BREAKTHROUGH_TIME", System.currentTimeMillis())
                        clickListener!!.onBreakThrough(fifthReward)
                    }
                }
                //第六关
                else if (todayCount == 5) {
                    context?.let { MobclickAgent.onEvent(it, "HomeFragment", "Level6") }
                    if (clickListener != null) {
                        MMKV.defaultMMKV().putLong("MMKV_LAST_BREAKTHROUGH_TIME", System.currentTimeMillis())
                        clickListener!!.onBreakThrough(sixthReward)
                    }
                }
                //第七关
                else if (todayCount == 6) {
                    context?.let { MobclickAgent.onEvent(it, "HomeFragment", "Level7") }
                    if (clickListener != null) {
                        MMKV.defaultMMKV().putLong("MMKV_LAST_BREAKTHROUGH_TIME", System.currentTimeMillis())
                        clickListener!!.onBreakThrough(seventhReward)
                    }
                }
            }
        }

    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setBreakThroughClickListener(listener: BreakThroughListener) {
        clickListener = listener
    }

    /**
     * Receives the reward of the level that was current at the tap, e.g. 1000 when todayCount was
     * 0.
     */
    interface BreakThroughListener {
        fun onBreakThrough(reward: Int)
    }
}
