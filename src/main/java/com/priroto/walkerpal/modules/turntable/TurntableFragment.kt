package com.priroto.walkerpal.modules.turntable

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.walker.core.ad.reward.RewardVideoManager
import lib.app.core.config.RemoteConfig
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import app.main.storage.db.DaoSession
import app.main.storage.db.DbOpenHelper

import com.priroto.greendao.gen.CardThemeDao
import com.priroto.greendao.gen.GameCardDao
import com.priroto.greendao.gen.TurnRewardDao
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.common.view.VerticalScrollWhiteTextView
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.database.StandardDatabase
import org.greenrobot.greendao.identityscope.IdentityScopeType
import org.greenrobot.greendao.internal.DaoConfig

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlin.random.Random

/**
 * This is the lottery wheel page. Draw chances, weekly draw counts and video grants are kept in
 * MMKV, while the piece count for each reward is kept in the TurnReward table.
 */
class TurntableFragment : Fragment() {
    private val rewardMessages: MutableList<String> = ArrayList()
    private var rotateAnimator: ObjectAnimator? = null
    private var pulseAnimator: ValueAnimator? = null
    //各奖品在转盘上对应的角度
    private var prizeAngles = mutableMapOf<Int, Float>()
    private lateinit var activity: Activity

    private fun refreshProgress() {
        val db = DbOpenHelper(context, "reward_db")
        val wdb = db.writableDatabase
        val database = StandardDatabase(wdb)
        val daoConfigMap = HashMap<Class<out AbstractDao<*, *>>, DaoConfig>()
        daoConfigMap[CardThemeDao::class.java] = DaoConfig(database, CardThemeDao::class.java)
        daoConfigMap[GameCardDao::class.java] = DaoConfig(database, GameCardDao::class.java)
        daoConfigMap[TurnRewardDao::class.java] = DaoConfig(database, TurnRewardDao::class.java)
        // A new session is built on every call, so its identity scope holds no entities from
        // earlier reads. Counts come straight from the table.
        val daoSession = DaoSession(database, IdentityScopeType.Session, daoConfigMap)
        val rewardDao = daoSession.turnRewardDao

        // Each of reward ids 1 to 7 needs exactly one row. greenDAO's unique() returns null when
        // no row matches and throws when more than one does. Progress is out of 50 using integer
        // division, so a count of 45 gives 90 and a count of 1 gives 2.
        var count = rewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(1)).build().unique().count
        view?.findViewById<ProgressBar>(R.id.huaweiProgressView)?.progress = count * 100 / 50
        view?.findViewById<TextView>(R.id.huaweiProgressTv)?.text = "${count}/50"
        count = rewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(2)).build().unique().count
        view?.findViewById<ProgressBar>(R.id.ipadProgressView)?.progress = count * 100 / 50
        view?.findViewById<TextView>(R.id.ipadProgressTv)?.text = "${count}/50"
        count = rewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(3)).build().unique().count
        view?.findViewById<ProgressBar>(R.id.xiaomiProgressView)?.progress = count * 100 / 50
        view?.findViewById<TextView>(R.id.xiaomiProgressTv)?.text = "${count}/50"
        count = rewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(4)).build().unique().count
        view?.findViewById<ProgressBar>(R.id.twoHundardProgressView)?.progress = count * 100 / 50
        view?.findViewById<TextView>(R.id.twoHundardProgressTv)?.text = "${count}/50"
        count = rewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(5)).build().unique().count
        view?.findViewById<ProgressBar>(R.id.twentyProgressView)?.progress = count * 100 / 50
        view?.findViewById<TextView>(R.id.twentyProgressTv)?.text = "${count}/50"
        count = rewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(6)).build().unique().count
        view?.findViewById<ProgressBar>(R.id.fiveProgressView)?.progress = count * 100 / 50
        view?.findViewById<TextView>(R.id.fiveProgressTv)?.text = "${count}/50"
        count = rewardDao.queryBuilder().where(TurnRewardDao.Properties.RewardId.eq(7)).build().unique().count
        view?.findViewById<ProgressBar>(R.id.liuliangProgressView)?.progress = count * 100 / 50
        view?.findViewById<TextView>(R.id.liuliangProgressTv)?.text = "${count}/50"
        db.close()
    }

    private fun startIdleRotation() {
        cancelRotation()
        // This makes one slow linear pass, 0 to 359 degrees in 20 seconds, about 18 degrees per
        // second, repeated forever until cancelRotation.
        rotateAnimator = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.iv_truntable), "rotation", 0f, 359f)?.apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 20_000
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Both the idle spin and the prize spin are stored in rotateAnimator, so this stops whichever
     * one is running.
     */
    private fun cancelRotation() {
        rotateAnimator?.cancel()
    }

    private fun rotateToPrize(type: Int) {
        val startAngle = 0f
        // The wheel makes four full turns and then stops at the prize's angle. For type 2 that is
        // 1440 + 290 = 1730 degrees. The spin always starts from 0, not from wherever the idle
        // rotation left the image. prizeAngles must hold the type, or the !! throws.
        val endAngle = 360 * 4f + (prizeAngles[type]!!)

        DebugConfig.log("Turntable", "angle=${prizeAngles[type]}")
        cancelRotation()

        rotateAnimator = ObjectAnimator
            .ofFloat(view?.findViewById<ImageView>(R.id.iv_truntable), "rotation", startAngle, endAngle)
            .apply {
                repeatCount = 0
                duration = 3_000
                interpolator = DecelerateInterpolator()
                start()
            }
        // Android's Animator calls onAnimationEnd after onAnimationCancel as well. So this block
        // also runs when the spin is cancelled, including from cancelRotation and onDestroyView.
        rotateAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                val btn = view?.findViewById<ImageView>(R.id.btn_truntable)
                // This undoes the isEnabled = false set when the draw button was tapped. Until the
                // spin ends, the button ignores taps.
                btn?.isEnabled = true
                // Type 0 is the no-prize result, and only it is shown without the double-coin
                // action. After the alert closes, the idle spin restarts.
                if (type == 0) {
                    GetDebrisAlert(activity, 0, type, 1).apply {
                        onCloseAction = { this@TurntableFragment.startIdleRotation() }
                        show()
                    }
                } else {

                    GetDebrisAlert(activity, 1, type, 1).apply {
                        onDoubleCoinAction = {
                            this@TurntableFragment.showAdThenRun({
                                DbOpenHelper(context, "reward_db").writableDatabase.use { it.execSQL("UPDATE TURN_REWARD SET COUNT = COUNT + 1 WHERE REWARD_ID = ?", arrayOf(type)) }
                                refreshProgress()
                            })
                        }
                        onCloseAction = { this@TurntableFragment.startIdleRotation() }
                        show()
                    }
                }

                // The draw already wrote the new count, so the bars are reread after the dialog is
                // shown.
                refreshProgress()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be an Activity, or this cast throws. activity is lateinit and
        // cannot be used before onAttach.
        activity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_turntable, container, false)
    }

    /**
     * The animators are cancelled so they stop updating the views being torn down. The scroller's
     * handler is static, so it is told to stop only while this layout still holds the scroller.
     */
    override fun onDestroyView() {
        cancelRotation()
        pulseAnimator?.cancel()
        if (view?.findViewById<VerticalScrollWhiteTextView>(R.id.rewardListSwicher) != null) {
            //停止滚动
            VerticalScrollWhiteTextView.messageHandler?.sendEmptyMessage(1)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // startIdleRotation cancels any running animator first, so returning to the page never
        // leaves two animators driving the rotation.
        startIdleRotation()

        val chanceHasShow =
            MMKV.defaultMMKV().getInt("MMKV_TURN_NEED_SHOW_CHANCE_COUNT", 0)
        MMKV.defaultMMKV().putBoolean("MMKV_CAN_SHOW_REDPOCKET_GET_CHANCE", true)
        // The pending count is reset to 0 before the alert is shown, so it appears only once per
        // stored value.
        if (chanceHasShow > 0) {

            MMKV.defaultMMKV().putInt("MMKV_TURN_NEED_SHOW_CHANCE_COUNT", 0)
            GetDebrisChanceAlert(
                activity,
                chanceHasShow, false
            ).apply {
                show()
            }
        }
        refreshChances()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keys 0 to 7 must all be present before any draw, since rotateToPrize unwraps the lookup
        // with !!.
        prizeAngles[1] = 20f
        prizeAngles[2] = 290f
        prizeAngles[3] = 105f
        prizeAngles[4] = 200f
        prizeAngles[5] = 245f
        prizeAngles[6] = 340f
        prizeAngles[7] = 150f
        prizeAngles[0] = 65f

        pulseAnimator?.cancel()
        // The draw button pulses between 1.0 and 1.1 scale over 800 ms each way. REVERSE makes it
        // shrink back instead of snapping to 1.0.
        pulseAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800
            addUpdateListener {
                val scale = it.animatedValue as Float
                // The view is looked up on every frame, so updates after the view is gone do
                // nothing.
                this@TurntableFragment.view?.findViewById<ImageView>(R.id.btn_truntable)?.run {
                    scaleX = scale
                    scaleY = scale
                }
            }
            start()
        }

        MobclickAgent.onEvent(activity, "PhoneDraw", "PageViewed")
        //生成mock 数据
        val cities = listOf(
            "广东", "河南", "河北", "江苏", "山东", "四川",
            "湖北", "浙江", "安徽", "山西", "广西", "湖南",
            "江西", "辽宁", "陕西", "福建", "贵州", "黑龙江",
            "重庆", "云南", "吉林", "新疆", "内蒙", "甘肃",
            "上海", "北京"
        )
        // This builds 31 random lines. rewardR falls in [0, 3100): the first three entries each
        // get 100 of 3100 (about 3.2%), and the 200 band gets 400 (about 12.9%). The id parts come
        // from 111 to 998, since the upper bound is exclusive.
        for (i in 1..31) {
            val cityIndex = Random.nextInt(cities.size)
            val id1 = Random.nextInt(111, 999)
            val id2 = Random.nextInt(111, 999)
            val rewardR = Random.nextInt(3100)
            val reward = when {
                rewardR < 100 -> "华为P30 pro"
                rewardR < 200 -> "小米平衡车"
                rewardR < 300 -> "iPad Air3"
                rewardR < 1100 -> "5元红包"
                rewardR < 1900 -> "20元红包"
                rewardR < 2300 -> "200元红包"
                else -> "10G流量"
            }

            rewardMessages.add(
                "来自${cities[cityIndex]}的:ID${id1}**${id2}获得$reward"
            )
        }
        view.findViewById<VerticalScrollWhiteTextView>(R.id.rewardListSwicher).run {
            this.textSize = 14f
            this.textColor = R.color.colorWhite
        }
        view.findViewById<VerticalScrollWhiteTextView>(R.id.rewardListSwicher)
            .setAnimTime(300)
        view.findViewById<VerticalScrollWhiteTextView>(R.id.rewardListSwicher)
            .setTextStillTime(3000)
        view.findViewById<VerticalScrollWhiteTextView>(R.id.rewardListSwicher)
            .setTextList(rewardMessages)
        //开始滚动
        VerticalScrollWhiteTextView.messageHandler!!.sendEmptyMessage(2)

        refreshProgress()

        val txt = StringBuilder("本期活动：")
        val format = SimpleDateFormat("yyyy.MM.dd")
        val calendar = Calendar.getInstance()
        // The first day of the week is set before the date is moved, so Monday and Sunday resolve
        // within a Monday-to-Sunday week. On a Sunday, setting MONDAY goes back six days and
        // setting SUNDAY keeps the same day.
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.timeInMillis = System.currentTimeMillis();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        val startDateStr = format.format(calendar.time)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        val endDateStr = format.format(calendar.time)
        view.findViewById<TextView>(R.id.timePeriod).run {
            this.text = txt.append("${startDateStr}-${endDateStr}").toString()
        }
        // This value only changes the rules text below. When it is 0 or less, the sentence about
        // daily free draws is left out.
        val todayCount = RemoteConfig.getInt("phone_draw_daily_free", 3)
        if (todayCount > 0) {
            view.findViewById<TextView>(R.id.textView2).run {
                this.text =
                    "活动规则：\n" +
                            "\n" +
                            "1、点击大转盘按钮即可参与抽奖，每个用户每天赠送${todayCount}次抽奖机会，每看一次视频获得${
                                RemoteConfig.getInt(
                                    "video_draw_chance",
                                    2
                                )
                            }次抽奖机会抽奖机会当天有效；\n" +
                            "\n" +
                            "2、抽奖可抽中实物奖品和虚拟奖品碎片，用户在一期活动内成功集齐奖品碎片，即可兑换对应奖品一份。如活动到期，未成功兑换的碎片将清空，不累积到下一期；\n" +
                            "\n" +
                            "3、用户成功兑换实物奖品后，需填写姓名、联系方式等信息，工作人员将在3个工作日内与您联系，核实无误后3-5个工作日将货品发出，请保持手机畅通，如联系不上或者退包，将不会二次发出。虚拟奖品则立即兑换到账户；\n" +
                            "\n" +
                            "4、每7天为一期活动，例如8月3日0点-8月9日23点59分为一期，8月10日0点第二期，依次类推；\n" +
                            "\n" +
                            "5、如发现有作弊行为，取消参赛和获奖资格；\n" +
                            "\n" +
                            "6、活动最终解释权归走路赚钱花APP所有；"
            }
        } else {
            view.findViewById<TextView>(R.id.textView2).run {
                this.text =
                    "活动规则：\n" +
                            "\n" +
                            "1、点击大转盘按钮即可参与抽奖，每看一次视频获得${
                                RemoteConfig.getInt(
                                    "video_draw_chance",
                                    2
                                )
                            }次抽奖机会抽奖机会当天有效；\n" +
                            "\n" +
                            "2、抽奖可抽中实物奖品和虚拟奖品碎片，用户在一期活动内成功集齐奖品碎片，即可兑换对应奖品一份。如活动到期，未成功兑换的碎片将清空，不累积到下一期；\n" +
                            "\n" +
                            "3、用户成功兑换实物奖品后，需填写姓名、联系方式等信息，工作人员将在3个工作日内与您联系，核实无误后3-5个工作日将货品发出，请保持手机畅通，如联系不上或者退包，将不会二次发出。虚拟奖品则立即兑换到账户；\n" +
                            "\n" +
                            "4、每7天为一期活动，例如8月3日0点-8月9日23点59分为一期，8月10日0点第二期，依次类推；\n" +
                            "\n" +
                            "5、如发现有作弊行为，取消参赛和获奖资格；\n" +
                            "\n" +
                            "6、活动最终解释权归走路赚钱花APP所有；"
            }

        }
    }

    private fun refreshChances() {
        val originalCount = MMKV.defaultMMKV().getInt("MMKV_TURN_LEFT_COUNT", 0)
        view?.run {
            findViewById<TextView>(R.id.tv_count).text = originalCount.toString()
            if (originalCount > 0) {
                findViewById<ImageView>(R.id.btn_truntable).setImageResource(R.mipmap.btn_truntable)
                findViewById<ImageView>(R.id.btn_truntable).setOnClickListener {
                    // A non-empty in-memory token takes priority, with the stored token as the
                    // fallback. A null or empty result is treated as logged out.
                    val token = if (UserSession.token?.isNotEmpty() == true) {
                        UserSession.token
                    } else {
                        MMKV.defaultMMKV()
                            .decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                    }
                    if (token == null || token.isEmpty()) {
                        val context = activity
                        // Only the value 1 shows the confirm dialog first. Any other value opens
                        // the login screen directly.
                        val pushPromptOpen = RemoteConfig.getInt("login_prompt_enable", 0)
                        if (pushPromptOpen == 1) {
                            MobclickAgent.onEvent(
                                context,
                                "LoginPrompt",
                                "Pageview"
                            )
                            SimpleAlert(
                                context,
                                "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                                "登录",
                                "取消"
                            ).apply {
                                confirmCallback = {
                                    context.startActivity(
                                        ActivityIntent(
                                            context,
                                            LoginPathChooseActivity::class.java
                                        ).putExtra("notSplashLogin", true)
                                    )
                                }
                                cancelCallback = {
                                    //not DO
                                }
                                show()
                            }
                        } else {
                            context.startActivity(
                                ActivityIntent(
                                    context,
                                    LoginPathChooseActivity::class.java
                                ).putExtra("notSplashLogin", true)
                            )
                        }
                    } else {
                        MobclickAgent.onEvent(activity, "PhoneDraw", "DrawClicked")
                        // This blocks a second tap while the wheel spins. The end listener in
                        // rotateToPrize turns it back on.
                        findViewById<ImageView>(R.id.btn_truntable).isEnabled = false
                        // This rereads the stored count instead of using originalCount, because
                        // the listener may fire long after it was bound. refreshChances rebinds
                        // the button, so reaching 0 switches it to the video or disabled state.
                        var todayCountLeft = MMKV.defaultMMKV().getInt("MMKV_TURN_LEFT_COUNT", 0)
                        if (todayCountLeft > 0) {
                            todayCountLeft--
                            MMKV.defaultMMKV().putInt("MMKV_TURN_LEFT_COUNT", todayCountLeft)
                            refreshChances()
                        }
                        //本周已抽奖次数决定各奖品的中奖权重
                        val weekCount = MMKV.defaultMMKV().getInt("MMKV_WEEK_CHOOSE_COUNT", 0)
                        MMKV.defaultMMKV().putLong(
                            "MMKV_LAST_GET_DEBRIS_TIME",
                            System.currentTimeMillis()
                        )
                        //判断碎片是否已经集齐
                        val db = DbOpenHelper(this@TurntableFragment.context, "reward_db")
                        val wdb = db.writableDatabase
                        val database = StandardDatabase(wdb)
                        val daoConfigMap = HashMap<Class<out AbstractDao<*, *>>, DaoConfig>()
                        daoConfigMap[CardThemeDao::class.java] = DaoConfig(database, CardThemeDao::class.java)
                        daoConfigMap[GameCardDao::class.java] = DaoConfig(database, GameCardDao::class.java)
                        daoConfigMap[TurnRewardDao::class.java] = DaoConfig(database, TurnRewardDao::class.java)
                        val daoSession = DaoSession(database, IdentityScopeType.Session, daoConfigMap)
                        val rewardDao = daoSession.turnRewardDao
                        val huaweiReward = rewardDao.queryBuilder()
                            .where(TurnRewardDao.Properties.RewardId.eq(1)).build().unique()
                        DebugConfig.log("Turntable", "huaweiReward getCount=${huaweiReward.count}")
                        // A reward stops being drawable once its stored count reaches 45. From
                        // here a draw can raise a count to 45 at most. Rewards 1 to 3 start heavy
                        // and get lighter as the week goes on, while 4 to 7 do the opposite.
                        var huaweiChooseChance = if (huaweiReward.count < 45) {
                            when {
                                weekCount < 30 -> 2000
                                weekCount < 60 -> 1000
                                weekCount < 120 -> 500
                                else -> 0
                            }
                        } else {
                            0
                        }
                        val ipadReward = rewardDao.queryBuilder()
                            .where(TurnRewardDao.Properties.RewardId.eq(2)).build().unique()
                        DebugConfig.log("Turntable", "ipadReward getCount=${ipadReward.count}")
                        val ipadChoose = if (ipadReward.count < 45) {
                            when {
                                weekCount < 30 -> 2000
                                weekCount < 60 -> 1000
                                weekCount < 120 -> 500
                                else -> 0
                            }
                        } else {
                            0
                        }
                        val xiaomiReward = rewardDao.queryBuilder()
                            .where(TurnRewardDao.Properties.RewardId.eq(3)).build().unique()
                        DebugConfig.log("Turntable", "xiaomiReward getCount=${xiaomiReward.count}")
                        val xiaomiChoose = if (xiaomiReward.count < 45) {
                            when {
                                weekCount < 30 -> 2000
                                weekCount < 60 -> 1000
                                weekCount < 120 -> 500
                                else -> 0
                            }
                        } else {
                            0
                        }
                        val yuan200Reward = rewardDao.queryBuilder()
                            .where(TurnRewardDao.Properties.RewardId.eq(4)).build().unique()
                        DebugConfig.log("Turntable", "yuan200Reward getCount=${yuan200Reward.count}")
                        val yuan200Choose = if (yuan200Reward.count < 45) {
                            when {
                                weekCount < 30 -> 500
                                weekCount < 60 -> 1000
                                weekCount < 120 -> 2000
                                else -> 0
                            }
                        } else {
                            0
                        }
                        val yuan20Reward = rewardDao.queryBuilder()
                            .where(TurnRewardDao.Properties.RewardId.eq(5)).build().unique()
                        DebugConfig.log("Turntable", "yuan20Reward getCount=${yuan20Reward.count}")
                        val yuan20Choose = if (yuan20Reward.count < 45) {
                            when {
                                weekCount < 30 -> 500
                                weekCount < 60 -> 1000
                                weekCount < 120 -> 2000
                                else -> 0
                            }
                        } else {
                            0
                        }
                        val yuan5Reward = rewardDao.queryBuilder()
                            .where(TurnRewardDao.Properties.RewardId.eq(6)).build().unique()
                        DebugConfig.log("Turntable", "yuan5Reward getCount=${yuan5Reward.count}")
                        val yuan5Choose = if (yuan5Reward.count < 45) {
                            when {
                                weekCount < 30 -> 500
                                weekCount < 60 -> 1000
                                weekCount < 120 -> 2000
                                else -> 0
                            }
                        } else {
                            0
                        }
                        val liuliang10Reward = rewardDao.queryBuilder()
                            .where(TurnRewardDao.Properties.RewardId.eq(7)).build().unique()
                        DebugConfig.log("Turntable", "liuliang10Reward getCount=${liuliang10Reward.count}")
                        val liuliang10Choose = if (liuliang10Reward.count < 45) {
                            when {
                                weekCount < 30 -> 500
                                weekCount < 60 -> 1000
                                weekCount < 120 -> 2000
                                else -> 0
                            }
                        } else {
                            0
                        }
                        val thanksChoose = when {
                            weekCount < 30 -> 0
                            weekCount < 60 -> 1000
                            else -> 2000
                        }

                        // Both the weights and the logged chooseCountThisWeek use the count from
                        // before this increment. The first draw of a week therefore uses weekCount
                        // 0.
                        MMKV.defaultMMKV().putInt("MMKV_WEEK_CHOOSE_COUNT", weekCount + 1)
                        val chooseCountThisWeek = weekCount
                        // Random.nextInt needs a positive bound. In the first 30 draws of a week
                        // the no-prize weight is 0, so the total stays positive only while at
                        // least one reward count is under 45. With defaults and every count under
                        // 45: before 30 draws the total is 3×2000 + 4×500 = 8000, so reward 1 has
                        // a 25% chance. From 30 to 59 draws all eight weights are 1000. From 60 to
                        // 119 the total is 3×500 + 4×2000 + 2000 = 11500. From 120 on, only the
                        // no-prize weight of 2000 remains, so every draw yields type 0.
                        val randomChoose = Random.nextInt(
                            huaweiChooseChance + ipadChoose + xiaomiChoose + yuan200Choose + yuan20Choose + yuan5Choose + liuliang10Choose
                                    + thanksChoose
                        )
                        val txt =
                            "chooseCountThisWeek=$chooseCountThisWeek huaweiChooseChance=$huaweiChooseChance ipadChoose=$ipadChoose" +
                                    " xiaomiChoose=$xiaomiChoose yuan200Choose=$yuan200Choose" +
                                    " yuan20Choose=$yuan20Choose yuan5Choose=$yuan5Choose liuliang10Choose=$liuliang10Choose thanksChoose=$thanksChoose" +
                                    " randomChoose=$randomChoose"
                        DebugConfig.log("Turntable", txt)
                        // The seven bands are cumulative in the same order as the weights were
                        // summed: reward 1 covers [0, w1), reward 2 covers [w1, w1+w2), and so on,
                        // with anything left over meaning no prize. A zero weight makes an empty
                        // band, so that reward cannot be picked. Reordering either this chain or
                        // the sum shifts every band.
                        val rewardType = when {
                            randomChoose < huaweiChooseChance -> {
                                huaweiReward.count++
                                rewardDao.update(huaweiReward)
                                1
                            }
                            randomChoose < huaweiChooseChance + ipadChoose -> {
                                ipadReward.count++
                                rewardDao.update(ipadReward)
                                2
                            }
                            randomChoose < huaweiChooseChance + ipadChoose + xiaomiChoose -> {
                                xiaomiReward.count++
                                rewardDao.update(xiaomiReward)
                                3
                            }
                            randomChoose < huaweiChooseChance + ipadChoose + xiaomiChoose + yuan200Choose -> {
                                yuan200Reward.count++
                                rewardDao.update(yuan200Reward)
                                4
                            }
                            randomChoose < huaweiChooseChance + ipadChoose + xiaomiChoose + yuan200Choose + yuan20Choose -> {
                                yuan20Reward.count++
                                rewardDao.update(yuan20Reward)
                                5
                            }
                            randomChoose < huaweiChooseChance + ipadChoose + xiaomiChoose + yuan200Choose + yuan20Choose + yuan5Choose -> {
                                yuan5Reward.count++
                                rewardDao.update(yuan5Reward)
                                6
                            }
                            randomChoose < huaweiChooseChance + ipadChoose + xiaomiChoose + yuan200Choose + yuan20Choose + yuan5Choose + liuliang10Choose -> {
                                liuliang10Reward.count++
                                rewardDao.update(liuliang10Reward)
                                7
                            }
                            //谢谢参与
                            else -> {
                                0
                            }
                        }
                        db.close()
                        // Anything outside 1 to 7 becomes 0, so rotateToPrize always receives a
                        // key that onViewCreated put into prizeAngles.
                        val prizeType = when (rewardType) {
                            1 -> 1
                            2 -> 2
                            3 -> 3
                            4 -> 4
                            5 -> 5
                            6 -> 6
                            7 -> 7
                            else -> 0
                        }

                        rotateToPrize(prizeType)
                    }
                }


            } else {
                //今日看视频次数未用完时可看视频领取抽奖机会
                if (MMKV.defaultMMKV().getInt(
                        "MMKV_VIDEO_DRAWCOUNT_DAY_COUNT",
                        0
                    ) < RemoteConfig.getInt("video_draw_count", 10)
                    || SimpleDateFormat("yyyyMMdd").format(MMKV.defaultMMKV().getLong("MMKV_VIDEO_DRAWCOUNT_DAY_TIME", 0)) != SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())
                ) {
                    findViewById<ImageView>(R.id.btn_truntable).setImageResource(R.mipmap.btn_truntable_video)
                    findViewById<ImageView>(R.id.btn_truntable).setOnClickListener {
                        val token = if (UserSession.token?.isNotEmpty() == true) {
                            UserSession.token
                        } else {
                            MMKV.defaultMMKV()
                                .decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                        }
                        if (token == null || token.isEmpty()) {
                            val context = activity
                            val pushPromptOpen = RemoteConfig.getInt("login_prompt_enable", 0)
                            if (pushPromptOpen == 1) {
                                MobclickAgent.onEvent(
                                    context,
                                    "LoginPrompt",
                                    "Pageview"
                                )
                                SimpleAlert(
                                    context,
                                    "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                                    "登录",
                                    "取消"
                                ).apply {
                                    confirmCallback = {
                                        context.startActivity(
                                            ActivityIntent(
                                                context,
                                                LoginPathChooseActivity::class.java
                                            ).putExtra("notSplashLogin", true)
                                        )
                                    }
                                    cancelCallback = {
                                        //not DO
                                    }
                                    show()
                                }
                            } else {
                                context.startActivity(
                                    ActivityIntent(
                                        context,
                                        LoginPathChooseActivity::class.java
                                    ).putExtra("notSplashLogin", true)
                                )
                            }
                        } else {
                            showAdThenRun({
                                MobclickAgent.onEvent(activity, "PhoneDraw", "VideoClicked")
                                var leftChanceCount =
                                    MMKV.defaultMMKV().getInt("MMKV_TURN_LEFT_COUNT", 0)
                                var videoTodayChance = MMKV.defaultMMKV().getInt(
                                    "MMKV_VIDEO_DRAWCOUNT_DAY_COUNT", 0
                                )

                                var videoDayTime = MMKV.defaultMMKV().getLong(
                                    "MMKV_VIDEO_DRAWCOUNT_DAY_TIME", 0
                                )
                                val txt =
                                    "addVideoTurnChance todayCountLeft=$leftChanceCount " +
                                            "videoTodayCount=$videoTodayChance lastGetVideoTime=$videoDayTime"
                                DebugConfig.log("Turntable", txt)
                                // A stored time of 0 means no video chance has been granted yet.
                                // The day is started now, and the chances are added to the current
                                // balance.
                                val counttoShow = if (videoDayTime == 0L) {
                                    //首次没来过新的一天
                                    MMKV.defaultMMKV().putLong(
                                        "MMKV_VIDEO_DRAWCOUNT_DAY_TIME",
                                        System.currentTimeMillis()
                                    )
                                    MMKV.defaultMMKV().putInt(
                                        "MMKV_VIDEO_DRAWCOUNT_DAY_COUNT",
                                        RemoteConfig.getInt(
                                            "video_draw_chance",
                                            2
                                        )
                                    )
                                    MMKV.defaultMMKV().putInt(
                                        "MMKV_TURN_LEFT_COUNT",
                                        leftChanceCount + RemoteConfig.getInt(
                                            "video_draw_chance",
                                            2
                                        )
                                    )

                                    RemoteConfig.getInt(
                                        "video_draw_chance",
                                        2
                                    )
                                } else {
                                    val timeNow = System.currentTimeMillis()
                                    val instanceTimeNow = Calendar.getInstance()
                                    val instanceLastTime = Calendar.getInstance()
                                    instanceLastTime.timeInMillis = videoDayTime
                                    instanceTimeNow.timeInMillis = timeNow
                                    // Days are compared on year, month and day of month in the
                                    // device's default time zone. A difference in any one of them
                                    // starts a new day, so the day boundary is local midnight.
                                    val isNewDay =
                                        ((instanceLastTime.get(Calendar.YEAR) != instanceTimeNow.get(
                                            Calendar.YEAR
                                        ) ||
                                                instanceLastTime.get(Calendar.MONTH) != instanceTimeNow.get(
                                            Calendar.MONTH
                                        )) ||
                                                instanceLastTime.get(Calendar.DAY_OF_MONTH) != instanceTimeNow.get(
                                            Calendar.DAY_OF_MONTH
                                        ))
                                    if (isNewDay) {
                                        MMKV.defaultMMKV().putLong(
                                            "MMKV_VIDEO_DRAWCOUNT_DAY_TIME",
                                            System.currentTimeMillis()
                                        )
                                        MMKV.defaultMMKV().putInt(
                                            "MMKV_VIDEO_DRAWCOUNT_DAY_COUNT",
                                            RemoteConfig.getInt(
                                                "video_draw_chance",
                                                2
                                            )
                                        )
                                        MMKV.defaultMMKV().putInt(
                                            "MMKV_TURN_LEFT_COUNT",
                                            (RemoteConfig.getInt(
                                                "video_draw_chance", 2
                                            ))
                                        )

                                        RemoteConfig.getInt(
                                            "video_draw_chance",
                                            2
                                        )
                                    } else {
                                        // Once today's granted chances reach the cap, nothing is
                                        // stored and the dialog is shown with 0.
                                        if (videoTodayChance >= RemoteConfig.getInt(
                                                "video_draw_count",
                                                10
                                            )
                                        ) {
                                            //今天额度已经用完
                                            0
                                        } else {

                                            MMKV.defaultMMKV().putInt(
                                                "MMKV_VIDEO_DRAWCOUNT_DAY_COUNT",
                                                videoTodayChance + RemoteConfig.getInt(
                                                    "video_draw_chance",
                                                    2
                                                )
                                            )
                                            MMKV.defaultMMKV().putInt(
                                                "MMKV_TURN_LEFT_COUNT",
                                                leftChanceCount + (RemoteConfig.getInt(
                                                    "video_draw_chance", 2
                                                ))
                                            )

                                            RemoteConfig.getInt(
                                                "video_draw_chance",
                                                2
                                            )
                                        }
                                    }
                                }

                                // counttoShow is the number of chances just granted, or 0 when the
                                // cap was hit. refreshChances then rebinds the button for the new
                                // balance.
                                GetDebrisChanceAlert(activity, counttoShow, false).apply {
                                    show()
                                }

                                refreshChances()
                            })
                        }

                    }
                } else {
                    findViewById<ImageView>(R.id.btn_truntable).setImageResource(R.mipmap.btn_truntable_disable)
                    // setOnClickListener replaces the earlier draw or video listener. Without
                    // this, a disabled-looking button would still act on taps.
                    findViewById<ImageView>(R.id.btn_truntable).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //do nothing
                        }
                    })
                }
            }

        }

    }

    /**
     * A toast is shown before RewardVideoManager.showRewardVideo is called. The action is passed as its
     * callback, so the grant logic runs only when that callback fires.
     */
    fun showAdThenRun(action: () -> Unit, placement: String = "AD_PLACEMENT_REWARD_VIDEO_OTHERS") {
        Toast.makeText(activity, "加载中，请稍等", Toast.LENGTH_LONG).show()
        RewardVideoManager.showRewardVideo(
            placement,
            { action() },
            activity
        )
    }


}
