/*
 * Shows the user's coin balance and cash amount, loads the withdrawal amounts from the server and
 * lets the user pick one of them in a three-column grid. The response callback fills withdrawData,
 * the same list the grid adapter is built on. The adapter is only created once the grid has been
 * measured, so the response can arrive before or after it exists. A selection sets needCoins to
 * the amount times CommonUtils.rate and shows it. The withdraw button compares needCoins with
 * CommonUtils.coins.
 */
package com.zenvevo.walkerpal.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.alert.CustomAlert
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import com.zenvevo.walkerpal.common.OnItemClickListener
import app.walker.core.common.ActivityIntent
import com.zenvevo.walkerpal.home.view.WithdrawAdapter
import com.zenvevo.walkerpal.home.view.WithdrawData

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawActivity : BaseActivity() {
    /**
     * Shared by the response callback, which appends to it, and the adapter, which is handed this
     * same list. Items added before the adapter exists therefore show once it is attached.
     */
    private val withdrawData = mutableListOf<WithdrawData>()
    private var withdrawAdapter: WithdrawAdapter? = null
    /**
     * Set from the first loaded amount or from a grid click, and stays 0 until one of those
     * happens.
     */
    private var needCoins = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "提现"
        findViewById<TextView>(R.id.menu).text = "提现记录"
        findViewById<TextView>(R.id.menu).setOnClickListener {
            startActivity(ActivityIntent(this, WithdrawRecordActivity::class.java))
        }
        findViewById<TextView>(R.id.coinCount).text = CommonUtils.coins.toString()
        findViewById<TextView>(R.id.money).text =CommonUtils.money + "元"
        CommonUtils.retrofit.create(HomeFragmentRequest::class.java)
            .getWithdrawList("Bearer "+ CommonUtils.token)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    // A null body becomes "", which the isNotEmpty check below skips; the string
                    // is kept so the log line does not read the body a second time.
                    val result = response.body()?.string()?:""
                    DebugLog.d("getWithdrawList response.code() : ${response.code()} \n response.message() : ${response.message()} \n response.body()?.string() : $result")
                    if (response.isSuccessful) {
                        if (result.isNotEmpty()) {
                            try {
                                val resultObj = JSONObject(result)
                                if (resultObj.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                    resultObj.optJSONArray("data")?.let {
                                        for (index in 0 until it.length()) {
                                            // A "name" that is not an integer throws, and the
                                            // catch below ends the loop. Items added before it
                                            // stay in the list, and notifyDataSetChanged is
                                            // skipped.
                                            val money = it.getJSONObject(index).optString("name").toInt()
                                            val isOnce = it.getJSONObject(index).optInt("is_once") == 1
                                            withdrawData.add(
                                                WithdrawData(
                                                    money = money,
                                                    newerOnly = isOnce,
                                                    isSelected = index == 0
                                                )
                                            )
                                            // The first amount is preselected, so its cost is
                                            // shown at once. For example, amount 10 with a rate of
                                            // 100 gives needCoins 1000.
                                            if (index == 0) {
                                                needCoins = money * CommonUtils.rate
                                                findViewById<TextView>(R.id.needCoinsTextView).text = needCoins.toString()
                                            }
                                        }
                                        // The safe call does nothing if the posted runnable has
                                        // not yet created the adapter; that adapter will be built
                                        // on the filled list anyway.
                                        withdrawAdapter?.notifyDataSetChanged()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
        // Posted so the grid has been measured; the adapter sizes its items from the grid width
        findViewById<RecyclerView>(R.id.withdrawMoneyGrid).post(object : Runnable {
            override fun run() {
                // Both scroll directions are disabled, so the grid never scrolls on its own.
                findViewById<RecyclerView>(R.id.withdrawMoneyGrid).layoutManager = object: GridLayoutManager(this@WithdrawActivity, 3) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }

                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }
                // Uses the measured width, which is why this runs inside post.
                withdrawAdapter = WithdrawAdapter(withdrawData, findViewById<RecyclerView>(R.id.withdrawMoneyGrid).width)

                withdrawAdapter?.setOnItemClickListener(object : OnItemClickListener {
                    // Keeps exactly one item selected: all flags are cleared before the clicked
                    // one is set, then the whole grid is redrawn.
                    override fun onClick(position: Int) {
                        withdrawData.forEach {
                            it.isSelected = false
                        }
                        withdrawData[position].isSelected = true
                        withdrawAdapter?.notifyDataSetChanged()
                        needCoins = withdrawData[position].money * CommonUtils.rate
                        findViewById<TextView>(R.id.needCoinsTextView).text = needCoins.toString()
                    }
                })
                findViewById<RecyclerView>(R.id.withdrawMoneyGrid).adapter = withdrawAdapter
            }
        })
    }

    /**
     * Only shows an alert; nothing is sent. A cost equal to the balance counts as enough coins.
     */
    fun onWithdrawButtonClicked(view: View) {
        if (needCoins > CommonUtils.coins) {
            CustomAlert(this, "金币不足", "确定").show()
        } else {
            CustomAlert(this, "提现已申请，请关注微信到账情况", "确定").show()
        }
    }
}
