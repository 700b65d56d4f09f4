/*
 * Runs one level of a four-character idiom fill-in puzzle, using an 81-cell grid of IdiomCellView
 * and 36 option views. requestLevelInfo fetches a level, and loadLevel lays it out, shuffles the
 * options and groups horizontal and vertical runs of four cells that spell an idiom from the
 * level's list. Taps reach the fragment as EventBus events. onAnswerCellClickEvent fills the
 * focused cell, checks each full group and posts FillSucceedEvent or FillErrorEvent. Those events
 * drive sounds, coin animations and, once every selectable cell is done, the reward and pass
 * dialogs that lead to goToNextLevel. The handlers share the focus cells, the group and
 * selectable-cell lists and the level number, while MMKV keeps the level and the music switch
 * between sessions.
 */
package com.priroto.walkerpal.modules.idiom

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import app.core.idiom.CellData
import app.core.idiom.CellHideTask
import app.core.idiom.IdiomGroup
import app.core.idiom.anim.CoinAnimListener
import app.core.idiom.event.AnswerCellClickEvent
import app.core.idiom.event.FillErrorEvent
import app.core.idiom.event.FillSucceedEvent
import app.core.idiom.event.IdiomCellClickEvent
import base.app.data.model.SoundItem
import lib.app.core.ad.FeatureFlags
import app.walker.core.ad.reward.RewardVideoManager
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig
import app.core.walker.modules.idiom.CoinFlyTask
import app.core.walker.modules.idiom.ConfigCallback
import app.walker.core.modules.tiger.RewardVideoCallback
import base.app.core.audio.media.sound.SoundPlayer
import walk.app.core.ui.account.LoginEvent
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.CoinApi
import app.core.walker.network.IdiomApi
import com.airbnb.lottie.LottieAnimationView
import com.priroto.chengyu.view.IdiolAnswerView
import com.priroto.chengyu.view.IdiomCellView
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.idiom.alert.IdiomGetCoinAlert
import com.priroto.walkerpal.modules.idiom.alert.IdiomGetRedAlert
import com.priroto.walkerpal.modules.idiom.alert.IdiomMeansAlert
import com.priroto.walkerpal.modules.idiom.alert.IdiomPassAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import unnamed.AlertButtonListener
import vendor.text.codec.base.Codec
import java.io.IOException

/**
 * The fragment must be attached before any view work, because onAttach stores the activity that
 * dialogs, toasts and intents use. Its EventBus subscription lives from onViewCreated to
 * onDestroyView.
 */
class IdiomFragment : Fragment() {
    /**
     * Holds one CellData per grid entry read by loadLevel, in the same order as the grid indices.
     * It is cleared at the start of every load.
     */
    val cellDataList = mutableListOf<CellData>()
    /**
     * Holds the cells whose text is hidden and not blank, in grid index order. Every focus search
     * walks this list, so the first unfinished cell in index order is always the one chosen.
     * loadLevel taps element 0, so a level must produce at least one such cell.
     */
    var selectableCells = mutableListOf<IdiomCellView>()
    /**
     * Holds the idiom strings of the current level. They are used to recognise groups in
     * loadLevel, to list in the pass alert and, by position, to pick the meaning to show.
     */
    var idioms = mutableListOf<String>()
    /**
     * Replaced as a whole at the end of loadLevel. Each group holds exactly four cells in reading
     * order, and crossing groups can share a cell.
     */
    var idiomGroups = mutableListOf<IdiomGroup>()
    /**
     * Holds 81 views in row-major order, nine per row. The grid index of a cell is row * 9 +
     * column, and event cell positions index into this list.
     */
    lateinit var idiomCellViewList: List<IdiomCellView>
    /**
     * Holds 36 option views, indexed by the option position carried in AnswerCellClickEvent and
     * IdiomCellClickEvent.
     */
    lateinit var idiomAnswerCellViewList: List<IdiolAnswerView>
    /**
     * Index 0 is played on a fill error. Index 1 is played on a fill success and when the level
     * coin reward arrives.
     */
    lateinit var idiomSoundList: List<SoundItem>
    /**
     * The next chosen option is written into this cell. It is set by IdiomCellClickEvent and by
     * the automatic focus moves in onAnswerCellClickEvent and checkIfHasEmptyCellForFill.
     */
    lateinit var currentFocusCell: IdiomCellView
    /**
     * Holds the focus from just before the latest automatic move. onFillSucceedEvent plays its
     * coin animation from this cell, so it must be set before that event is delivered.
     */
    lateinit var lastFocusCell: IdiomCellView
    private lateinit var activity: Activity
    var musicOn = true
    /**
     * Created in onViewCreated on the main thread. All delayed work (cell hiding, coin flights,
     * sounds and the completion dialogs) is posted through it.
     */
    private lateinit var handler: Handler
    /**
     * Set when the completion sequence is scheduled. It is cleared only in the pass alert's
     * onDismiss, so a second success event in the same level cannot schedule the dialogs again.
     */
    var isShowCompeledDialog: Boolean = false  // 是否正在显示成语闯关完成, 避免多次显示
    /**
     * Plays the looping background track. It is prepared in onViewCreated, started in
     * refreshOnVisible and paused by onPause or the music button.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Overwritten on every successful requestLevelInfo, so replay always reloads the level most
     * recently fetched.
     */
    var levelInfo: JSONObject? = null // 关卡信息，用于replay
    /**
     * Stores the time in milliseconds of the last coin flight, used for the one-second throttle in
     * onFillSucceedEvent.
     */
    var lastCoinAnimTime: Long = 0
    var animator: ValueAnimator? = null

    /**
     * Set when a level is passed without a token, so the advance is deferred. It is consumed by
     * onLoginEvent, or by refreshOnVisible while the token is still empty.
     */
    var pendingLevelUp = false

    companion object {
        /**
         * goToNextLevel refuses to go past this level number, and the pass alert is given the same
         * number.
         */
        var maxLevel:Int = 100
    }

    /**
     * coinService (used for doTask) and taskService (used for getTaskList) are built from the same
     * CoinApi interface. levelService serves level data and the idiom config.
     */
    val coinService = ApiParams.retrofit().create(CoinApi::class.java)
    val levelService = ApiParams.retrofit().create(IdiomApi::class.java)
    val taskService = ApiParams.retrofit().create(CoinApi::class.java)

    /**
     * Replaced by the saved MMKV level in onViewCreated. goToNextLevel increments it and saves it
     * back, and requestLevelInfo asks for this level.
     */
    var userLevel = 1
    /**
     * Both flags stay true until requestTaskInfo succeeds. Task 72 gates the level coin request,
     * and task 73 gates the red-packet alert and is passed to the pass alert.
     */
    var task72Available = true
    var task73Available = true

    // 优先使用内存中的 token, 为空时读取本地保存的 token
    private val userToken: String?
        get() = if (!UserSession.token.isNullOrEmpty()) UserSession.token
        else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host context is not an Activity. Dialogs, toasts and intents later rely on
        // this reference.
        activity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131427450, container, false)
    }


    override fun onDestroyView() {
        // Undoes the register call in onViewCreated, so that click and fill events stop reaching
        // handlers that touch views which no longer exist.
        EventBus.getDefault().unregister(this)
        // Each view makes its own player in onViewCreated.
        mediaPlayer.release()
        super.onDestroyView()
    }

    // 答案
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnswerCellClickEvent(event: AnswerCellClickEvent) {
        val optionPosition = event.optionPosition
        val fillText = event.fillText
        val idiomCellView = currentFocusCell
        Log.d(
            "IdiomCellView",
            "option_position--->$optionPosition fill_text--->$fillText currentState--->${idiomCellView.currentState}"
        )
        // Only these three states accept text. For any other state the cell is left alone, but the
        // group check and the focus move still run.
        if (idiomCellView.currentState == 1004 ||
            idiomCellView.currentState == 1005 ||
            idiomCellView.currentState == 1008
        ) {
            //当前cell已填充过, 先把之前的答案退回
            if (!idiomCellView.filledText.isNullOrBlank()) {
                // The event carries the cell's previous option index. Because both handlers run on
                // the main thread, EventBus delivers it at once, so onIdiomCellClickEvent restores
                // that option before filledPosition is overwritten. A cell fresh from loadLevel
                // has filledPosition -1, so nothing is returned for it.
                EventBus.getDefault()
                    .post(IdiomCellClickEvent(idiomCellView.cellPosition, idiomCellView.filledPosition))
            }
            //刷新当前cell
            idiomCellView.filledPosition = optionPosition
            idiomCellView.filledText = fillText
            val textView = idiomCellView.findViewById<TextView>(R.id.idolText)
            textView.text = idiomCellView.filledText
            // State 1005 is what the error branch below looks for when it marks a wrong group as
            // 1008.
            idiomCellView.currentState = 1005

        }

        // 判断是否填满一组，填满了，是否填充正确
        for (idiomGroup in idiomGroups) {
            // The focused cell's grid index is sent with either result event. Focus has not moved
            // yet at this point in the method.
            val position = currentFocusCell.cellPosition
            // 已成，不再判断
            if (idiomGroup.completed) {
                continue
            }
            Log.d("IdiomController", idiomGroup.idiom)
            // 先把已填充的几个组合起来
            val sb = StringBuffer()
            // Counts down once for each cell with shown text and stops at the first blank one. For
            // example, with texts "甲", "乙", "" and "丁", two are appended and fillCount ends at 2,
            // so the group is skipped. Only a full group of four reaches 0.
            var fillCount = 4
            for (cell in idiomGroup.cells) {
                if (!cell.showedText.isNullOrBlank()) {
                    sb.append(cell.showedText)
                    fillCount--
                } else {
                    // 有未填充的单元, 直接跳过该组
                    Log.d("IdiomController", "error-" + sb.toString())
                    break
                }
            }
            if (fillCount > 0) {
                // 说明还未填满，不做任何处理
                continue
            }
            // 如果填满了,判断是否填充正确
            val pre = sb.toString()
            Log.d("IdiomController", "pre-$pre")
            // Compares the four shown characters, in cell order, with the group's idiom. For
            // example, "一心一意" matches only if the cells read exactly those characters left to
            // right or top to bottom.
            if (pre == idiomGroup.idiom) {
                // yes --> 该组所有单元标记为正确并依次隐藏, 通知填充成功
                var loopIndex = 0
                for (elem in idiomGroup.cells) {
                    elem.currentState = 1007
                    // The cells hide one after another with delays of 0, 50, 100 and 150 ms.
                    handler.postDelayed(CellHideTask(elem), loopIndex * 50L)
                    loopIndex++
                }
                // Marking the group as completed makes every later pass skip it, even though its
                // cells are still in the grid.
                idiomGroup.completed = true
                // onFillSucceedEvent is MAIN_ORDERED, so it is queued and runs only after this
                // method returns. By then the focus move below has already set lastFocusCell.
                EventBus.getDefault().post(FillSucceedEvent(position))
            } else {
                // no --> 通知填充错误, 已填充的单元标记为错误状态
                if (idiomGroup.cells.any { it.currentState == 1005 }) EventBus.getDefault().post(FillErrorEvent(position))
                for (elem in idiomGroup.cells) {
                    if (!elem.filledText.isNullOrBlank() && elem.currentState == 1005) {
                        // State 1008 is still in the accepted list at the top of this method, so
                        // the user can overwrite a wrong cell directly.
                        elem.currentState = 1008
                        elem.updateAppearance()
                    }
                }
            }
        }
        //当前cell是否已填充
        val cellCurrentFillContent = currentFocusCell.filledText
        // Focus moves only once the focused cell holds text. A tap that leaves it empty keeps the
        // focus in place.
        if (!cellCurrentFillContent.isNullOrBlank()) {
            Log.d("onAnswerCellClickEvent", "no isNullOrBlank")
            for (idiomCellView in selectableCells) {
                Log.d(
                    "onAnswerCellClickEvent",
                    "idiomCellView.currentState " + idiomCellView.currentState
                )
                // Completed cells are passed over. For each one passed, lastFocusCell is set to
                // the current focus, so lastFocusCell still points somewhere sensible when no
                // empty cell remains.
                if (idiomCellView.currentState != 1007) {
                    Log.d(
                        "onAnswerCellClickEvent",
                        "idiomCellView.getShowedText() " + idiomCellView.showedText
                    )
                    // The first unfinished selectable cell with no shown text, in grid order,
                    // takes the focus, and the method returns at once.
                    if (idiomCellView.showedText.isNullOrBlank()) {
                        // 找到未填充的单元, 把焦点移过去
                        Log.d(
                            "onAnswerCellClickEvent",
                            "idiomCellView.getActualText() " + idiomCellView.actualText
                        )
                        lastFocusCell = currentFocusCell
                        Log.d("onFillSucceedEvent", "----onAnswerCellClickEvent-mCurrentFocusCell-->")
                        currentFocusCell = idiomCellView
                        idiomCellView.handleTap()
                        return
                    }
                } else {
                    lastFocusCell = currentFocusCell
                }
            }
        } else {
            Log.d("onAnswerCellClickEvent", "isNullOrBlank")
        }
    }

    // 卡牌被填充后
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onFillSucceedEvent(event: FillSucceedEvent) {
        Log.d("onFillSucceedEvent", "------->" + System.currentTimeMillis())
        if (musicOn) {
            SoundPlayer.play(idiomSoundList[1])
        }
        lastFocusCell.findViewById<LottieAnimationView>(R.id.coinGetAnimation).setVisibility(View.VISIBLE)
        lastFocusCell.findViewById<LottieAnimationView>(R.id.coinGetAnimation).playAnimation()
        // Adds a CoinAnimListener for the cell on every success.
        lastFocusCell.findViewById<LottieAnimationView>(R.id.coinGetAnimation).addAnimatorListener(
            CoinAnimListener(
                lastFocusCell
            )
        )
        // 获取起点坐标
        val idiomCellLoc = IntArray(2)
        // Gets the start point of the coin flight, in screen coordinates, from the cell that was
        // focused just before the last automatic move.
        lastFocusCell.getLocationOnScreen(idiomCellLoc)
        Log.d("onFillSucceedEvent","------->showCoinsToBagAni2")
        Log.d("onFillSucceedEvent","------->showCoinsToBagAni2 " + System.currentTimeMillis())
        // 一秒内只播放一次金币飞入钱袋的动画
        if (System.currentTimeMillis() - lastCoinAnimTime >= 1000) {
            lastCoinAnimTime = System.currentTimeMillis()
            val coinBagLoc = IntArray(2)
            // 获取终点坐标
            requireView().findViewById<ImageView>(R.id.coinBag).getLocationOnScreen(coinBagLoc)
            val list = ArrayList<ImageView>()
            list.add(requireView().findViewById(R.id.iconBag1))
            list.add(requireView().findViewById(R.id.iconBag2))
            list.add(requireView().findViewById(R.id.iconBag3))
            list.add(requireView().findViewById(R.id.iconBag4))
            list.add(requireView().findViewById(R.id.iconBag5))
            list.add(requireView().findViewById(R.id.iconBag6))
            list.add(requireView().findViewById(R.id.iconBag7))
            list.add(requireView().findViewById(R.id.iconBag8))
            Log.d(
                "onFillSucceedEvent", "idiomCellView.x" + idiomCellLoc[0] + " idiomCellView.y" + idiomCellLoc[1]
                        + " coinBag.x" + coinBagLoc[0] + "  coinBag.y" + coinBagLoc[1]
            )
            // 执行动画
            var loopAnimIndex = 0
            for (imageView in list) {
                // The eight bag icons fly from the cell to the bag, launched 100 ms apart, that is
                // at 0, 100, … 700 ms.
                handler.postDelayed(
                    CoinFlyTask(this, imageView, idiomCellLoc, coinBagLoc),
                    100 * loopAnimIndex.toLong()
                )
                loopAnimIndex++
            }
        }

        // Besides answering the question, this call can move focus to the next empty cell.
        val hasEmptyCellForFill = checkIfHasEmptyCellForFill()
        Log.d(
            "onFillSucceedEvent",
            "----hasEmptyCellForFill--->$hasEmptyCellForFill--isShowCompeledDialog--->$isShowCompeledDialog"
        )
        if (!hasEmptyCellForFill && !isShowCompeledDialog) {
            isShowCompeledDialog = true
            // The two-second delay lets the hide and coin animations finish before a dialog covers
            // the grid.
            handler.postDelayed({
                val lastGetRedLevel = MMKV.defaultMMKV().getInt("MMKV_KEY_IDIOM_LAST_GETRED_LEVEL", 0)
                val redInterval = RemoteConfig.getInt("chengyu_redpocket_levels", 5)
                // This key is written only by goToNextLevel, which runs after the pass alert. Here
                // it still holds the number of the level just played.
                val userCompletedLevel = MMKV.defaultMMKV().getInt("MMKV_KEY_IDIOM_USER_LEVEL", 1)
                Log.d("IdiomFragment", "lastGetRedLevel=$lastGetRedLevel redInterval=$redInterval userCompletedLevel=$userCompletedLevel")
                // For example, with a last mark of 5, an interval of 5 and level 10 just played,
                // 10 <= 10 allows the red packet. With level 9 just played, it does not.
                val canGetRed = (lastGetRedLevel + redInterval) <= userCompletedLevel
                if (canGetRed && task73Available) {
                    // 显示 IdiomGetRedAlert
                    val idiomGetRedAlert = IdiomGetRedAlert(activity)
                    // Accepting saves the new mark, the old mark plus the interval, so the next
                    // red packet is counted from it. The pass alert is given the same mark.
                    idiomGetRedAlert.onRedParketClick = {
                        MMKV.defaultMMKV().putInt(
                            "MMKV_KEY_IDIOM_LAST_GETRED_LEVEL",
                            lastGetRedLevel + redInterval
                        )
                        showPassAlert(userCompletedLevel, lastGetRedLevel + redInterval, redInterval)
                    }
                    // Giving up saves nothing. With an old mark of 5 and an interval of 5, level
                    // 11 qualifies again.
                    idiomGetRedAlert.onGiveUpClick = {
                        showPassAlert(userCompletedLevel, lastGetRedLevel, redInterval)
                    }
                    idiomGetRedAlert.setOwnerActivity(activity)
                    idiomGetRedAlert.show()
                } else if (task72Available) {
                    // requestLevelCoin shows the pass alert itself on success, on error and on
                    // failure, so the flow always reaches the alert.
                    requestLevelCoin(userCompletedLevel, lastGetRedLevel, redInterval)
                } else {
                    showPassAlert(userCompletedLevel, lastGetRedLevel, redInterval)
                }
            }, 2000L)
        }
    }


    // 点击成语单元后
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdiomCellClickEvent(event: IdiomCellClickEvent) {
        //重置所有选中的cell,将背景恢复默认
        Log.d("onFillSucceedEvent", "----onIdiomCellClickEvent-mCurrentFocusCell-->")
        currentFocusCell = idiomCellViewList[event.clickCellPosition]
        Log.d("onAnswerCellClickEvent", " event.clickCellposition" + event.clickCellPosition)
        val fillSucceedOptionPosition = event.optionPosition
        //更新所有的光标动画
        if (fillSucceedOptionPosition == -1) {
            //将之前选中的cell全部取消
            for (idiomCellView in selectableCells) {
                if (idiomCellViewList[event.clickCellPosition] != idiomCellView) {
                    idiomCellView.stopAnimation()
                }
            }
        } else {
            //将之前选中的cell全部取消

            for (idiomCellView in selectableCells) {
                if (idiomCellViewList[event.clickCellPosition] != idiomCellView) {
                    idiomCellView.stopAnimation()
                }
            }
            //重置下之前选中的答案单元
            val idiomAnswerCellView = idiomAnswerCellViewList[fillSucceedOptionPosition]
            if (!idiomAnswerCellView.actualText.isNullOrBlank()) {
                idiomAnswerCellView.currentState = 1002
                val textView = idiomAnswerCellView.findViewById<TextView>(R.id.idolText)
                textView.text = idiomAnswerCellView.actualText
                val imageView = idiomAnswerCellView.findViewById<ImageView>(R.id.idol_default_bg)
                imageView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns false only when every selectable cell is in state 1007, or when the list is empty.
     * The first unfinished cell without text takes the focus and ends the scan. For example, in a
     * list of three cells that are completed, filled and empty, the third takes focus and the
     * result is true.
     */
    private fun checkIfHasEmptyCellForFill(): Boolean {
        // 是否还有未完成的单元, 遇到未填充的单元就把焦点移过去
        var hasEmptyCellForFill = false
        for (idiomCellView in selectableCells) {
            if (idiomCellView.currentState != 1007) {
                Log.d(
                    "onFillSucceedEvent",
                    "--hasEmptyCellForFill-->" + idiomCellView.actualText
                )
                if (!idiomCellView.showedText.isNullOrBlank()) {
                    hasEmptyCellForFill = true
                } else {
                    lastFocusCell = currentFocusCell
                    Log.d("onFillSucceedEvent", "--onAnswerCellClickEvent--onFillSucceedEvent-->")
                    currentFocusCell = idiomCellView
                    idiomCellView.handleTap()
                    hasEmptyCellForFill = true
                    break
                }
            }
        }
        return hasEmptyCellForFill
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The handler and the EventBus registration are set up before the level loads, so the tap
        // on the first cell in loadLevel already has a subscriber.
        handler = Handler()
        EventBus.getDefault().register(this)
        // 加载背景音乐
        try {
            val assetManager = resources.assets
            // openFd works only on an asset stored uncompressed in the APK. On an IOException the
            // player is not set up.
            val afd = assetManager.openFd("idiom_bg_sound.mp3")
            mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(
                afd.fileDescriptor,
                afd.startOffset,
                afd.length
            )
            mediaPlayer.prepare()
            // Prepared and looping, but not started here. Playback begins in refreshOnVisible when
            // the music switch is on.
            mediaPlayer.isLooping = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // init
        userLevel = MMKV.defaultMMKV().getInt("MMKV_KEY_IDIOM_USER_LEVEL", 1)
        requireView().findViewById<TextView>(R.id.currentLevelTitleText)
            .text = userLevel.toString()
        // The order of this list defines the grid index. loadLevel's row * 9 + column mapping and
        // its vertical scan both depend on it.
        idiomCellViewList = listOf(
            requireView().findViewById(R.id.ldiomCell0),
            requireView().findViewById(R.id.ldiomCell1),
            requireView().findViewById(R.id.ldiomCell2),
            requireView().findViewById(R.id.ldiomCell3),
            requireView().findViewById(R.id.ldiomCell4),
            requireView().findViewById(R.id.ldiomCell5),
            requireView().findViewById(R.id.ldiomCell6),
            requireView().findViewById(R.id.ldiomCell7),
            requireView().findViewById(R.id.ldiomCell8),
            requireView().findViewById(R.id.ldiomCell9),
            requireView().findViewById(R.id.ldiomCell10),
            requireView().findViewById(R.id.ldiomCell11),
            requireView().findViewById(R.id.ldiomCell12),
            requireView().findViewById(R.id.ldiomCell13),
            requireView().findViewById(R.id.ldiomCell14),
            requireView().findViewById(R.id.ldiomCell15),
            requireView().findViewById(R.id.ldiomCell16),
            requireView().findViewById(R.id.ldiomCell17),
            requireView().findViewById(R.id.ldiomCell18),
            requireView().findViewById(R.id.ldiomCell19),
            requireView().findViewById(R.id.ldiomCell20),
            requireView().findViewById(R.id.ldiomCell21),
            requireView().findViewById(R.id.ldiomCell22),
            requireView().findViewById(R.id.ldiomCell23),
            requireView().findViewById(R.id.ldiomCell24),
            requireView().findViewById(R.id.ldiomCell25),
            requireView().findViewById(R.id.ldiomCell26),
            requireView().findViewById(R.id.ldiomCell27),
            requireView().findViewById(R.id.ldiomCell28),
            requireView().findViewById(R.id.ldiomCell29),
            requireView().findViewById(R.id.ldiomCell30),
            requireView().findViewById(R.id.ldiomCell31),
            requireView().findViewById(R.id.ldiomCell32),
            requireView().findViewById(R.id.ldiomCell33),
            requireView().findViewById(R.id.ldiomCell34),
            requireView().findViewById(R.id.ldiomCell35),
            requireView().findViewById(R.id.ldiomCell36),
            requireView().findViewById(R.id.ldiomCell37),
            requireView().findViewById(R.id.ldiomCell38),
            requireView().findViewById(R.id.ldiomCell39),
            requireView().findViewById(R.id.ldiomCell40),
            requireView().findViewById(R.id.ldiomCell41),
            requireView().findViewById(R.id.ldiomCell42),
            requireView().findViewById(R.id.ldiomCell43),
            requireView().findViewById(R.id.ldiomCell44),
            requireView().findViewById(R.id.ldiomCell45),
            requireView().findViewById(R.id.ldiomCell46),
            requireView().findViewById(R.id.ldiomCell47),
            requireView().findViewById(R.id.ldiomCell48),
            requireView().findViewById(R.id.ldiomCell49),
            requireView().findViewById(R.id.ldiomCell50),
            requireView().findViewById(R.id.ldiomCell51),
            requireView().findViewById(R.id.ldiomCell52),
            requireView().findViewById(R.id.ldiomCell53),
            requireView().findViewById(R.id.ldiomCell54),
            requireView().findViewById(R.id.ldiomCell55),
            requireView().findViewById(R.id.ldiomCell56),
            requireView().findViewById(R.id.ldiomCell57),
            requireView().findViewById(R.id.ldiomCell58),
            requireView().findViewById(R.id.ldiomCell59),
            requireView().findViewById(R.id.ldiomCell60),
            requireView().findViewById(R.id.ldiomCell61),
            requireView().findViewById(R.id.ldiomCell62),
            requireView().findViewById(R.id.ldiomCell63),
            requireView().findViewById(R.id.ldiomCell64),
            requireView().findViewById(R.id.ldiomCell65),
            requireView().findViewById(R.id.ldiomCell66),
            requireView().findViewById(R.id.ldiomCell67),
            requireView().findViewById(R.id.ldiomCell68),
            requireView().findViewById(R.id.ldiomCell69),
            requireView().findViewById(R.id.ldiomCell70),
            requireView().findViewById(R.id.ldiomCell71),
            requireView().findViewById(R.id.ldiomCell72),
            requireView().findViewById(R.id.ldiomCell73),
            requireView().findViewById(R.id.ldiomCell74),
            requireView().findViewById(R.id.ldiomCell75),
            requireView().findViewById(R.id.ldiomCell76),
            requireView().findViewById(R.id.ldiomCell77),
            requireView().findViewById(R.id.ldiomCell78),
            requireView().findViewById(R.id.ldiomCell79),
            requireView().findViewById(R.id.ldiomCell80)
        )
        // Only the first 36 answers of a level have a view. loadLevel indexes this list by answer
        // position.
        idiomAnswerCellViewList = listOf(
            requireView().findViewById<IdiolAnswerView>(R.id.ldiomAnswerCell0),
            requireView().findViewById(R.id.ldiomAnswerCell1),
            requireView().findViewById(R.id.ldiomAnswerCell2),
            requireView().findViewById(R.id.ldiomAnswerCell3),
            requireView().findViewById(R.id.ldiomAnswerCell4),
            requireView().findViewById(R.id.ldiomAnswerCell5),
            requireView().findViewById(R.id.ldiomAnswerCell6),
            requireView().findViewById(R.id.ldiomAnswerCell7),
            requireView().findViewById(R.id.ldiomAnswerCell8),
            requireView().findViewById(R.id.ldiomAnswerCell9),
            requireView().findViewById(R.id.ldiomAnswerCell10),
            requireView().findViewById(R.id.ldiomAnswerCell11),
            requireView().findViewById(R.id.ldiomAnswerCell12),
            requireView().findViewById(R.id.ldiomAnswerCell13),
            requireView().findViewById(R.id.ldiomAnswerCell14),
            requireView().findViewById(R.id.ldiomAnswerCell15),
            requireView().findViewById(R.id.ldiomAnswerCell16),
            requireView().findViewById(R.id.ldiomAnswerCell17),
            requireView().findViewById(R.id.ldiomAnswerCell18),
            requireView().findViewById(R.id.ldiomAnswerCell19),
            requireView().findViewById(R.id.ldiomAnswerCell20),
            requireView().findViewById(R.id.ldiomAnswerCell21),
            requireView().findViewById(R.id.ldiomAnswerCell22),
            requireView().findViewById(R.id.ldiomAnswerCell23),
            requireView().findViewById(R.id.ldiomAnswerCell24),
            requireView().findViewById(R.id.ldiomAnswerCell25),
            requireView().findViewById(R.id.ldiomAnswerCell26),
            requireView().findViewById(R.id.ldiomAnswerCell27),
            requireView().findViewById(R.id.ldiomAnswerCell28),
            requireView().findViewById(R.id.ldiomAnswerCell29),
            requireView().findViewById(R.id.ldiomAnswerCell30),
            requireView().findViewById(R.id.ldiomAnswerCell31),
            requireView().findViewById(R.id.ldiomAnswerCell32),
            requireView().findViewById(R.id.ldiomAnswerCell33),
            requireView().findViewById(R.id.ldiomAnswerCell34),
            requireView().findViewById(R.id.ldiomAnswerCell35)
        )
        requireView().findViewById<ImageView>(R.id.coinBag).setOnClickListener {
        }
        idiomSoundList = SoundPlayer.sounds
        // Restores the switch from MMKV, default on. The first image ID is shown when music is on
        // and the second when it is off.
        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_IDIOM_MUSIC_SWITCH_ON", true)) {
            musicOn = true
            requireView().findViewById<ImageView>(R.id.musicOnOFF).setImageResource(2131558434)
        } else {
            musicOn = false
            requireView().findViewById<ImageView>(R.id.musicOnOFF).setImageResource(2131558433)
        }
        // Flips the stored switch and pauses or starts the background track at once. Sound effects
        // follow musicOn as well.
        requireView().findViewById<ImageView>(R.id.musicOnOFF).setOnClickListener {
            if (musicOn) {
                requireView().findViewById<ImageView>(R.id.musicOnOFF).setImageResource(2131558433)
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_IDIOM_MUSIC_SWITCH_ON", false)
                musicOn = false
                mediaPlayer.pause()
            } else {
                requireView().findViewById<ImageView>(R.id.musicOnOFF).setImageResource(2131558434)
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_IDIOM_MUSIC_SWITCH_ON", true)
                musicOn = true
                mediaPlayer.start()
            }
        }
        // Reloads the cached level without a network call, which resets every cell and reshuffles
        // the options. Nothing happens if no level has loaded yet.
        requireView().findViewById<ImageView>(R.id.replay).setOnClickListener { 
            val activity: Activity? = activity
            if (activity != null) {
                MobclickAgent.onEvent(activity, "ChengyuGame", "Replay")
            }
            val info = levelInfo
            if (info != null) {
                loadLevel(info)
            }
        }
        // When ads are enabled, useHint is wrapped in RewardVideoCallback and handed to the
        // rewarded video. Otherwise the hint is applied at once.
        requireView().findViewById<ImageView>(R.id.notice).setOnClickListener { 
            val activity: Activity? = activity
            if (activity != null) {
                MobclickAgent.onEvent(activity, "ChengyuGame", "Hint")
            }
            if (FeatureFlags.adEnabled) {
                showVideoAd("AD_PLACEMENT_REWARD_VIDEO_OTHERS", { useHint() }, "ChengyuHint")
            } else {
                useHint()
            }
        }
        requireView().findViewById<TextView>(R.id.myCoins).setOnClickListener {
            startActivity(ActivityIntent(activity, WithdrawActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.coinImg).setOnClickListener {
            startActivity(ActivityIntent(activity, WithdrawActivity::class.java))
        }
        // The level is always requested. Task status is requested only with a token, so without
        // one both task flags stay true.
        requestLevelInfo()
        if (!userToken.isNullOrEmpty()) {
            requestTaskInfo()
        }
    }

    /**
     * Shows a loading toast, then hands the placement and the callback to RewardVideoManager
     * together with the host activity.
     */
    private fun showVideoAd(placement: String, onReward: () -> Unit, eventName: String) {
        if (DebugConfig.isDebug) Log.i("WMLog", "loadVideoAd()")
        Toast.makeText(activity, "加载中，请稍等", Toast.LENGTH_LONG).show()
        RewardVideoManager.showRewardVideo(placement, RewardVideoCallback(onReward), activity)
    }

    /**
     * Puts the correct character into the focused cell. First, the first other unfinished, wrongly
     * filled cell holding that character is cleared. Then the focused cell is cleared if it holds
     * something else. Finally the first option view in state 1002 with that character is selected.
     */
    private fun useHint() {
        val actualText = currentFocusCell.actualText
        // 其他单元如果填了当前单元的正确字, 先清空
        for (idiomCellView in selectableCells) {
            // Cells that are completed, or already hold their own correct text, keep their content
            // even if it matches the wanted character.
            if (idiomCellView.currentState == 1007 || idiomCellView.actualText == idiomCellView.filledText) {
                continue
            }
            if (!idiomCellView.filledText.isNullOrBlank() && idiomCellView.filledText == actualText) {
                idiomCellView.clearFilled()
                // Only one cell is cleared, even if several hold the same character.
                break
            }
        }
        // 当前单元填错了也清空
        if (currentFocusCell.actualText != currentFocusCell.filledText) {
            if (!currentFocusCell.filledText.isNullOrBlank()) {
                currentFocusCell.clearFilled()
            }
        }
        // 选中正确答案对应的选项
        for (answerView in idiomAnswerCellViewList) {
            // Only options in state 1002 are considered, the state loadLevel and
            // onIdiomCellClickEvent give to a non-blank option.
            if (answerView.currentState == 1002 && answerView.actualText == actualText) {
                answerView.selectAnswer()
                break
            }
        }
    }

    fun refreshCoins() {
        (requireView().findViewById<TextView>(R.id.myCoins)).setText("${UserSession.coins}")
    }

    override fun onPause() {
        // Pauses only under the same switch condition under which refreshOnVisible starts the
        // track.
        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_IDIOM_MUSIC_SWITCH_ON", true)) {
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // refreshOnVisible runs here only while the fragment is marked visible to the user.
        // setUserVisibleHint below covers the case where it becomes visible later.
        if (userVisibleHint) {
            refreshOnVisible()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refreshOnVisible()
        }
    }

    /**
     * Runs each time the fragment is shown. It requests the idiom config, redraws the coin count
     * and resumes music if the switch is on, and it advances a deferred level only while there is
     * still no token.
     */
    fun refreshOnVisible() {
        Log.d("IdiomFragment", "needGotoNextLevelAfterLogin---fragmentVisible")
        levelService.getIdiomConfig(
            "Bearer " + userToken,
            ApiParams.commonParams()
        ).enqueue(ConfigCallback("getIdiomConfig"))

        refreshCoins()
        // 音乐开关打开时继续播放背景音乐
        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_IDIOM_MUSIC_SWITCH_ON", true)) {
            mediaPlayer.start()
        }
        
        Log.d("IdiomFragment", "needGotoNextLevelAfterLogin---" + pendingLevelUp)
        if (userToken.isNullOrEmpty() && pendingLevelUp) {
            goToNextLevel()
            pendingLevelUp = false
        }
        
    }


    // to fetch task status
    fun requestTaskInfo() {
        taskService.getTaskList(
            "Bearer " + userToken
        )
            .enqueue(object :
                ApiCallback("requestTaskInfo") {
                override fun onSuccess(data: Any) {
                    val arr: JSONArray? = data as? JSONArray
                    // Both flags are reset before reading, so a task missing from the reply stays
                    // unavailable. A reply that is not a JSONArray leaves both false.
                    task73Available = false
                    task72Available = false
                    if (arr != null) {
                        for (i in 0 until arr.length()) {
                            val id = arr.getJSONObject(i).optInt("id")
                            val status = arr.getJSONObject(i).optInt("status")
                            if (id == 73) {
                                // A task counts as available only when its status is 0.
                                task73Available = status == 0
                            }
                            if (id == 72) {
                                task72Available = status == 0
                            }
                        }
                        // With ads disabled, task 73 is never offered, whatever its status in the
                        // reply.
                        if (!FeatureFlags.adEnabled) {
                            task73Available = false
                        }
                    }
                }
            })
    }

    // to claim the level coin reward
    fun requestLevelCoin(
        userCompletedLevel: Int,
        lastGetRedLevel: Int,
        redInterval: Int
    ) {
        coinService.doTask(
            "Bearer " + userToken,
            72,
            2,
            0
        )
            .enqueue(object : ApiCallback("IdiomLevelCoin") {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A failed request still opens the pass alert, so the level can end.
                    showPassAlert(userCompletedLevel, lastGetRedLevel, redInterval)
                    super.onFailure(call, t)
                }
                override fun onError(error: String, errno: Int) {
                    // A server error also opens the pass alert directly.
                    showPassAlert(userCompletedLevel, lastGetRedLevel, redInterval)
                }
                override fun onSuccess(data: Any) {
                    val json = data as? JSONObject
                    // The total is stored even when the view is gone. A reply that is not an
                    // object sets it to 0.
                    UserSession.coins = json?.optInt("coins") ?: 0
                    // After the page was left there is no view to show the coins in.
                    if (view == null) return
                    refreshCoins()
                    val coinDialog: Dialog = IdiomGetCoinAlert(
                        activity, json?.optInt("incr_coins") ?: 0
                    )
                    coinDialog.setOwnerActivity(activity)
                    coinDialog.show()
                    // The success sound plays 1.5 s into the coin dialog, and the pass alert
                    // follows at 3 s.
                    handler.postDelayed({
                        if (musicOn) {
                            SoundPlayer.play(idiomSoundList[1])
                        }
                    }, 1500L)
                    handler.postDelayed({
                        showPassAlert(userCompletedLevel, lastGetRedLevel, redInterval)
                    }, 3000L)
                }
            })
    }

    fun requestLevelInfo() {
        // Requests the level held in userLevel. Callers must update userLevel before calling.
        levelService.getIdiomLevelInfo(
            "Bearer " + userToken,
            userLevel,
            ApiParams.commonParams()
        )
            .enqueue(object : ApiCallback("getIdiomLevelInfo") {
                override fun onSuccess(data: Any) {
                    val json = data as? JSONObject
                    if (json != null) {
                        this@IdiomFragment.levelInfo = json
                        loadLevel(json)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Failure only reaches the base callback, so the previous level stays on
                    // screen.
                    super.onFailure(call, t)
                }
            })
    }

    fun goToNextLevel() {
        // For example, with maxLevel 100 and level 100 passed, only the toast shows. The saved
        // level is not changed.
        if (userLevel < maxLevel) {
            // 触发Umeng事件: 升级
            val activity: Activity? = activity
            if (activity != null) {
                MobclickAgent.onEvent(activity, "ChengyuGame", "LevelUp")
            }
            userLevel += 1
            requireView().findViewById<TextView>(R.id.currentLevelTitleText)
                .setText("" + userLevel)
            // The level is saved before the request, so a restart resumes at the new level even if
            // the fetch fails.
            MMKV.defaultMMKV().putInt("MMKV_KEY_IDIOM_USER_LEVEL", userLevel)
            requestLevelInfo()
            if (!userToken.isNullOrEmpty()) {
                requestTaskInfo()
            }
        } else {
            Toast.makeText(activity, "已经是最后一关", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Rebuilds the board from levelInfo. "gameBox" decodes to an array of rows of up to nine cell
     * objects. "answer" decodes to the option characters, which are shuffled. "idiom" decodes to
     * the idiom list used to build the groups. All per-level lists are cleared first, and every
     * grid cell is reset.
     */
    fun loadLevel(levelInfo: JSONObject) {
        val gameBox = Codec.decode(levelInfo.optString("gameBox"))
        val gameBoxArray = JSONArray(gameBox)
        // 清空数据
        cellDataList.clear()
        selectableCells.clear()
        idiomGroups.clear()
        idioms.clear()
        var groupIndex = 0
        val groupLength = gameBoxArray.length()
        while (groupIndex < groupLength) {
            val jsonArray = gameBoxArray.getJSONArray(groupIndex)
            var position = 0
            val length = jsonArray.length()
            while (position < length) {
                val canSelect = jsonArray.getJSONObject(position).optBoolean("canSelect", false)
                val show = jsonArray.getJSONObject(position).optBoolean("show", false)
                val ans = jsonArray.getJSONObject(position).optString("ans", "")
                val text = jsonArray.getJSONObject(position).optString("text", "")
                Log.d("IdiomFragment", "canSelect=$canSelect show=$show ans=$ans text=$text")
                // The row index times nine plus the position in the row gives the grid index. For
                // example, row 2, position 3 maps to cell 21.
                val idiomCellView = idiomCellViewList[groupIndex * 9 + position]
                var actuallyText = ans
                // The "ans" field is preferred as the cell's correct character, and "text" is used
                // when "ans" is blank.
                if (actuallyText.isNullOrBlank()) {
                    actuallyText = text
                }
                // A selectable cell starts with its text hidden. The other cells show their
                // character from the start.
                idiomCellView.textHidden = canSelect
                idiomCellView.actualText = actuallyText
                idiomCellView.cellPosition = groupIndex * 9 + position
                idiomCellView.filledText = ""
                idiomCellView.filledPosition = -1
                // Every cell read is reset to state 1001, with no filled text and filledPosition
                // -1. This is the clean state that onAnswerCellClickEvent and
                // onIdiomCellClickEvent assume.
                idiomCellView.currentState = 1001
                idiomCellView.resetCell()
                idiomCellView.refreshView()
                idiomCellView.updateAppearance()
                cellDataList.add(CellData(canSelect, show, actuallyText))
                // A cell becomes selectable only if it is hidden and has a character to guess.
                if (canSelect && !actuallyText.isBlank()) {
                    selectableCells.add(idiomCellViewList[groupIndex * 9 + position])
                }
                position++
            }
            groupIndex++
        }
        // Tapping the first selectable cell gives the board an initial focus.
        selectableCells[0].handleTap()

        //加载底部答案选项数据
        val answer = Codec.decode(levelInfo.optString("answer"))
        val optionAnswerArray = JSONArray(answer)
        val answerList = ArrayList<String>()
        var j = 0
        val answerLength = optionAnswerArray.length()
        while (j < answerLength) {
            answerList.add(optionAnswerArray.getString(j))
            j++
        }

        // 底部选项乱序
        answerList.shuffle()
        var cellPosition = 0
        val answerListSize = answerList.size
        while (cellPosition < answerListSize) {
            val actuallyText = answerList[cellPosition]
            Log.d("actuallyText", actuallyText)
            val currentIdiomCellView = idiomAnswerCellViewList[cellPosition]
            currentIdiomCellView.cellPosition = cellPosition
            currentIdiomCellView.actualText = actuallyText
            // A blank answer leaves its view in state 1001 with no click listeners, so it cannot
            // be chosen.
            if (actuallyText.isBlank()) {
                currentIdiomCellView.currentState = 1001
            } else {
                currentIdiomCellView.currentState = 1002
                val textView = currentIdiomCellView.findViewById<TextView>(R.id.idolText)
                textView.text = currentIdiomCellView.actualText
                val defaultBg = currentIdiomCellView.findViewById<ImageView>(R.id.idol_default_bg)
                defaultBg.setVisibility(View.VISIBLE)
            }
            if (!currentIdiomCellView.actualText.isNullOrBlank()) {
                val imageView = currentIdiomCellView.findViewById<ImageView>(R.id.idol_default_bg)
                // The option view is its own click listener on all three child views, so a tap
                // anywhere on it reaches the same handler.
                imageView.setOnClickListener(currentIdiomCellView)
                val imageViewIdolAnimation = currentIdiomCellView.findViewById<ImageView>(R.id.idol_animation)
                imageViewIdolAnimation.setOnClickListener(currentIdiomCellView)
                val textViewIdol = currentIdiomCellView.findViewById<TextView>(R.id.idolText)
                textViewIdol.setOnClickListener(currentIdiomCellView)
            }
            cellPosition++
        }

        // 加载成语数据
        val idiom = Codec.decode(levelInfo.optString("idiom"))
        val idiomCellJsonArray = JSONArray(idiom)
        var idiomCellIndex = 0
        val idiomCellLength = idiomCellJsonArray.length()
        while (idiomCellIndex < idiomCellLength) {
            val actuallyText = idiomCellJsonArray.getString(idiomCellIndex)
            Log.d("actuallyText", actuallyText)
            idioms.add(actuallyText)
            idiomCellIndex++
        }

        // 横向查找成语组合, 按单元顺序连续取四个
        val idiomTexts = idioms
        val cells = idiomCellViewList
        val group = ArrayList<IdiomGroup>()
        var cell1: IdiomCellView? = null
        var cell2: IdiomCellView? = null
        var cell3: IdiomCellView? = null
        for (cell in cells) {
            if (cell.actualText.isNullOrBlank()) {
                // 遇到空单元, 重置
                cell1 = null
                cell2 = null
                cell3 = null
                continue
            }
            if (cell1 == null) {
                cell1 = cell
                continue
            }
            if (cell2 == null) {
                cell2 = cell
                continue
            }
            if (cell3 == null) {
                cell3 = cell
                continue
            }
            val text = cell1.actualText + cell2.actualText + cell3.actualText + cell.actualText
            if (idiomTexts.contains(text)) {
                // 组合成功, 加入集合中
                val idiomCellViews = ArrayList<IdiomCellView>()
                idiomCellViews.add(cell1)
                idiomCellViews.add(cell2)
                idiomCellViews.add(cell3)
                idiomCellViews.add(cell)
                Log.d("IdiomController-create", text)
                group.add(IdiomGroup(text, idiomCellViews))
                // 重置
                cell1 = null
                cell2 = null
                cell3 = null
            } else {
                // On a miss the window slides by one cell, so an idiom starting at the second cell
                // of the window can still be found.
                cell1 = cell2
                cell2 = cell3
                cell3 = cell
            }
        }

        // 垂直
        cell1 = null
        cell2 = null
        cell3 = null
        var posIndex = 0
        // Walks column posIndex from top to bottom, row by row. cells[posIndex + i * 9] is the
        // cell in row i of that column.
        while (posIndex < 9) {
            for (i in 0..8) {
                val cell = cells[posIndex + i * 9]
                if (cell.actualText.isNullOrBlank().not()) {
                    Log.d("IdiomController-acttext", cell.actualText)
                    if (cell1 == null) {
                        cell1 = cell
                        continue
                    }
                    if (cell2 == null) {
                        cell2 = cell
                        continue
                    }
                    if (cell3 == null) {
                        cell3 = cell
                        continue
                    }
                    val text = cell1.actualText + cell2.actualText + cell3.actualText + cell.actualText
                    Log.d("IdiomController-pro", text)
                    if (idiomTexts.contains(text)) {
                        // 组合成功, 加入集合中
                        val idiomCellViews = ArrayList<IdiomCellView>()
                        idiomCellViews.add(cell1)
                        idiomCellViews.add(cell2)
                        idiomCellViews.add(cell3)
                        idiomCellViews.add(cell)
                        Log.d("IdiomController-create", text)
                        group.add(IdiomGroup(text, idiomCellViews))
                        // 重置
                        cell1 = null
                        cell2 = null
                        cell3 = null
                    } else {
                        cell1 = cell2
                        cell2 = cell3
                        cell3 = cell
                    }
                } else {
                    cell1 = null
                    cell2 = null
                    cell3 = null
                }
            }
            posIndex++
        }

        // Replaced only after both scans, so onAnswerCellClickEvent sees either the old groups or
        // the complete new set.
        idiomGroups = group
        // Both grids are reset to full width and content height. The first grid gets these values
        // copied into FrameLayout parameters, and the second gets LinearLayout parameters
        // directly.
        val lp = LinearLayout.LayoutParams(
            GridLayout.LayoutParams.MATCH_PARENT,
            GridLayout.LayoutParams.WRAP_CONTENT
        )
        val layoutParamsGridLayoutID1 = FrameLayout.LayoutParams(lp)
        val gridLayout1 = requireView().findViewById<GridLayout>(R.id.GridLayout1)
        gridLayout1.layoutParams = layoutParamsGridLayoutID1
        val layoutParamsGridLayout2 = LinearLayout.LayoutParams(
            GridLayout.LayoutParams.MATCH_PARENT,
            GridLayout.LayoutParams.WRAP_CONTENT
        )
        val gridLayout2 = requireView().findViewById<GridLayout>(R.id.GridLayout2)
        gridLayout2.layoutParams = layoutParamsGridLayout2
    }

    /**
     * Shows the end-of-level dialog with the idioms of the level and the next red-packet mark.
     * Dismissing it ends the completion sequence and either advances the level or, without a
     * token, asks the user to log in and defers the advance through pendingLevelUp.
     */
    fun showPassAlert(userCompletedLevel: Int, lastGetRedLevel: Int, redInterval: Int) {
        val passAlert = IdiomPassAlert(
            activity,
            idioms, userCompletedLevel,
            lastGetRedLevel + redInterval, maxLevel,
            task73Available
        )
        passAlert.onDismiss = {
            isShowCompeledDialog = false
            if (!userToken.isNullOrEmpty()) {
                goToNextLevel()
            } else {
                // show login
                val activity: Activity? = activity
                if (activity != null) {
                    // The remote "login_prompt_enable" flag chooses between a confirm dialog and
                    // opening the login screen directly.
                    if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                        MobclickAgent.onEvent(activity, "LoginPrompt", "Pageview")
                        val simpleAlert =
                            SimpleAlert(
                                activity,
                                "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                                "登录",
                                "取消"
                            )
                        simpleAlert.confirmCallback = AlertButtonListener(
                            0,
                            activity
                        )
                        simpleAlert.cancelCallback = AlertButtonListener(
                            1,
                            activity
                        )
                        simpleAlert.show()
                    } else {
                        activity.startActivity(
                            ActivityIntent(
                                activity,
                                LoginPathChooseActivity::class.java
                            ).putExtra("notSplashLogin", true)
                        )
                    }
                }
                // Set whether or not a prompt was shown, so the passed level is advanced later by
                // onLoginEvent or refreshOnVisible.
                pendingLevelUp = true
            }
        }
        // The position indexes idioms, so the alert must list them in the same order.
        passAlert.onItemClick = { position ->
            // 展示释义
            val idiomMeansAlert = IdiomMeansAlert(
                activity, idioms[position]
            )
            idiomMeansAlert.setOwnerActivity(activity)
            idiomMeansAlert.show()
        }
        passAlert.setOwnerActivity(activity)
        passAlert.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFillErrorEvent(event: FillErrorEvent) {
        // The error sound follows the same music switch as the other effects.
        if (musicOn) {
            SoundPlayer.play(idiomSoundList[0])
        }
    }

    /**
     * 仅处理登录成功后的操作
     *
     * @param loginEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        if (DebugConfig.isDebug) Log.i(
            "LoginLog",
            "LoginPathChooseActivity onLoginEvent() 这一步很重要"
        )
        // The deferred advance runs once and is then cleared, so a later login event does not skip
        // another level.
        if (pendingLevelUp) {
            goToNextLevel()
            pendingLevelUp = false
        }
    }
}
