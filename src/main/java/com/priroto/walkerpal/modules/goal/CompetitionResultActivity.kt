/*
 * Shows a paged list of competition records for the goal picked by the flag_type extra, with
 * totals in a header above the list. onCreate reads the flag, then sets the title and background,
 * styles the pull-to-refresh layout and its listener, and wires the RecyclerView to an adapter
 * that shares the records list. Last, it calls loadRecords. That method sends flagType and page
 * with a bearer token. Its callback fills the header and clears the list on the first page, then
 * appends the parsed rows and sets hasMore. onDestroy stops the adapter's endless animation.
 */
package com.priroto.walkerpal.modules.goal

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.remote.model.goal.ReachRecord
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.ApiService
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit

class CompetitionResultActivity : BaseActivity() {

    /**
     * Each instance builds its own Retrofit client, and every request goes through
     * ApiParams.AuthInterceptor on the OkHttp client.
     */
    val api = Retrofit.Builder()
        .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build())
        .baseUrl("https://stepapi.example/")
        .build()
        .create(ApiService::class.java)
    /**
     * onCreate replaces this from the intent. A value other than 1 or 2 leaves the title and
     * background as the layout has them, but it is still sent to the server.
     */
    var flagType: Int = 1 // 1：3000步  2：10000步
    val firstPage: Int = 1
    val pageSize: Int = 20
    /**
     * Set after each successful response: true only when that page held at least pageSize rows.
     */
    var hasMore: Boolean = true // 是否还有更多数据
    /**
     * When this equals firstPage the request is for the first page, so its response fills the
     * header and replaces the list instead of appending.
     */
    var page: Int = firstPage
    /**
     * The adapter gets this same list instance, so clearing or adding here and then notifying the
     * adapter changes the rows on screen.
     */
    val records: MutableList<ReachRecord> = mutableListOf()
    /**
     * Building the adapter here, during construction, starts its pulse animation at once, before
     * onCreate runs.
     */
    val adapter = ReachGoalRecordAdapter(this@CompetitionResultActivity, records)
    lateinit var layoutManager: LinearLayoutManager

    override fun initStatusBar() {
        ImmersionBar.with(this).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427376)
        this.findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }

        // This must be read before loadRecords, because the request sends flagType.
        this.flagType = this.intent.getIntExtra("flag_type", 1)
        when (this.flagType) {
            1 -> {
                this.findViewById<TextView>(R.id.toolbarTitle).text = "3000步 参赛记录"
                this.findViewById<LinearLayout>(R.id.topContainer)
                    .setBackgroundResource(2131165770)
            }
            2 -> {
                this.findViewById<TextView>(R.id.toolbarTitle).text = "10000步 参赛记录"
                this.findViewById<LinearLayout>(R.id.topContainer)
                    .setBackgroundResource(2131165772)
            }
        }

        val refreshLayout = this.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val refreshHeader = ClassicsHeader(this)
        refreshHeader.setSpinnerStyle(SpinnerStyle.Scale)
        refreshLayout.setRefreshHeader(refreshHeader)
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        // Pairs a color resource with white. The loop below turns each resource id into a color
        // int, because setPrimaryColors takes colors, not ids.
        val colorsId = intArrayOf(2131034171, android.R.color.white)
        val primaryColors = IntArray(colorsId.size)
        for (i in primaryColors.indices) {
            primaryColors[i] = ContextCompat.getColor(refreshLayout.context, colorsId[i])
        }
        refreshLayout.setPrimaryColors(*primaryColors)

        this.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiPurposeListener(MultiPurposeListener(this))

        this.layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.recordRecyclerView).run {
            this.layoutManager = this@CompetitionResultActivity.layoutManager
            this.adapter = this@CompetitionResultActivity.adapter
            // Keeps the list from taking focus.
            this.isFocusable = false
        }
        // The first load runs with page equal to firstPage, so it fills the header and starts the
        // list fresh.
        this.loadRecords()
    }

    override fun onDestroy() {
        // The adapter's pulse repeats forever, so it ends with the screen.
        this.adapter.pulseAnimator?.cancel()
        super.onDestroy()
    }

    /**
     * Gets the token from UserSession and falls back to the value stored in MMKV when that is null
     * or empty. It then queues the request; the callback runs later and updates the views and the
     * shared list.
     */
    fun loadRecords() {
        var token = UserSession.token
        if (token.isNullOrEmpty()) {
            token = MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null) // 内存中没有时从本地存储读取
        }

        // flagType and page are read when the call is made. The callback reads page again when the
        // response arrives, so a change to page in between alters how that response is treated.
        this.api.getChampionRecords(
            "Bearer $token",
            this.flagType, this.page, ApiParams.commonParams()
        ).enqueue(object : ApiCallback("ChampionRecord") {
            // Only a JSONObject payload is handled. Any other data type is ignored, and nothing
            // changes.
            override fun onSuccess(data: Any) {
                (data as? JSONObject)?.let {
                    // optString gives "" for a missing key, so a missing total shows as empty
                    // text. Clearing here makes a first-page load replace the list instead of
                    // appending to it.
                    if (this@CompetitionResultActivity.page == firstPage) {
                        val totalCoin = it.optString("total_coin")
                        val signupCount = it.optString("signup_count")
                        val reachCount = it.optString("reach_count")
                        this@CompetitionResultActivity.findViewById<TextView>(R.id.totalCoin).text = totalCoin
                        this@CompetitionResultActivity.findViewById<TextView>(R.id.signupCount).text = signupCount
                        this@CompetitionResultActivity.findViewById<TextView>(R.id.reachCount).text = reachCount
                        this@CompetitionResultActivity.records.clear()
                    }
                    // The empty-state view is hidden first. It is shown again only when the first
                    // page brings no rows.
                    this@CompetitionResultActivity.findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.GONE
                    val jsonArray = it.optJSONArray("list")
                    val subRecords = mutableListOf<ReachRecord>()
                    if (jsonArray != null) {
                        val gson = Gson()
                        for (i in 0 until jsonArray.length()) {
                            val record = jsonArray.getJSONObject(i)
                            // Each element is turned back into a JSON string so Gson can map it
                            // onto ReachRecord.
                            val goalRecord = gson.fromJson(record.toString(), ReachRecord::class.java)
                            subRecords.add(goalRecord)
                        }
                        // An empty page that is not the first one keeps the rows already shown and
                        // shows no empty state.
                        if (subRecords.size == 0) {
                            if (this@CompetitionResultActivity.page == firstPage) {
                                this@CompetitionResultActivity.findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.VISIBLE
                            }
                        }
                        this@CompetitionResultActivity.records.addAll(subRecords)
                        this@CompetitionResultActivity.adapter.notifyDataSetChanged()
                    } else {
                        if (this@CompetitionResultActivity.page == firstPage) {
                            this@CompetitionResultActivity.findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.VISIBLE
                        }
                    }
                    // With pageSize 20, a page of 20 rows gives true and one of 19 gives false. A
                    // missing list counts as 0 rows, which gives false.
                    this@CompetitionResultActivity.hasMore = (subRecords.size >= this@CompetitionResultActivity.pageSize)
                }
            }
        })
    }
}
