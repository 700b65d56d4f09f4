/*
 * Shows the user's walking record: today's steps turned into calories, distance and a time string,
 * and a seven-day line chart of daily step counts read from StepCoinStore. refreshData reloads
 * everything once the fragment is both resumed and visible to the user, whichever of the two
 * happens last. Each reload also starts a sign-in API call and, when ads are enabled, loads an
 * express ad into adContainer. While the view exists the fragment is registered on the default
 * EventBus. A matching SelectionEvent counts page showings and, at a remotely configured count,
 * asks the launcher to pin the home-screen widget.
 */
package com.priroto.walkerpal.modules.walkrecord

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.walk.core.modules.record.ChartSelectListener
import app.walk.core.modules.record.DateAxisFormatter
import app.walk.core.modules.record.FillFormatter
import app.walk.core.modules.record.StepAxisFormatter
import app.walk.core.modules.record.StepValueFormatter
import app.walk.core.modules.record.ApiCallbackSign
import app.walk.core.modules.record.ApiCallbackUnsign
import app.walker.core.common.DebugConfig
import walk.app.core.common.EventTracker
import app.walker.core.common.ActivityIntent
import app.walker.core.common.SelectionEvent
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import base.app.core.ad.express.AdManager
import walk.app.core.ad.loader.AdViewCallback
import lib.app.core.config.RemoteConfig
import base.app.core.net.ApiService
import app.walker.core.network.ApiParams.AuthInterceptor
import base.app.core.step.StepCoinStore

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.common.WebViewActivity
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import com.priroto.walkerpal.widget.WalkCoinCollectWidget
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_walk_record.*

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Retrofit

class WalkRecordFragment : Fragment() {

    companion object {
        const val defaultValue = 0
    }

    /**
     * Set in onAttach and read by nearly every method, including ClickListener and the ad
     * callbacks; touching it before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Activity
    }

    /**
     * Built once per fragment instance at construction time, so every refreshData call reuses the
     * same client; each request passes through AuthInterceptor.
     */
    private val apiService: ApiService =
        Retrofit.Builder().client(
            OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor)
                .build()
        )
        .baseUrl("https://api.example/")
        .build().create(ApiService::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_walk_record, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onResume() {
        super.onResume()
        if (DebugConfig.isDebug) {
            Log.i("WPLog", "WalkRecordFragment onResume() ")
        }
        // onResume and setUserVisibleHint each refresh only when the other condition already
        // holds, so whichever comes second triggers the load, and a hidden but resumed tab loads
        // nothing.
        if (userVisibleHint) {
            refreshData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so selection events are delivered only
        // while the view hierarchy exists.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(Build.VERSION_CODES.O)
    fun onSelectionEvent(event: SelectionEvent) {
        // The counter is bumped before the widget check on every matching event, so the first
        // showing stores 1; nothing else in this class resets it.
        if (event.tabId == 2131231704) {

            // 累加记录页展示次数
            MMKV.defaultMMKV().putInt(
                "MMKV_KEY_WALK_RECORD_SHOW_TIME",
                MMKV.defaultMMKV().getInt("MMKV_KEY_WALK_RECORD_SHOW_TIME", 0) + 1
            )
            // 桌面小部件功能已开启
            if (RemoteConfig.getInt("hw_widget_enable", 0) == 1) {
                // The comparison is an exact equality, so with the default target of 4 the prompt
                // fires only on the fourth showing; later showings exceed the target and never
                // match again.
                val sp: MMKV = MMKV.defaultMMKV()
                // 还未添加
                if (!sp.getBoolean("MMKV_HAS_ADD_WIDGET", false) && MMKV.defaultMMKV()
                        // 展示次数，到达了目标
                        .getInt("MMKV_KEY_WALK_RECORD_SHOW_TIME", 0) == RemoteConfig.getInt("widget_prompt_record_times", 4)
                ) {

                    // 到达弹窗时机
                    EventTracker.track(activity, "widget_prompt", "timing_right")
                    // Pinning widgets requires API 26 (O), so older devices only log the version
                    // event and get no prompt.
                    if (Build.VERSION.SDK_INT >= 26) {

                        // 获取Widget管理类
                        val appWidgetManager =
                            activity.getSystemService(AppWidgetManager::class.java)

                        // 获取当前应用的Widget
                        val myProvider = ComponentName(activity, WalkCoinCollectWidget::class.java)
                        // Some launchers report no pin support; then only the rom_wrong event is
                        // logged and no request is made.
                        if (appWidgetManager.isRequestPinAppWidgetSupported) {
                            EventTracker.track(activity, "widget_prompt", "pageview")
                            EventTracker.track(activity, "widget_prompt", "record")
                            //widget添加成功的回调
                            val successCallback = Intent("com.walkpay.widget.success.CALLBACK")
                            // Request code 1 with FLAG_ONE_SHOT lets the success broadcast fire at
                            // most once, and FLAG_IMMUTABLE keeps the launcher from altering the
                            // intent.
                            val successCallbackIntent = PendingIntent.getBroadcast(
                                context, 1, successCallback, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                            )
                            appWidgetManager.requestPinAppWidget(
                                myProvider,
                                null,
                                successCallbackIntent
                            )
                        } else {
                            EventTracker.track(activity, "widget_prompt", "rom_wrong")
                        }
                        // Runs whenever the OS version passes, whether or not the pin request was
                        // actually made.
                        MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_WIDGET_DIALOG", false)
                    } else {
                        EventTracker.track(activity, "widget_prompt", "android_version_wrong")
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lineChart.setDrawGridBackground(false)
        lineChart.setScaleEnabled(false)
        lineChart.setTouchEnabled(true)
        lineChart.setPinchZoom(false)
        lineChart.description.isEnabled = false
        lineChart.legend.isEnabled = false
        lineChart.setDragEnabled(true)
        lineChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        // Asks for about seven left-axis labels without forcing the count; the minimum of 0 keeps
        // days with no steps on the baseline.
        lineChart.axisLeft.setLabelCount(7, false)
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisLeft.axisLineColor = Color.WHITE
        lineChart.axisLeft.textColor = Color.BLACK
        lineChart.axisRight.isEnabled = false
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart.xAxis.gridColor = activity.resources.getColor(R.color.coin_number)
        // 0.45 dp is converted to pixels with the application's display metrics.
        lineChart.xAxis.gridLineWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0.45f,
            WPApplication.context.resources.displayMetrics
        )
        lineChart.xAxis.setDrawGridLines(false)

        // The one-second animation runs once at view creation; later refreshes redraw with
        // invalidate instead.
        lineChart.animateXY(1000, 1000)
        // Registering here rather than in onResume matches the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        // Each layout gets its own listener instance; the index picks the action, 0 for the web
        // page and 1 or 2 for the morning and evening screens.
        healthLayout.setOnClickListener(ClickListener(0, this))
        morningLayout.setOnClickListener(ClickListener(1, this))
        eveningLayout.setOnClickListener(ClickListener(2, this))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            refreshData()
        }
    }

    /**
     * A nested, not inner, class, so it holds the fragment as an untyped host and casts it back;
     * any other host type throws ClassCastException when clicked.
     */
    class ClickListener(private val index: Int, private val host: Any) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    val context: Context = (host as WalkRecordFragment).activity
                    val intent = ActivityIntent(context, WebViewActivity::class.java)
                    intent.putExtra("FLAG_WEBVIEW_URL", "https://news.qq.com/zt2020/page/feiyan.htm#/global")
                    intent.putExtra("FLAG_WEBVIEW_TITLE", "全球疫情动态")
                    context.startActivity(intent)
                }
                1 -> {
                    // 1001 and 1002 are passed through unchanged to MorningEveningActivity.start
                    // to tell its two entry points apart.
                    MorningEveningActivity.start(
                        (host as WalkRecordFragment).activity,
                        1001
                    )
                }
                2 -> {
                    MorningEveningActivity.start(
                        (host as WalkRecordFragment).activity,
                        1002
                    )
                }
            }
        }
    }

    /**
     * Called on every visible resume, so the page-view event, chart rebuild, sign request and ad
     * load all repeat each time the tab comes back into view.
     */
    fun refreshData() {
        MobclickAgent.onEvent(activity, "RecordAd", "PageView")
        showSteps(StepCoinStore.todaySteps())

        val stepAtDatesMap = StepCoinStore.getDailyRecords()
        val dataVals = ArrayList<Entry>()

        // Holds seven yyyy-MM-dd keys, with the oldest day first.
        val dates = Array(7) {
            ""
        }
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // Index 6 - i places today at dates[6] and six days ago at dates[0]. A fresh Calendar each
        // pass keeps the offsets from stacking.
        for (i in 0..6) {
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, -i)
            dates[6 - i] = df.format(c.time)
        }

        var step = 0.0f
        for (i in 0..6) {
            // x runs 0 to 6 in step with dates, so DateAxisFormatter can map x back to a label. A
            // day missing from the map plots as 0.
            dataVals.add(Entry(step, stepAtDatesMap[dates[i]]?.toFloat() ?: 0f))
            step += 1f
        }

        lineChart.xAxis.valueFormatter = DateAxisFormatter(dates)
        lineChart.axisLeft.valueFormatter = StepAxisFormatter()
        val set1: LineDataSet
        // When the chart already holds a data set, only its values are swapped and change
        // notifications are sent. This keeps the style set below and avoids stacking a second
        // line.
        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            set1 = lineChart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = dataVals
            (lineChart.data as LineData).notifyDataChanged()
            lineChart.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(dataVals, "DataSet").apply {
                // Built only on the first refresh; line width and circle radius are given in dp
                // and converted to pixels.
                setDrawHorizontalHighlightIndicator(false)
                setCircleColor(0xFF008AFF.toInt())
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                color = 0xFF008AFF.toInt()
                setCircleRadius(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        WPApplication.context.resources.displayMetrics
                    )
                )
                lineWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.5f,
                    WPApplication.context.resources.displayMetrics
                )
                // The alpha byte is 0x4C, so the highlight color is partly transparent.
                highLightColor = 0x4C00B7FC
                setDrawFilled(true)
                fillDrawable = ContextCompat.getDrawable(activity, R.drawable.fade_drawable)
                fillFormatter = FillFormatter(this@WalkRecordFragment)
                setValueFormatter(StepValueFormatter())
            }

            // create a data object with the data sets
            val data = LineData(set1)
            data.setValueTextSize(9f)

            // set data
            lineChart.data = data
        }
        // A new listener object is attached on each refresh, replacing the previous one.
        lineChart.setOnChartValueSelectedListener(ChartSelectListener(this))
        lineChart.invalidate()
        //check sign in
        if (UserSession.isLoggedIn()) {
            // Logged-in users go to checkSign and others to doSign, each with its own callback
            // class receiving this fragment and the tag "sign".
            apiService.checkSign(token = UserSession.token)
                .enqueue(ApiCallbackSign(this, "sign"))
        } else {
            apiService.doSign(token = UserSession.token)
                .enqueue(ApiCallbackUnsign(this, "sign"))
        }

        // --------- 以下是投放广告 ---------------
        if (adContainer == null) {
            // Returns early when the synthetic lookup finds no adContainer view, skipping only the
            // ad part; the chart and sign request above have already run.
            return
        }
        if (FeatureFlags.adEnabled) {
            // Each callback only reports an analytics event, and nothing in the fragment's state
            // changes on failure.
            AdManager.loadAd(
                "AD_PLACEMENT_EXPRESS_ALLINONE",
                object : AdViewCallback {
                    override fun onAdFailed(message: String) {
                        MobclickAgent.onEvent(activity, "RecordAd", "AdFailed")
                    }

                    override fun onAdViewed() {
                        MobclickAgent.onEvent(activity, "RecordAd", "AdViewed")
                    }

                    override fun onAdClicked() {
                        MobclickAgent.onEvent(activity, "RecordAd", "AdClicked")
                    }
                },
                activity,
                adContainer
            )
        }
    }

    /**
     * Assumes 0.6 m per step. For example, 10000 steps gives 6000 m. Calories are 6000 * 60 *
     * 1.036 / 1000 = 372.96, and km is 6.00.
     */
    fun showSteps(step: Int) {
        val distance = step * 0.6f
        // 卡路里消耗
        val consume = distance * 60f * 1.036f / 1000f
        calorieTextView.text = String.format("%.2f", consume)
        val km = distance / 1000
        // All three parts come from the distance in metres: hours = 6000 / 3600 = 1, minutes =
        // 6000 / 60 % 60 = 40, seconds = 6000 % 60 = 0.
        val hours = (km * 1000 / 3600).toInt()
        val min = (km * 1000 / 60 % 60).toInt()
        val seconds = (km * 1000 % 60).toInt()
        // Only an exact zero is padded to "00"; other values print unpadded, so the example shows
        // 1:40:00 and 5 minutes would appear as 5.
        hourTextView.text = StringBuilder().append(if (hours == 0) "00" else hours.toString()).append(':')
            .append(if (min == 0) "00" else min.toString()).append(':')
            .append(if (seconds == 0) "00" else seconds.toString()).toString()
        kilometreTextView.text = String.format("%.2f", km)
    }
}
